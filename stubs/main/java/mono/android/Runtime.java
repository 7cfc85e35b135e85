// Stand-in for mono.android.Runtime of the host app's managed runtime (Xamarin.Android's
// Mono.Android), which cannot be had here. register only records each peer's type name, class and
// method table; no managed code runs and no native method gets bound.
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Runtime {
    /** One register call: managed type name, Java peer class and its method table. */
    public static final class Registration {
        public final String typeName;
        public final Class<?> type;
        public final String methods;

        Registration(String typeName, Class<?> type, String methods) {
            this.typeName = typeName;
            this.type = type;
            this.methods = methods;
        }
    }

    public static final List<Registration> registrations = Collections.synchronizedList(new ArrayList<Registration>());

    public static void register(String managedType, Class<?> nativeClass, String methods) {
        registrations.add(new Registration(managedType, nativeClass, methods));
    }
}
