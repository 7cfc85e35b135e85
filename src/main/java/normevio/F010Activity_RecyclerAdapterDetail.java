/*
 * Java peer for a managed RecyclerView adapter. RecyclerView calls getItemCount,
 * onCreateViewHolder and onBindViewHolder here, and each one passes its arguments unchanged to a
 * private native method that the Mono runtime binds to the managed implementation. The static
 * block registers the class and its method table before any constructor runs. Each constructor
 * then activates the matching managed object. The reference list keeps objects that the managed
 * side attaches reachable from this Java object until it clears them.
 */
package normevio;

public class F010Activity_RecyclerAdapterDetail
	extends androidx.recyclerview.widget.RecyclerView.Adapter
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each entry has the form name:JNI signature:handler getter, and entries are separated by
		// newlines; keep the entries in step with the private native declarations below.
		__md_methods = 
			"n_getItemCount:()I:GetGetItemCountHandler\n" +
			"n_onBindViewHolder:(Landroidx/recyclerview/widget/RecyclerView$ViewHolder;I)V:GetOnBindViewHolder_Landroidx_recyclerview_widget_RecyclerView_ViewHolder_IHandler\n" +
			"n_onCreateViewHolder:(Landroid/view/ViewGroup;I)Landroidx/recyclerview/widget/RecyclerView$ViewHolder;:GetOnCreateViewHolder_Landroid_view_ViewGroup_IHandler\n" +
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+RecyclerAdapterDetail, LBApp.Android", F010Activity_RecyclerAdapterDetail.class, __md_methods);
	}


	public F010Activity_RecyclerAdapterDetail ()
	{
		super ();
		// The exact-class check means that a Java subclass instance does not activate this managed
		// type from here.
		if (getClass () == F010Activity_RecyclerAdapterDetail.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapterDetail, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Passes the activity and the int to the managed constructor whose parameter types are listed,
	 * separated by a colon, in the second Activate argument; the Java superclass is still built
	 * with no arguments.
	 */
	public F010Activity_RecyclerAdapterDetail (F010Activity activity, int i)
	{
		super ();
		if (getClass () == F010Activity_RecyclerAdapterDetail.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapterDetail, LBApp.Android", "LBApp.Android.Pages.F010Activity, LBApp.Android:System.Int32, mscorlib", this, new java.lang.Object[] { activity, i });
	}


	@Override
	public int getItemCount ()
	{
		// The count comes entirely from the managed side, and RecyclerView only asks to bind
		// positions from 0 up to this count minus one.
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
		return n_onCreateViewHolder (parent, viewType);
	}

	private native androidx.recyclerview.widget.RecyclerView.ViewHolder n_onCreateViewHolder (android.view.ViewGroup parent, int viewType);

	/**
	 * Created on the first monodroidAddReference call and stays null until then; clearing it
	 * empties the list but keeps the object.
	 */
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
