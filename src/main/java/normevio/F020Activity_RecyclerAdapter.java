/*
 * Java peer for a managed RecyclerView adapter. RecyclerView's count, create and bind callbacks
 * each go straight to a native method registered at class load. There are two constructors: one
 * with no arguments, and one that passes an F020Activity and an int to the managed constructor
 * with the matching parameter types. A lazily built list keeps objects that the managed side
 * attaches reachable from this adapter.
 */
package normevio;

public class F020Activity_RecyclerAdapter
	extends androidx.recyclerview.widget.RecyclerView.Adapter
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The entries follow the form name:JNI signature:handler getter; their names and
		// signatures must agree with the private native methods declared below.
		__md_methods = 
			"n_getItemCount:()I:GetGetItemCountHandler\n" +
			"n_onBindViewHolder:(Landroidx/recyclerview/widget/RecyclerView$ViewHolder;I)V:GetOnBindViewHolder_Landroidx_recyclerview_widget_RecyclerView_ViewHolder_IHandler\n" +
			"n_onCreateViewHolder:(Landroid/view/ViewGroup;I)Landroidx/recyclerview/widget/RecyclerView$ViewHolder;:GetOnCreateViewHolder_Landroid_view_ViewGroup_IHandler\n" +
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F020Activity+RecyclerAdapter, LBApp.Android", F020Activity_RecyclerAdapter.class, __md_methods);
	}


	public F020Activity_RecyclerAdapter ()
	{
		super ();
		if (getClass () == F020Activity_RecyclerAdapter.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F020Activity+RecyclerAdapter, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The Java superclass takes no arguments; the activity and the int reach only the managed
	 * constructor, whose types are listed in the second Activate argument.
	 */
	public F020Activity_RecyclerAdapter (normevio.F020Activity activity, int i)
	{
		super ();
		// The exact-class check keeps a subclass instance from being activated as this managed
		// type.
		if (getClass () == F020Activity_RecyclerAdapter.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F020Activity+RecyclerAdapter, LBApp.Android", "LBApp.Android.Pages.F020Activity, LBApp.Android:System.Int32, mscorlib", this, new java.lang.Object[] { activity, i });
	}


	@Override
	public int getItemCount ()
	{
		// Each call asks the managed side again, so the count reflects the managed data at the
		// moment RecyclerView asks.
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
		// RecyclerView calls this when it needs a new holder for the viewType, and the managed
		// side builds and returns it.
		return n_onCreateViewHolder (parent, viewType);
	}

	private native androidx.recyclerview.widget.RecyclerView.ViewHolder n_onCreateViewHolder (android.view.ViewGroup parent, int viewType);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Objects stay in the list until monodroidClearReferences runs.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
