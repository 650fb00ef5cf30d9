/*
 * Shows a bottom-anchored, full-width share dialog with three share targets and an OK button.
 * displayAlert builds a fresh AlertDialog each time it is called and stores the listener. The
 * shared click listener maps the tapped button to a type string, reports it to that listener, and
 * then closes the dialog.
 */
package com.rallelia.app.artisan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.R;

public class PPsharePicker {


    private Context mContext = null;
	private AlertDialog mDialog = null;
	private OnSelectedListener mListener = null;
    /**
     * Reads mDialog and mListener, so it works only after displayAlert has run. The OK button or
     * any unmapped id leaves type null, which skips the callback but still dismisses.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	String type = null;
            switch(view.getId()){
            case R.id.button_share_weixin_friend:
            	type = "weixin_friend";
            	break;
            case R.id.button_share_weixin_cycle:
            	type = "weixin_cycle";
            	break;
            case R.id.button_share_sina:
            	type = "sina";
            	break;
            case R.id.button_ok:
            default:
            	break;
            }
            if(type != null && mListener != null){
            	mListener.onSelected(type);
            }
            // Every click dismisses the dialog, whether or not a type was reported.
            mDialog.dismiss();
        }
    };

    @SuppressWarnings("deprecation")
	public void displayAlert(Context context, OnSelectedListener listener){
    	// A second call replaces both the listener and mDialog, so earlier dialogs no longer
    	// receive clicks routed through these fields.
    	mListener = listener;
        mContext = context;
        mDialog = new AlertDialog.Builder(context).create();
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.layout_share_picker, null);

        Button button = (Button)layout.findViewById(R.id.button_ok);
        button.setOnClickListener(mClickListener);
        
        button = (Button)layout.findViewById(R.id.button_share_weixin_friend);
        button.setOnClickListener(mClickListener);
        button = (Button)layout.findViewById(R.id.button_share_weixin_cycle);
        button.setOnClickListener(mClickListener);
        button = (Button)layout.findViewById(R.id.button_share_sina);
        button.setOnClickListener(mClickListener);

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        // Set after show() because the AlertDialog installs its own content when first shown,
        // which would overwrite a layout set earlier.
        mDialog.setContentView(layout);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        // Full width, content height, pinned to the bottom, with the SlideDialog window animation
        // style, so it appears as a bottom sheet.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.SlideDialog;
        mDialog.getWindow().setAttributes(lp);

    }
    
    

    /**
     * Receives one of "weixin_friend", "weixin_cycle" or "sina".
     */
    public interface OnSelectedListener{
    	public void onSelected(String type);
    }
}
