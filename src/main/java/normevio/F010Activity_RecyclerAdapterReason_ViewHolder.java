/*
 * Java peer for this adapter's view holder. Construction passes the item view to
 * RecyclerView.ViewHolder and then activates the managed holder with it. With nothing to forward,
 * its method table is empty, and its reference list keeps objects that the managed side adds.
 */
package normevio;

public class F010Activity_RecyclerAdapterReason_ViewHolder
	extends androidx.recyclerview.widget.RecyclerView.ViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// No callbacks are overridden, so there is nothing to bind beyond the type registration
		// itself.
		__md_methods = 
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+RecyclerAdapterReason+ViewHolder, LBApp.Android", F010Activity_RecyclerAdapterReason_ViewHolder.class, __md_methods);
	}


	public F010Activity_RecyclerAdapterReason_ViewHolder (android.view.View view)
	{
		super (view);
		if (getClass () == F010Activity_RecyclerAdapterReason_ViewHolder.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapterReason+ViewHolder, LBApp.Android", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocates the list only when the first object arrives.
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
