// Stands in for the face SDK's native request coding (jni.MegDelta in libMeglive-jni): requests go out as their
// plain JSON text, and answers (already Base64-decoded by the caller) are the plain JSON bytes.
package standin.faceid;

import com.megvii.faceid.meglivepro.sdk.jni.MegDelta;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MegDelta.class)
public class StandInMegDelta {

    @Implementation
    protected static String encodeJsonStr(String json) {
        return json;
    }

    @Implementation
    protected static byte[] decodeJsonStr(String key, byte[] data) {
        return data;
    }
}
