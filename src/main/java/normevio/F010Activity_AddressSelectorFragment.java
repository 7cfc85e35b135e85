/*
 * Java-side peer of a platform android.app.DialogFragment whose onCreate, onCreateView and onStart
 * are all handled by managed code. Android calls them in lifecycle order (onCreate, then
 * onCreateView, then onStart), and each call passes to a native method bound by the static
 * registration. The no-argument constructor creates the managed instance, as fragment re-creation
 * requires.
 */
package normevio;

public class F010Activity_AddressSelectorFragment
	extends android.app.DialogFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onStart:()V:GetOnStartHandler\n" +
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+AddressSelectorFragment, LBApp.Android", F010Activity_AddressSelectorFragment.class, __md_methods);
	}

	public F010Activity_AddressSelectorFragment ()
	{
		super ();
		// Fragment re-creation uses this public no-argument constructor, so the managed instance
		// is activated here with an empty type list.
		if (getClass () == F010Activity_AddressSelectorFragment.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+AddressSelectorFragment, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		// No super.onCreate call is made on the Java side, so any base fragment behaviour happens
		// only if the managed implementation performs it.
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	@Override
	public void onStart ()
	{
		n_onStart ();
	}

	private native void n_onStart ();


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// The returned View becomes the fragment's content. If managed code returns null, the
		// fragment has no view of its own.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
