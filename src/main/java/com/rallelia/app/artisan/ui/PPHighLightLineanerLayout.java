/*
 * A LinearLayout that acts as one pressable control, dimming itself while touched. It intercepts
 * every touch so its children get none. onTouchEvent sets alpha 0.5 on down and restores 1.0 on up
 * or cancel, then hands the event to the default handler.
 */
package com.rallelia.app.artisan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class PPHighLightLineanerLayout extends LinearLayout {
    public PPHighLightLineanerLayout(Context context) {
        super(context);
    }

    public PPHighLightLineanerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PPHighLightLineanerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 按钮的获取、失去焦点的触发事件
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onGetFocus(View view, boolean hasFocus){
        if(hasFocus){
            // Dims the whole layout, children included, since alpha applies to the view and
            // everything it draws.
            this.setAlpha(0.5f);
        }else {
            this.setAlpha(1.0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always true: children never see touch events, and the whole layout reacts as a single
        // button.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                onGetFocus(this, true);
                break;
            }

            case MotionEvent.ACTION_UP: {
                onGetFocus(this, false);
                break;
            }

            // Cancel, such as a parent taking over the gesture, also restores full opacity so the
            // layout is not left dimmed.
            case MotionEvent.ACTION_CANCEL: {
                onGetFocus(this, false);
                break;
            }

            default:
                break;
        }

        return super.onTouchEvent(event);
    }
}
