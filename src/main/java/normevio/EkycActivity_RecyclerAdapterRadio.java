/*
 * Java-side peer of a second RecyclerView adapter with the same shape as the list adapter: item
 * count, holder creation and binding are each passed to a native method that is bound to managed
 * code. Only a parameterless constructor exists, so the managed instance is created with no
 * arguments and must get its data by other means.
 */
package normevio;

public class EkycActivity_RecyclerAdapterRadio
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
		mono.android.Runtime.register ("LBApp.Android.Pages.EkycActivity+RecyclerAdapterRadio, LBApp.Android", EkycActivity_RecyclerAdapterRadio.class, __md_methods);
	}

	public EkycActivity_RecyclerAdapterRadio ()
	{
		super ();
		// The exact-class check keeps subclasses from creating a second managed instance. The
		// empty type list matches the empty argument array.
		if (getClass () == EkycActivity_RecyclerAdapterRadio.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.EkycActivity+RecyclerAdapterRadio, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	@Override
	public int getItemCount ()
	{
		// The value returned here sets the range of positions RecyclerView later passes to
		// onBindViewHolder, from 0 up to one less than this count.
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
		// The holder returned by managed code is used by RecyclerView as is and later handed back
		// to onBindViewHolder.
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
		if (refList != null)
			refList.clear ();
	}
}
