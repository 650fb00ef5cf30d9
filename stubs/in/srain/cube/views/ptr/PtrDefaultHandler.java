// Stand-in for the app's modified ultra pull-to-refresh library (in.srain.cube.views.ptr): the usual
// "may pull" test.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

	/** True when the content (a list, a scroll view, any view) is scrolled to its top. */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return !content.canScrollVertically(-1);
	}
}
