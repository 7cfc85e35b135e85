/*
 * Java peer for a managed RecyclerView adapter. Item count, view-holder creation and binding are
 * each delegated one-to-one to native methods that the static registration links to managed code.
 * The single no-argument constructor activates the managed object only for an exact instance of
 * this class. The reference list keeps managed-attached objects reachable from Java.
 */
package normevio;

public class F010Activity_RecyclerAdapterReason
	extends androidx.recyclerview.widget.RecyclerView.Adapter
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each line pairs a native method name and its JNI signature with the managed handler
		// getter; the list ends with an empty string.
		__md_methods = 
			"n_getItemCount:()I:GetGetItemCountHandler\n" +
			"n_onBindViewHolder:(Landroidx/recyclerview/widget/RecyclerView$ViewHolder;I)V:GetOnBindViewHolder_Landroidx_recyclerview_widget_RecyclerView_ViewHolder_IHandler\n" +
			"n_onCreateViewHolder:(Landroid/view/ViewGroup;I)Landroidx/recyclerview/widget/RecyclerView$ViewHolder;:GetOnCreateViewHolder_Landroid_view_ViewGroup_IHandler\n" +
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+RecyclerAdapterReason, LBApp.Android", F010Activity_RecyclerAdapterReason.class, __md_methods);
	}


	public F010Activity_RecyclerAdapterReason ()
	{
		super ();
		// A subclass instance fails this check and so is not activated as this managed type here.
		if (getClass () == F010Activity_RecyclerAdapterReason.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapterReason, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public int getItemCount ()
	{
		return n_getItemCount ();
	}

	private native int n_getItemCount ();


	@Override
	public void onBindViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position)
	{
		// Both the holder and the position go to managed code, which is responsible for filling
		// the holder's view for that row.
		n_onBindViewHolder (holder, position);
	}

	private native void n_onBindViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position);


	@Override
	public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder (android.view.ViewGroup parent, int viewType)
	{
		// The result must be a RecyclerView.ViewHolder created by the managed side for the given
		// parent and viewType.
		return n_onCreateViewHolder (parent, viewType);
	}

	private native androidx.recyclerview.widget.RecyclerView.ViewHolder n_onCreateViewHolder (android.view.ViewGroup parent, int viewType);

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
		// Clearing a list that was never created is a no-op.
		if (refList != null)
			refList.clear ();
	}
}
