/*
 * Java-side peer of the view holder for the radio adapter. It registers no overridden methods, so
 * it only keeps the item view in the base holder and creates a managed instance that receives the
 * same view.
 */
package normevio;

public class EkycActivity_RecyclerAdapterRadio_ViewHolder
	extends androidx.recyclerview.widget.RecyclerView.ViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.EkycActivity+RecyclerAdapterRadio+ViewHolder, LBApp.Android", EkycActivity_RecyclerAdapterRadio_ViewHolder.class, __md_methods);
	}

	public EkycActivity_RecyclerAdapterRadio_ViewHolder (android.view.View itemView)
	{
		super (itemView);
		// Activation passes itemView, typed as "Android.Views.View", to the managed constructor.
		// This happens only for the exact class, so subclasses activate their own peer instead.
		if (getClass () == EkycActivity_RecyclerAdapterRadio_ViewHolder.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.EkycActivity+RecyclerAdapterRadio+ViewHolder, LBApp.Android", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { itemView });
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
		if (refList != null)
			refList.clear ();
	}
}
