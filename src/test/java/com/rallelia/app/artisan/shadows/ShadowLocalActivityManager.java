package com.rallelia.app.artisan.shadows;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The framework's LocalActivityManager keeps its own bookkeeping here (one record per id, a child
 * started again by id is reused, the shown child is paused when another is shown, the group's
 * lifecycle is passed on), but it moves a child between states through ActivityThread
 * (startActivityNow and friends), which does not run under Robolectric. Only those moves are
 * replaced: each child runs under a Robolectric ActivityController, has the group as parent and is
 * never made visible, so its window's decor view is free for the TabHost to put into its content.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	private static final String RECORD = "android.app.LocalActivityManager$LocalActivityRecord";
	private static final int INITIALIZING = 1;
	private static final int CREATED = 2;
	private static final int STARTED = 3;
	private static final int RESUMED = 4;
	private static final int DESTROYED = 5;

	@RealObject
	private LocalActivityManager mRealObject;

	private final Map<Object, ActivityController<? extends Activity>> mControllers = new HashMap<>();

	@Implementation
	protected void moveToState(@ClassName(RECORD) Object r, int desiredState) throws Exception {
		int state = ReflectionHelpers.getField(r, "curState");
		if (state == INITIALIZING) {
			Activity parent = ReflectionHelpers.getField(mRealObject, "mParent");
			Intent intent = ReflectionHelpers.getField(r, "intent");
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			Activity child = controller.get();
			// getParent() answers from the shadow, so already in onCreate. attach() sets the field
			// that the framework's own code reads to null, so that one is set after create.
			shadowOf(child).setParent(parent);
			controller.create();
			ReflectionHelpers.setField(child, "mParent", parent);
			controller.start().postCreate(null);
			mControllers.put(r, controller);
			ReflectionHelpers.setField(r, "activity", child);
			ReflectionHelpers.setField(r, "window", child.getWindow());
			// As in the framework, a new child is started even while the group is only created.
			state = STARTED;
			desiredState = Math.max(desiredState, STARTED);
		}
		ActivityController<? extends Activity> controller = mControllers.get(r);
		if (controller != null) {
			move(controller, state, desiredState);
			ReflectionHelpers.setField(r, "curState", desiredState);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		ArrayList<?> records = ReflectionHelpers.getField(mRealObject, "mActivityArray");
		for (Object r : records) {
			ActivityController<? extends Activity> controller = mControllers.remove(r);
			if (controller != null) {
				move(controller, (Integer) ReflectionHelpers.getField(r, "curState"), DESTROYED);
			}
		}
		records.clear();
		((Map<?, ?>) ReflectionHelpers.getField(mRealObject, "mActivities")).clear();
	}

	private static void move(ActivityController<? extends Activity> controller, int from, int to) {
		if (from == CREATED && (to == STARTED || to == RESUMED)) {
			controller.restart();
		}
		if (from != RESUMED && to == RESUMED) {
			controller.resume();
		}
		if (from == RESUMED && to != RESUMED) {
			controller.pause();
		}
		if (from != CREATED && (to == CREATED || to == DESTROYED)) {
			controller.stop();
		}
		if (to == DESTROYED) {
			controller.destroy();
		}
	}
}
