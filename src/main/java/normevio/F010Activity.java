/*
 * Java-side peer of an activity that also listens for dialogs being shown. Its lifecycle callbacks
 * (onCreate, onResume), window focus changes, user interaction events and
 * DialogInterface.OnShowListener.onShow each go directly to a native method that the static
 * registration binds to managed code. A constructor creates the managed instance, and refList
 * keeps Java objects reachable for it.
 */
package normevio;

public class F010Activity
	extends BaseActivity
	implements
		mono.android.IGCUserPeer,
		android.content.DialogInterface.OnShowListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onUserInteraction:()V:GetOnUserInteractionHandler\n" +
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onWindowFocusChanged:(Z)V:GetOnWindowFocusChanged_ZHandler\n" +
			"n_onShow:(Landroid/content/DialogInterface;)V:GetOnShow_Landroid_content_DialogInterface_Handler:Android.Content.IDialogInterfaceOnShowListenerInvoker, Mono.Android, Version=0.0.0.0, Culture=neutral, PublicKeyToken=null\n" +
			"";
		// The onShow entry names the invoker type for the listener interface, which tells the
		// runtime where to find that handler. The other four entries override activity methods and
		// need no invoker.
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity, LBApp.Android", F010Activity.class, __md_methods);
	}

	public F010Activity ()
	{
		super ();
		if (getClass () == F010Activity.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	public F010Activity (int contentLayoutId)
	{
		super (contentLayoutId);
		// The layout id is passed to the Java base class and also boxed as System.Int32 for the
		// managed constructor. For example, passing 7 reaches both sides as 7.
		if (getClass () == F010Activity.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity, LBApp.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onUserInteraction ()
	{
		// Android calls this for touch, key and trackball events on the activity. The Java side
		// adds nothing before handing the call to managed code.
		n_onUserInteraction ();
	}

	private native void n_onUserInteraction ();


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		n_onCreate (savedInstanceState);
	}

	private native void n_onCreate (android.os.Bundle savedInstanceState);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onWindowFocusChanged (boolean hasFocus)
	{
		// The boolean crosses to managed code unchanged (JNI type Z), true when the window gains
		// focus and false when it loses it.
		n_onWindowFocusChanged (hasFocus);
	}

	private native void n_onWindowFocusChanged (boolean hasFocus);


	@Override
	public void onShow (android.content.DialogInterface dialog)
	{
		// This activity is registered as the listener, so a dialog shown with it attached reports
		// here. The dialog reference passes straight to the managed handler.
		n_onShow (dialog);
	}

	private native void n_onShow (android.content.DialogInterface dialog);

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
