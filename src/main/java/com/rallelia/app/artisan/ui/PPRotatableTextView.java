/*
 * Draws its text rotated 45 degrees counter-clockwise, so the label appears on a diagonal.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class PPRotatableTextView extends TextView{

    public PPRotatableTextView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public PPRotatableTextView(Context context) {
        super(context);
    }

    public PPRotatableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating the canvas before super.onDraw tilts every glyph. The pivot is width/3.8 and
        // height/1.7 of the measured size, so a 190 by 85 view pivots at (50, 50).
        canvas.rotate(-45, (float)getMeasuredWidth()/3.8f, (float)getMeasuredHeight()/1.7f);
        super.onDraw(canvas);
    }

}
