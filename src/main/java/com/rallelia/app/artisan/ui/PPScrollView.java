/*
 * A ScrollView that can stop intercepting touch gestures and that reports every scroll-offset
 * change to one optional listener.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PPScrollView extends ScrollView{

    /**
     * There are two setters with opposite meanings: setScrollEnabled(true) clears this flag, while
     * setDisableScrolling(true) sets it.
     */
    private boolean mDisableScrolling = false;
    
    public interface OnScrollChangedListener {
           public void onScrollChanged(int l, int t, int oldl, int oldt);
       }
    
    public OnScrollChangedListener mOnScrollChangedListener;
	
	public PPScrollView(Context context) {
		super(context);
	}

	public PPScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PPScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setScrollEnabled(boolean status) {
	    mDisableScrolling = !status;
	}
	
	public void setOnScrollChangedListener(OnScrollChangedListener l) {
		this.mOnScrollChangedListener = l;
	}
	
	

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, it never claims the gesture from its children. onTouchEvent is not
        // overridden, so touches the children do not consume still reach ScrollView's own
        // handling.
        return mDisableScrolling ? false : super.onInterceptTouchEvent(ev);
    }

    public void setDisableScrolling(boolean mDisableScrolling) {
        this.mDisableScrolling = mDisableScrolling;
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	
    	// Called after super, so the listener sees the new offsets (l, t) together with the
    	// previous ones (oldl, oldt).
    	if (mOnScrollChangedListener != null)
    		mOnScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
    }
}
