/*
 * Java-side peer of a RecyclerView adapter whose item count, view creation and binding are all
 * carried out by managed code. RecyclerView calls getItemCount, onCreateViewHolder and
 * onBindViewHolder on this class, and each call passes unchanged to a native method that the
 * static registration binds to the managed type. A constructor creates the managed instance, and
 * refList keeps Java objects reachable for it.
 */
package normevio;

public class EkycActivity_RecyclerAdapterList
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
		// Binds the three native methods listed above to the managed type. Because this runs at
		// class initialisation, the binding exists before RecyclerView can call any adapter
		// method.
		mono.android.Runtime.register ("LBApp.Android.Pages.EkycActivity+RecyclerAdapterList, LBApp.Android", EkycActivity_RecyclerAdapterList.class, __md_methods);
	}

	public EkycActivity_RecyclerAdapterList ()
	{
		super ();
		if (getClass () == EkycActivity_RecyclerAdapterList.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.EkycActivity+RecyclerAdapterList, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	public EkycActivity_RecyclerAdapterList (EkycActivity activity, java.lang.String[] items, boolean flag)
	{
		super ();
		// The Java base constructor receives none of the arguments. They reach only the managed
		// constructor, matched in order to the three colon-separated type names. For example,
		// (activity, {"a","b"}, true) becomes Object[]{activity, array, true}, which is read as
		// the activity type, System.String[] and System.Boolean.
		if (getClass () == EkycActivity_RecyclerAdapterList.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.EkycActivity+RecyclerAdapterList, LBApp.Android", "LBApp.Android.Pages.EkycActivity, LBApp.Android:System.String[], mscorlib:System.Boolean, mscorlib", this, new java.lang.Object[] { activity, items, flag });
	}


	@Override
	public int getItemCount ()
	{
		// RecyclerView treats this count as the number of items. With a count of 4 it binds
		// positions 0 through 3 only, so the managed count and its data must agree.
		return n_getItemCount ();
	}

	private native int n_getItemCount ();


	@Override
	public void onBindViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position)
	{
		// The holder passed here comes from an earlier onCreateViewHolder call, so the managed
		// binder receives its own holder type back.
		n_onBindViewHolder (holder, position);
	}

	private native void n_onBindViewHolder (androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position);


	@Override
	public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder (android.view.ViewGroup parent, int viewType)
	{
		// Whatever managed code returns is given to RecyclerView unchanged. The viewType is passed
		// through without any check.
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
