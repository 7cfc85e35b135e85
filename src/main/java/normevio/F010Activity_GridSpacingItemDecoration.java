/*
 * Java-side peer of a RecyclerView.ItemDecoration. RecyclerView asks it for per-item offsets, and
 * managed code computes them. The only registered override is getItemOffsets, which passes its
 * four arguments straight to native code. The three-argument constructor hands spanCount, spacing
 * and includeEdge only to the managed instance, because the Java base class takes no arguments.
 */
package normevio;

public class F010Activity_GridSpacingItemDecoration
	extends androidx.recyclerview.widget.RecyclerView.ItemDecoration
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getItemOffsets:(Landroid/graphics/Rect;Landroid/view/View;Landroidx/recyclerview/widget/RecyclerView;Landroidx/recyclerview/widget/RecyclerView$State;)V:GetGetItemOffsets_Landroid_graphics_Rect_Landroid_view_View_Landroidx_recyclerview_widget_RecyclerView_Landroidx_recyclerview_widget_RecyclerView_State_Handler\n" +
			"";
		mono.android.Runtime.register ("LBApp.Android.Pages.F010Activity+GridSpacingItemDecoration, LBApp.Android", F010Activity_GridSpacingItemDecoration.class, __md_methods);
	}

	public F010Activity_GridSpacingItemDecoration ()
	{
		super ();
		if (getClass () == F010Activity_GridSpacingItemDecoration.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+GridSpacingItemDecoration, LBApp.Android", "", this, new java.lang.Object[] {  });
	}


	public F010Activity_GridSpacingItemDecoration (int spanCount, int spacing, boolean includeEdge)
	{
		super ();
		// Arguments are boxed in order and matched to the colon-separated type names. For example,
		// (3, 8, true) becomes Object[]{3, 8, true} and is read as System.Int32, System.Int32 and
		// System.Boolean, so reordering either list breaks the match.
		if (getClass () == F010Activity_GridSpacingItemDecoration.class)
			mono.android.TypeManager.Activate ("LBApp.Android.Pages.F010Activity+GridSpacingItemDecoration, LBApp.Android", "System.Int32, mscorlib:System.Int32, mscorlib:System.Boolean, mscorlib", this, new java.lang.Object[] { spanCount, spacing, includeEdge });
	}


	@Override
	public void getItemOffsets (android.graphics.Rect outRect, android.view.View view, androidx.recyclerview.widget.RecyclerView parent, androidx.recyclerview.widget.RecyclerView.State state)
	{
		// Managed code reports spacing by changing outRect's left, top, right and bottom.
		// RecyclerView reads that same Rect after the call, so the result is whatever the managed
		// side wrote into it.
		n_getItemOffsets (outRect, view, parent, state);
	}

	private native void n_getItemOffsets (android.graphics.Rect outRect, android.view.View view, androidx.recyclerview.widget.RecyclerView parent, androidx.recyclerview.widget.RecyclerView.State state);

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
