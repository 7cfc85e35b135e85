// Stand-in for mono.android.IGCUserPeer of the host app's managed runtime (Xamarin.Android's
// Mono.Android), which cannot be had here: the interface every normevio peer implements.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
