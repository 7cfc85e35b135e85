/*
 * Java peer for a managed activity built on BaseActivity. Android's onCreate and onUserInteraction
 * calls are passed straight to native methods that the static block binds to managed code, so all
 * their behaviour lives on the managed side. The two constructors mirror BaseActivity's and
 * activate the managed object with matching parameter types. Objects that the managed side
 * attaches are kept in a reference list.
 */
package normevio;

public class F020Activity
	extends BaseActivity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onUserInteraction:()V:GetOnUserInteractionHandler\n" +
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F020Activity, LBApp.Android", F020Activity.class, __md_methods);
	}


	public F020Activity ()
	{
		super ();
		if (getClass () == F020Activity.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F020Activity, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	public F020Activity (int i)
	{
		// Passes the int both to BaseActivity's int constructor and to the managed constructor
		// that takes System.Int32.
		super (i);
		if (getClass () == F020Activity.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F020Activity, LBApp.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { i });
	}


	@Override
	public void onCreate (android.os.Bundle bundle)
	{
		// The bundle goes through unchanged; it is null on a fresh start and holds the saved state
		// when the activity is recreated.
		n_onCreate (bundle);
	}

	private native void n_onCreate (android.os.Bundle bundle);


	@Override
	public void onUserInteraction ()
	{
		// Android calls this for each key, touch or trackball event sent to the activity, so the
		// managed handler runs often.
		n_onUserInteraction ();
	}

	private native void n_onUserInteraction ();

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
