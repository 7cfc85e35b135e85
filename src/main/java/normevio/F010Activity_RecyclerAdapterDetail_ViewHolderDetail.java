/*
 * Java peer for a managed RecyclerView view holder that wraps one item view. The constructor hands
 * the view to the RecyclerView.ViewHolder superclass and then activates the managed object with
 * that same view. It forwards no callbacks, so its method table is empty. Its reference list lets
 * the managed side keep objects reachable from the holder.
 */
package normevio;

public class F010Activity_RecyclerAdapterDetail_ViewHolderDetail
	extends androidx.recyclerview.widget.RecyclerView.ViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The table is empty because no method here is forwarded, but registration still ties the
		// class to its managed type name.
		__md_methods = 
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+RecyclerAdapterDetail+ViewHolderDetail, LBApp.Android", F010Activity_RecyclerAdapterDetail_ViewHolderDetail.class, __md_methods);
	}


	public F010Activity_RecyclerAdapterDetail_ViewHolderDetail (android.view.View view)
	{
		super (view);
		// The second Activate argument names the managed parameter type that matches the single
		// View argument.
		if (getClass () == F010Activity_RecyclerAdapterDetail_ViewHolderDetail.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapterDetail+ViewHolderDetail, LBApp.Android", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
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
