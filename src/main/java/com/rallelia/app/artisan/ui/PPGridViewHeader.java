/*
 * A LinearLayout that lets an optional listener watch every touch event passing through it toward
 * its children, including events a child will consume. It only observes: interception is left to
 * LinearLayout's default, so the touch dispatch stays the same whether or not a listener is set.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PPGridViewHeader extends LinearLayout {

    private TouchEventListener mListener = null;

    public interface TouchEventListener {
        public void OnTouchEvent(MotionEvent ev);
    }

    public TouchEventListener getTouchListener() {
        return mListener;
    }

    public void setTouchListener(TouchEventListener listener) {
        mListener = listener;
    }

    public PPGridViewHeader(Context context) {
        super(context);
    }

    public PPGridViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPGridViewHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (null != mListener) {
            // Called before the default decision, so the listener sees ACTION_DOWN and each later
            // event that reaches this interception step.
            mListener.OnTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

}
