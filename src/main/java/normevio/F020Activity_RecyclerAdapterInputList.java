/*
 * Java peer for a managed RecyclerView adapter. Its three RecyclerView callbacks forward their
 * arguments unchanged to native methods that the static registration ties to managed code. It
 * offers only a no-argument constructor, which activates the managed object for direct instances.
 * A reference list holds objects that the managed side adds.
 */
package normevio;

public class F020Activity_RecyclerAdapterInputList
	extends androidx.recyclerview.widget.RecyclerView.Adapter
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Three lines in the form name:signature:handler, one for each forwarded callback.
		__md_methods = 
			"n_getItemCount:()I:GetGetItemCountHandler\n" +
			"n_onBindViewHolder:(Landroidx/recyclerview/widget/RecyclerView$ViewHolder;I)V:GetOnBindViewHolder_Landroidx_recyclerview_widget_RecyclerView_ViewHolder_IHandler\n" +
			"n_onCreateViewHolder:(Landroid/view/ViewGroup;I)Landroidx/recyclerview/widget/RecyclerView$ViewHolder;:GetOnCreateViewHolder_Landroid_view_ViewGroup_IHandler\n" +
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F020Activity+RecyclerAdapterInputList, LBApp.Android", F020Activity_RecyclerAdapterInputList.class, __md_methods);
	}


	public F020Activity_RecyclerAdapterInputList ()
	{
		super ();
		// The empty second argument selects the managed constructor that takes no parameters.
		if (getClass () == F020Activity_RecyclerAdapterInputList.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F020Activity+RecyclerAdapterInputList, LBApp.Android", "", this, new java.lang.Object[] {  });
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
		// The position lies between 0 and getItemCount minus one, and the managed side fills the
		// holder for that row.
		n_onBindViewHolder (holder, position);
	}

	private native void n_onBindViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position);


	@Override
	public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder (android.view.ViewGroup parent, int viewType)
	{
		return n_onCreateViewHolder (parent, viewType);
	}

	private native androidx.recyclerview.widget.RecyclerView.ViewHolder n_onCreateViewHolder (android.view.ViewGroup parent, int viewType);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so a null value means no references have been added
		// yet.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Removes every held reference but keeps the list for later additions.
		if (refList != null)
			refList.clear ();
	}
}
