/*
 * An ImageView drawn as a filled circle inset 3dp from each edge. A white fill also gets a thin
 * outline. The image content is drawn over the circle only while the custom selected flag is set.
 * onLayout computes the circle bounds that draw() uses.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.Util;

public class RoundColorButton extends ImageView{
	public int mFillColor = android.graphics.Color.WHITE;
	/**
	 * Holds a color resource id, not a resolved color value.
	 */
	public int mStrokeColor = R.color.theme_color;
	private Context mContext = null;
	private boolean mSelected = false;
    private final RectF roundRect = new RectF();
    private float rect_adius = 0;
    private final Paint zonePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    public float x,y,w,h;
    
	public RoundColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
        this.init();
	}

	public RoundColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        this.init();
	}

	public RoundColorButton(Context context) {
		super(context);
		mContext = context;
        this.init();
	}

	private void init() {
        zonePaint.setAntiAlias(true);
        zonePaint.setColor(android.graphics.Color.WHITE);
        float density = getResources().getDisplayMetrics().density; 
        // rect_adius is still 0 here, so this scaling yields 0; setRectAdius later stores its
        // value without any density scaling.
        rect_adius = rect_adius * density ;
	}
	
	public void setRectAdius(float adius) {
		this.rect_adius = adius;
		this.invalidate() ;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Total inset is 6dp, split evenly across both sides. Example: 48px wide at density 2
		// gives gas 12, w 36, x 6.
		float gas = Util.dp2px(mContext, 6);
	    w = (float) this.getWidth() - gas;
        h = (float) this.getHeight() - gas;
        x = (this.getWidth() - w) / 2;
        y = (this.getHeight() - h) / 2;
	}
	
	@Override
	public void draw(Canvas canvas) {
        zonePaint.setStyle(Paint.Style.FILL);
        zonePaint.setColor(mFillColor);
        // The center is x + w/2 and y + h/2, and the radius is w/2, so width alone sets the circle
        // size even when the view is not square.
        canvas.drawCircle((x + x + w) / 2, (y + y + h) / 2, w /2, zonePaint);
        // Only a pure white fill gets the 1dp outline, drawn in a fixed color constant.
        if(mFillColor == android.graphics.Color.WHITE) {
        	zonePaint.setStrokeWidth(Util.dp2px(mContext, 1));
        	zonePaint.setStyle(Paint.Style.STROKE);
        	zonePaint.setColor(-4342339);
        	canvas.drawCircle((x + x + w) / 2, (y + y + h) / 2, w /2, zonePaint);
        }
        if(mSelected) {
        	 // super.draw also draws the background and image, so when unselected only the circle
        	 // appears.
        	 super.draw(canvas);
        }
       
	}
	
	@Override
	public boolean isSelected() {
		return this.mSelected;
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Keeps its own flag and does not call super, so the View's built-in selected state and
		// drawable states stay unchanged.
		this.mSelected = selected;
		invalidate();
	}
	
}
