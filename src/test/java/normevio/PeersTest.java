package normevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.lang.invoke.MethodType;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The normevio peers against the recording mono.android stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeersTest {
    /**
     * An underscore in a simple name marks one nesting step, which the managed name writes as '+':
     * EkycActivity_RecyclerAdapterList becomes
     * LBApp.Android.Pages.EkycActivity+RecyclerAdapterList.
     */
    private static final String[] PEERS = {
        "BaseActivity", "EkycActivity", "EkycActivity_RecyclerAdapterList", "EkycActivity_RecyclerAdapterList_ViewHolder",
        "EkycActivity_RecyclerAdapterRadio", "EkycActivity_RecyclerAdapterRadio_ViewHolder", "F010Activity",
        "F010Activity_AddressSelectorFragment", "F010Activity_GridSpacingItemDecoration", "F010Activity_RecyclerAdapter",
        "F010Activity_RecyclerAdapterDetail", "F010Activity_RecyclerAdapterDetail_ViewHolderDetail",
        "F010Activity_RecyclerAdapterRadio", "F010Activity_RecyclerAdapterRadio_ViewHolder", "F010Activity_RecyclerAdapterReason",
        "F010Activity_RecyclerAdapterReason_ViewHolder", "F010Activity_RecyclerAdapter_ViewHolder", "F020Activity",
        "F020Activity_RecyclerAdapter", "F020Activity_RecyclerAdapterInputList",
    };

    private static Class<?> peer(String name) throws Exception {
        return Class.forName("normevio." + name);
    }

    /**
     * Parameter types reached through managedType may be loaded but not yet initialised, so
     * initialisation is forced first, letting any register call made at class initialisation
     * happen before the scan; finding the class zero times or twice fails the test.
     */
    private static mono.android.Runtime.Registration registration(Class<?> c) throws Exception {
        Class.forName(c.getName(), true, c.getClassLoader());
        mono.android.Runtime.Registration found = null;
        // A Collections.synchronizedList must be locked by hand while iterating, or a concurrent
        // add could break the loop.
        synchronized (mono.android.Runtime.registrations) {
            for (mono.android.Runtime.Registration r : mono.android.Runtime.registrations) {
                if (r.type == c) {
                    assertNull(c + " registered twice", found);
                    found = r;
                }
            }
        }
        assertNotNull(c + " not registered", found);
        return found;
    }

    /**
     * Matches by identity, so activations of other, merely equal objects are not counted.
     */
    private static List<TypeManager.Activation> activationsOf(Object instance) {
        List<TypeManager.Activation> list = new ArrayList<>();
        synchronized (TypeManager.activations) {
            for (TypeManager.Activation a : TypeManager.activations) {
                if (a.instance == instance) list.add(a);
            }
        }
        return list;
    }

    @Test
    public void eachPeerRegistersItsTypeAndAMethodTableNamingEveryNativeForward() throws Exception {
        for (String name : PEERS) {
            Class<?> c = peer(name);
            mono.android.Runtime.Registration r = registration(c);
            // Managed names are assembly-qualified, as "Type, Assembly".
            assertEquals("LBApp.Android.Pages." + name.replace('_', '+') + ", LBApp.Android", r.typeName);
            // The table given to register must equal the string in the class's public static
            // __md_methods field.
            assertEquals(c.getField("__md_methods").get(null), r.methods);

            // Each native becomes name:descriptor, e.g. a native void m(int) gives m:(I)V; table
            // lines keep only their first two colon-separated fields, and the sets must be equal,
            // so every native has a table line and every line a native.
            TreeSet<String> natives = new TreeSet<>();
            for (Method m : c.getDeclaredMethods()) {
                if (Modifier.isNative(m.getModifiers())) {
                    natives.add(m.getName() + ":" + MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString());
                }
            }
            TreeSet<String> table = new TreeSet<>();
            for (String line : r.methods.split("\n")) {
                // A blank line would have no f[1] and throw.
                if (line.isEmpty()) continue;
                String[] f = line.split(":");
                table.add(f[0] + ":" + f[1]);
            }
            assertEquals(name, natives, table);
        }
    }

    /** Managed parameter type that each Java parameter type must be activated with. */
    private static String managedType(Class<?> t) throws Exception {
        // Primitives, String[] and View map to fixed framework names; any other parameter type
        // must itself be a registered peer, so an EkycActivity parameter gives
        // "LBApp.Android.Pages.EkycActivity, LBApp.Android".
        if (t == int.class) return "System.Int32, mscorlib";
        if (t == boolean.class) return "System.Boolean, mscorlib";
        if (t == String[].class) return "System.String[], mscorlib";
        if (t == View.class) return "Android.Views.View, Mono.Android";
        return registration(t).typeName;
    }

    /**
     * Ints and arrays differ by position (40+i, {"item"+i}), so a swapped argument shows in the
     * comparison; any other type needs a public no-argument constructor.
     */
    private static Object argument(Class<?> t, int i) throws Exception {
        if (t == int.class) return 40 + i;
        if (t == boolean.class) return true;
        if (t == String[].class) return new String[] {"item" + i};
        if (t == View.class) return new View(RuntimeEnvironment.getApplication());
        return t.getConstructor().newInstance();
    }

    @Test
    public void eachConstructorActivatesItsManagedTypeOnceWithItsArguments() throws Exception {
        for (String name : PEERS) {
            Class<?> c = peer(name);
            String typeName = registration(c).typeName;
            for (Constructor<?> k : c.getConstructors()) {
                Class<?>[] types = k.getParameterTypes();
                Object[] args = new Object[types.length];
                List<String> sig = new ArrayList<>();
                for (int i = 0; i < types.length; i++) {
                    args[i] = argument(types[i], i);
                    sig.add(managedType(types[i]));
                }
                Object o = k.newInstance(args);
                // The activities also run BaseActivity's constructor: only their own type activates.
                List<TypeManager.Activation> acts = activationsOf(o);
                // Exactly one, so a constructor that also activates through a chained constructor
                // fails here.
                assertEquals(k.toString(), 1, acts.size());
                TypeManager.Activation a = acts.get(0);
                assertEquals(k.toString(), typeName, a.typeName);
                // A no-argument constructor joins an empty list, giving the empty string.
                assertEquals(k.toString(), String.join(":", sig), a.signature);
                // Arrays.equals compares element by element with equals, so boxed ints and
                // booleans match by value.
                assertTrue(k.toString(), Arrays.equals(args, a.arguments));
            }
        }

        // Spot check with the expected strings written out, so it does not rest on managedType and
        // argument.
        EkycActivity activity = new EkycActivity();
        String[] items = {"a", "b"};
        EkycActivity_RecyclerAdapterList adapter = new EkycActivity_RecyclerAdapterList(activity, items, false);
        TypeManager.Activation a = activationsOf(adapter).get(0);
        assertEquals("LBApp.Android.Pages.EkycActivity+RecyclerAdapterList, LBApp.Android", a.typeName);
        assertEquals("LBApp.Android.Pages.EkycActivity, LBApp.Android:System.String[], mscorlib:System.Boolean, mscorlib", a.signature);
        assertSame(activity, a.arguments[0]);
        assertSame(items, a.arguments[1]);
        assertEquals(false, a.arguments[2]);

        // A Java subclass of a peer is a type of its own: the peer's constructor leaves it alone.
        assertTrue(activationsOf(new F010Activity_RecyclerAdapter(new F010Activity()) {}).isEmpty());
    }

    @Test
    public void addedReferencesStayReachableUntilCleared() throws Exception {
        List<IGCUserPeer> peers = new ArrayList<>();
        Map<IGCUserPeer, WeakReference<Object>> refs = new HashMap<>();
        for (String name : PEERS) {
            // Reflection lists constructors in no set order, so whichever comes first must pass.
            Constructor<?> k = peer(name).getConstructors()[0];
            Class<?>[] types = k.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) args[i] = argument(types[i], i);
            IGCUserPeer p = (IGCUserPeer) k.newInstance(args);
            // Only the peer holds held strongly; refs holds it weakly, so surviving gc shows the
            // peer keeps it.
            Object held = new Object();
            p.monodroidAddReference(held);
            peers.add(p);
            refs.put(p, new WeakReference<>(held));
        }
        gc();
        for (IGCUserPeer p : peers) assertNotNull(p.getClass().getSimpleName(), refs.get(p).get());

        for (IGCUserPeer p : peers) p.monodroidClearReferences();
        // One System.gc call need not collect everything, so up to 20 rounds (about 400 ms of
        // sleeping) run, stopping once every reference is cleared.
        for (int i = 0; i < 20 && refs.values().stream().anyMatch(w -> w.get() != null); i++) gc();
        for (IGCUserPeer p : peers) assertNull(p.getClass().getSimpleName(), refs.get(p).get());
    }

    /**
     * System.gc is only a request; the sleep gives the collector time to clear weak references.
     */
    private static void gc() throws InterruptedException {
        System.gc();
        Thread.sleep(20);
    }
}
