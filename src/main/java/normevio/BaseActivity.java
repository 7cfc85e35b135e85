package normevio;

/**
 * Java-side peer of the host's managed base page, which EkycActivity, F010Activity and
 * F020Activity extend. It forwards no method of its own.
 */
public class BaseActivity
	extends androidx.appcompat.app.AppCompatActivity
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.BaseActivity, LBApp.Android", BaseActivity.class, __md_methods);
	}

	public BaseActivity ()
	{
		super ();
		if (getClass () == BaseActivity.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.BaseActivity, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	public BaseActivity (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == BaseActivity.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.BaseActivity, LBApp.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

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
