// Stand-in for the app's modified ultra pull-to-refresh library (in.srain.cube.views.ptr): what a
// PtrFrameLayout asks its page.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

	/** Whether a downward pull may start a refresh now (header is null in this stand-in: it draws none). */
	boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

	void onRefreshBegin(PtrFrameLayout frame);
}
