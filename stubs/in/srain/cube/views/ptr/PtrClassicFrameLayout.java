// Stand-in for the app's modified ultra pull-to-refresh library (in.srain.cube.views.ptr): the layout the
// app's screens use.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

	public PtrClassicFrameLayout(Context context) {
		super(context);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The classic header shows a "last updated" time kept per object; this stand-in draws no header. */
	public void setLastUpdateTimeRelateObject(Object object) {
	}
}
