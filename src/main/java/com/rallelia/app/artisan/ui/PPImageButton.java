/*
 * Abstract ImageButton base class: subclasses set up their look in initControls and show pressed
 * or normal state in onGetFocus. Each constructor calls initControls and then attaches a touch
 * listener and a focus listener. Both listeners report state changes through onGetFocus.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public abstract class PPImageButton extends ImageButton {

	public PPImageButton(Context context)
	{
		super(context);
		initControls(context); 	
		setOnTouchListener(new ButtonTouchListener());
		setOnFocusChangeListener(new ButtonFocusChangeListener());
		
	}

	public PPImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initControls(context);
		setOnTouchListener(new ButtonTouchListener());
		setOnFocusChangeListener(new ButtonFocusChangeListener());
	}

	public PPImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initControls(context);
		setOnTouchListener(new ButtonTouchListener());
		setOnFocusChangeListener(new ButtonFocusChangeListener());
	}
	
	/**
	 * Called from the superclass constructor, so subclass fields with initialisers have not been
	 * assigned yet when it runs.
	 */
	public abstract void initControls(Context context);
	
	/**
	 * 按钮的获取、失去焦点的触发事件
	 */
	
	public abstract void onGetFocus(View view, boolean hasFocus);

	private class ButtonTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Down and up map to true and false. Move follows isPressed, which the view clears
			// once the finger slides out of its bounds, so the highlight drops when the touch
			// leaves the button.
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				onGetFocus(v, true);
				break;
			case MotionEvent.ACTION_UP:
				onGetFocus(v, false);
				break;
			case MotionEvent.ACTION_MOVE:
				if(!v.isPressed()){
					onGetFocus(v, false);
				}else {
					onGetFocus(v, true);
				}
				break;
			}
			
			// Returning false lets ImageButton's own touch handling run after this, so pressed
			// state and clicks still work.
			return false;
		}

	}
	
	private class ButtonFocusChangeListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				onGetFocus(v, true);
				// In touch mode a tap that gives focus to a focusable-in-touch-mode button is
				// consumed by the focus change, so performClick makes that first tap still count
				// as a click.
				if(v.isInTouchMode())
					((ImageButton)v).performClick();
			}else {
				onGetFocus(v, false);
			}
		}
		
	}
}
