// Stands in for the face SDK's native licence calls (jni.MegAuth in libMeglive-jni): the licence check stays in
// force, so setting a licence always fails and the expiry it reports is always past (0 s).
package standin.faceid;

import com.megvii.faceid.meglivepro.sdk.jni.MegAuth;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MegAuth.class)
public class StandInMegAuth {

    /** The auth message sent with grant_access: names this stand-in and the request. */
    @Implementation
    protected static String nativeGetContext(String uuid, String version) {
        return "standin-auth;" + version + ";" + uuid;
    }

    @Implementation
    protected static boolean nativeSetLicence(String licence) {
        return false;
    }

    @Implementation
    protected static long nativeGetExpireTime(String version) {
        return 0;
    }
}
