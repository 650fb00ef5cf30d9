/*
 * A RelativeLayout that draws a full-size coloured ImageView over its children and swaps that
 * overlay's colour while it is being touched. initControls runs from every constructor, adding the
 * overlay last so it sits on top. onInterceptTouchEvent claims every gesture, so touches reach
 * this view's onTouchEvent instead of any child. There, down sets the pressed colour, and up or
 * cancel restores the normal one.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PPHighLightImageButton extends RelativeLayout {
    /**
     * Background colours, as ints passed to setBackgroundColor, for the overlay at rest and while
     * a touch is down.
     */
    public static final int BUTTON_NORMAL_COLOR = 0x44b5df;
    public static final int BUTTON_PRESS_COLOR = 0x6444b5df;

    /**
     * Public so callers can reach the overlay view; onGetFocus recolours it, so it must be set
     * before any touch arrives.
     */
    public ImageView mImageOverlay = null;

    public PPHighLightImageButton(Context context)
    {
        super(context);
        initControls(context);
    }

    public PPHighLightImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initControls(context);
    }

    public PPHighLightImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControls(context);
    }

    public void initControls(Context context) {
        LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(context);
        mImageOverlay = imageView;
        imageView.setLayoutParams(layoutParam);
        // Added after any children, which places it above them in drawing order.
        addView(imageView);
        imageView.setBackgroundColor(BUTTON_NORMAL_COLOR);
    }

    /**
     * 按钮的获取、失去焦点的触发事件
     */

    public void onGetFocus(View view, boolean hasFocus){
        if(hasFocus){
            mImageOverlay.setBackgroundColor(BUTTON_PRESS_COLOR);
        }else {
            mImageOverlay.setBackgroundColor(BUTTON_NORMAL_COLOR);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always true, so children never get touch events and every gesture is handled by this
        // layout's onTouchEvent.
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

            case MotionEvent.ACTION_CANCEL: {
                onGetFocus(this, false);
                break;
            }

            default:
                break;
        }

        // The colour change only adds to the normal handling, so click and pressed-state logic
        // still run and decide the return value.
        return super.onTouchEvent(event);
    }
}
