/*
 * Java-side peer of the RecyclerView adapter used by F010Activity. getItemCount,
 * onCreateViewHolder and onBindViewHolder each go straight to native methods that the static
 * registration binds to managed code. The constructor that takes the activity passes it only to
 * the managed instance, which is how the adapter can reach its owning screen.
 */
package normevio;

public class F010Activity_RecyclerAdapter
	extends androidx.recyclerview.widget.RecyclerView.Adapter
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getItemCount:()I:GetGetItemCountHandler\n" +
			"n_onBindViewHolder:(Landroidx/recyclerview/widget/RecyclerView$ViewHolder;I)V:GetOnBindViewHolder_Landroidx_recyclerview_widget_RecyclerView_ViewHolder_IHandler\n" +
			"n_onCreateViewHolder:(Landroid/view/ViewGroup;I)Landroidx/recyclerview/widget/RecyclerView$ViewHolder;:GetOnCreateViewHolder_Landroid_view_ViewGroup_IHandler\n" +
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+RecyclerAdapter, LBApp.Android", F010Activity_RecyclerAdapter.class, __md_methods);
	}

	public F010Activity_RecyclerAdapter ()
	{
		super ();
		if (getClass () == F010Activity_RecyclerAdapter.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapter, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	public F010Activity_RecyclerAdapter (F010Activity activity)
	{
		super ();
		// The activity is matched to the single managed type name given. The Java base adapter
		// receives nothing, so this class keeps no reference to the activity on the Java side.
		if (getClass () == F010Activity_RecyclerAdapter.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapter, LBApp.Android", "LBApp.Android.Pages.F010Activity, LBApp.Android", this, new java.lang.Object[] { activity });
	}


	@Override
	public int getItemCount ()
	{
		// RecyclerView reads this count to bound the positions it binds. A count of 0 means it
		// never calls onBindViewHolder.
		return n_getItemCount ();
	}

	private native int n_getItemCount ();


	@Override
	public void onBindViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position)
	{
		n_onBindViewHolder (holder, position);
	}

	private native void n_onBindViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position);


	@Override
	public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder (android.view.ViewGroup parent, int viewType)
	{
		// RecyclerView keeps and reuses the holder returned here, so managed code decides the
		// holder type for each viewType.
		return n_onCreateViewHolder (parent, viewType);
	}

	private native androidx.recyclerview.widget.RecyclerView.ViewHolder n_onCreateViewHolder (android.view.ViewGroup parent, int viewType);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Added objects stay strongly reachable from this adapter until monodroidClearReferences
		// empties the list. The list itself is kept for later adds.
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
