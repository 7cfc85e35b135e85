// Stand-in for mono.android.TypeManager of the host app's managed runtime (Xamarin.Android's
// Mono.Android), which cannot be had here. Activate only records each activation (type name,
// signature string, Java instance, arguments); no managed peer is created.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeManager {
    /** One Activate call from a peer constructor. */
    public static final class Activation {
        public final String typeName;
        public final String signature;
        public final Object instance;
        public final Object[] arguments;

        Activation(String typeName, String signature, Object instance, Object[] arguments) {
            this.typeName = typeName;
            this.signature = signature;
            this.instance = instance;
            this.arguments = arguments;
        }
    }

    public static final List<Activation> activations = Collections.synchronizedList(new ArrayList<Activation>());

    public static void Activate(String typeName, String sig, Object instance, Object[] parameterList) {
        activations.add(new Activation(typeName, sig, instance, parameterList));
    }
}
