/*
 * Java peer for a second managed adapter. Its three RecyclerView callbacks each go straight to a
 * native method bound at class load. It has only a no-argument constructor, so any data the
 * managed adapter needs must come from its own managed code and not through this constructor. The
 * reference list holds objects that the managed side attaches to this instance.
 */
package normevio;

public class F010Activity_RecyclerAdapterRadio
	extends androidx.recyclerview.widget.RecyclerView.Adapter
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Lists the three native methods in the form name:signature:handler, one entry per line,
		// for the registration call below.
		__md_methods = 
			"n_getItemCount:()I:GetGetItemCountHandler\n" +
			"n_onBindViewHolder:(Landroidx/recyclerview/widget/RecyclerView$ViewHolder;I)V:GetOnBindViewHolder_Landroidx_recyclerview_widget_RecyclerView_ViewHolder_IHandler\n" +
			"n_onCreateViewHolder:(Landroid/view/ViewGroup;I)Landroidx/recyclerview/widget/RecyclerView$ViewHolder;:GetOnCreateViewHolder_Landroid_view_ViewGroup_IHandler\n" +
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+RecyclerAdapterRadio, LBApp.Android", F010Activity_RecyclerAdapterRadio.class, __md_methods);
	}


	public F010Activity_RecyclerAdapterRadio ()
	{
		super ();
		// Activation is skipped for subclasses, so only a direct instance gets this managed type
		// with an empty parameter list.
		if (getClass () == F010Activity_RecyclerAdapterRadio.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapterRadio, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public int getItemCount ()
	{
		// Returns whatever the managed code reports; a result of zero leaves the list with no rows
		// to create or bind.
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
		// The viewType comes from RecyclerView and goes through unchanged; the holder that the
		// managed side returns is what later reaches onBindViewHolder.
		return n_onCreateViewHolder (parent, viewType);
	}

	private native androidx.recyclerview.widget.RecyclerView.ViewHolder n_onCreateViewHolder (android.view.ViewGroup parent, int viewType);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is allocated lazily, so instances that never receive a reference never create
		// one.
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
