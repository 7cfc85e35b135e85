/*
 * Java peer for the view holder of the radio adapter. It passes the item view to
 * RecyclerView.ViewHolder and activates the managed holder with the same view. It forwards no
 * methods, and it keeps objects added by the managed side in a list until they are cleared.
 */
package normevio;

public class F010Activity_RecyclerAdapterRadio_ViewHolder
	extends androidx.recyclerview.widget.RecyclerView.ViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// An empty table means no native methods are bound; the class is still registered under
		// its managed name.
		__md_methods = 
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+RecyclerAdapterRadio+ViewHolder, LBApp.Android", F010Activity_RecyclerAdapterRadio_ViewHolder.class, __md_methods);
	}


	public F010Activity_RecyclerAdapterRadio_ViewHolder (android.view.View view)
	{
		super (view);
		if (getClass () == F010Activity_RecyclerAdapterRadio_ViewHolder.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+RecyclerAdapterRadio+ViewHolder, LBApp.Android", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { view });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation means a holder that never gets a reference carries no list.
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
