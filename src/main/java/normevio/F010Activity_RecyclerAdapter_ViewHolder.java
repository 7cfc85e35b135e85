/*
 * Java peer for a view holder. It hands the item view to RecyclerView.ViewHolder, then activates
 * the managed holder with the same view. It registers an empty method table and keeps references
 * added by the managed side in a lazily created list.
 */
package normevio;

public class F010Activity_RecyclerAdapter_ViewHolder
	extends androidx.recyclerview.widget.RecyclerView.ViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The table is empty because this holder forwards no methods.
		__md_methods = 
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+RecyclerAdapter+ViewHolder, LBApp.Android", F010Activity_RecyclerAdapter_ViewHolder.class, __md_methods);
	}


	public F010Activity_RecyclerAdapter_ViewHolder (android.view.View view)
	{
		super (view);
		// Only a direct instance is activated, and it matches the managed constructor that takes
		// one View.
		if (getClass () == F010Activity_RecyclerAdapter_ViewHolder.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapter+ViewHolder, LBApp.Android", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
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
		// Leaves a null list as it is and empties an existing one.
		if (refList != null)
			refList.clear ();
	}
}
