/*
 * The constructor styles the badge as a red pill with white text, 18 dp high, and moves the target
 * into a new FrameLayout inserted at the target's index with the target's layout params, so the
 * surrounding layout is unchanged. The badge is the frame's second child, so it is drawn over the
 * target, and its corner is chosen through FrameLayout gravity.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small round label (e.g. a count) pinned to a corner of another view. The target is moved into
 * a frame that takes its place and size in its parent, and the badge lies on top of it in that
 * frame. It starts hidden; show() and hide() toggle it.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	private GradientDrawable mBackground = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setMinWidth((int) (18 * density));
		setHeight((int) (18 * density));
		setGravity(Gravity.CENTER);
		setTextColor(0xffffffff);
		// A radius of half the 18 dp height rounds the ends fully; at density 2 the badge is 36 px
		// high with 18 px corners, a circle while the text fits the minimum width.
		mBackground.setCornerRadius(9 * density);
		mBackground.setColor(0xffff0000);
		setBackgroundDrawable(mBackground);
		setVisibility(View.GONE);

		// The target must already have a parent, or this cast and index lookup fail.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, targetParams);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setBadgePosition(POSITION_TOP_RIGHT);
	}

	public void setBadgePosition(int position) {
		// This needs the badge to be in the frame already, since it casts to FrameLayout params;
		// any value other than the five constants gives top right.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		switch (position) {
			case POSITION_TOP_LEFT:
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case POSITION_BOTTOM_LEFT:
				lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case POSITION_BOTTOM_RIGHT:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case POSITION_CENTER:
				lp.gravity = Gravity.CENTER;
				break;
			default:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
		}
		setLayoutParams(lp);
	}

	public void setBadgeBackgroundColor(int color) {
		// Changes the background drawable in place, then redraws.
		mBackground.setColor(color);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
