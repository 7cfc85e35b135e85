/*
 * Java-side peer of an activity whose behaviour runs in managed .NET code under the Mono runtime.
 * The static block binds this class to its managed type, a constructor creates the matching
 * managed instance, and onCreate, onResume and the FaceTrustCallback method returnResult each pass
 * straight to a native method that the registration links to managed code. The refList pair holds
 * Java objects that the managed side asks to keep reachable.
 */
package normevio;

public class EkycActivity
	extends BaseActivity
	implements
		mono.android.IGCUserPeer,
		jp.belnonex.finplex.portal.FaceTrustCallback
{
	/**
	 * Each newline-ended entry reads native name, JNI signature and managed handler getter,
	 * separated by colons. Interface methods such as n_returnResult append the invoker type that
	 * supplies their handler.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_returnResult:(Ljp/belnonex/finplex/model/FaceTrustResult;)V:GetReturnResult_Ljp_belnonex_finplex_model_FaceTrustResult_Handler:JP.Fujitsu.Finplex.Portal.IFaceTrustCallbackInvoker, LBApp.Android.FaceTrust\n" +
			"";
		// Runs once, when the class is initialised and before any instance exists, so every n_
		// method below is bound before Android can call it. Without it the native calls would have
		// no implementation.
		mono.android.Runtime.register ("LBApp.Android.Pages.EkycActivity, LBApp.Android", EkycActivity.class, __md_methods);
	}

	public EkycActivity ()
	{
		super ();
		// Only the exact class activates a managed instance. A subclass has its own peer type, so
		// skipping this here stops one Java object from getting two managed instances. The empty
		// type list matches the empty argument array.
		if (getClass () == EkycActivity.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.EkycActivity, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	public EkycActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == EkycActivity.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.EkycActivity, LBApp.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onCreate (android.os.Bundle savedInstanceState)
	{
		// No super.onCreate call is made on the Java side, so any base-class work happens only if
		// the managed implementation performs it.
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
	public void returnResult (jp.belnonex.finplex.model.FaceTrustResult result)
	{
		// The FaceTrustResult object is handed over as is, and all handling of it happens in
		// managed code.
		n_returnResult (result);
	}

	private native void n_returnResult (jp.belnonex.finplex.model.FaceTrustResult result);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so a peer that never receives a reference
		// allocates nothing.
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
