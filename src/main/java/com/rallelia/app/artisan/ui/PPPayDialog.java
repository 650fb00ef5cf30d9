/*
 * Wraps an AlertDialog that shows a custom payment layout with four selectable payment rows, each
 * with an indicator image, plus optional cancel and OK buttons. The constructor inflates the
 * layout and wires every row to one shared click listener. display() then attaches the caller's
 * button listeners and shows the dialog. Each row tap moves the "chosen" indicator image and
 * updates the public mPayMethod, which callers read, for example from inside their OK listener.
 */
package com.rallelia.app.artisan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.rallelia.app.artisan.R;

public class PPPayDialog {

    /**
     * Codes stored in mPayMethod; the ali_web row has no code of its own.
     */
    public final static int PAY_METHOD_ALI = 1;
    public final static int PAY_METHOD_WEIXIN = 2;
    public final static int PAY_METHOD_BANK = 3;

    /**
     * Starts as the Ali code so it matches mCurrentIndicator, which the constructor sets to the
     * Ali indicator.
     */
    public int mPayMethod = PAY_METHOD_ALI;

    private Context mContext = null;
    public Dialog mDialog = null;
    public Button cancelButton = null;
    public Button okButton = null;

    /**
     * Points at whichever indicator currently shows the chosen image, so selectPayMethod knows
     * which one to reset.
     */
    private ImageView mCurrentIndicator = null;
    private ImageView mIndicatorAli = null;
    private ImageView mIndicatorAliWeb = null;
    private ImageView mIndicatorWeixin = null;
    private ImageView mIndicatorBank = null;

    private View layout = null;

    public PPPayDialog(Context context){

        this.mContext = context;
        this.mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCanceledOnTouchOutside(true);

        // Inflated with a null parent because display() later hands the layout to the dialog
        // window.
        layout = LayoutInflater.from(mContext).inflate(R.layout.layout_view_pay, null);

        cancelButton = (Button) layout.findViewById(R.id.button_cancel);
        okButton = (Button) layout.findViewById(R.id.button_ok);

        mIndicatorAli = (ImageView)layout.findViewById(R.id.order_indicator_ali);
        mIndicatorAliWeb = (ImageView)layout.findViewById(R.id.order_indicator_ali_web);
        mIndicatorWeixin = (ImageView)layout.findViewById(R.id.order_indicator_weixin);
        mIndicatorBank = (ImageView)layout.findViewById(R.id.order_indicator_bank);

        mCurrentIndicator = mIndicatorAli;

        View payButton = layout.findViewById(R.id.order_pay_ali);
        payButton.setOnClickListener(onButtonClickListener);
        payButton = layout.findViewById(R.id.order_pay_ali_web);
        payButton.setOnClickListener(onButtonClickListener);
        payButton = layout.findViewById(R.id.order_pay_weixin);
        payButton.setOnClickListener(onButtonClickListener);
        payButton = layout.findViewById(R.id.order_pay_bank);
        payButton.setOnClickListener(onButtonClickListener);
    }

    public void dismiss(){
        mDialog.dismiss();
    }

    /**
     * A null listener hides its button with GONE. Nothing here sets the button visible again, so
     * it stays hidden on later display calls on the same instance.
     */
    @SuppressWarnings("deprecation")
	public void display(View.OnClickListener leftListener, View.OnClickListener rightListener){

        if(leftListener != null){
            cancelButton.setOnClickListener(leftListener);
        }else{
            cancelButton.setVisibility(View.GONE);
        }

        if(rightListener != null){
            okButton.setOnClickListener(rightListener);
        }else{
            okButton.setVisibility(View.GONE);
        }

        // setContentView comes after show() because an AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        mDialog.show();
        mDialog.setContentView(layout);

        // Copies the window's current attributes so that only gravity changes and everything else
        // is kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(mDialog.getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(lp);

    }

    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Only the four payment row ids reach selectPayMethod; any other id is ignored.
            switch (view.getId()) {
                case R.id.order_pay_ali:
                case R.id.order_pay_ali_web:
                case R.id.order_pay_weixin:
                case R.id.order_pay_bank:
                    selectPayMethod(view.getId());
                    break;
                default:
                    break;
            }
            
        }
    };
    
    /**
     * Example: tapping the weixin row sets the old indicator to the "no" image, makes
     * mIndicatorWeixin current with mPayMethod 2, then gives it the "choose" image. Tapping
     * ali_web moves the indicator but leaves mPayMethod as it was.
     */
    private void selectPayMethod(int rid) {
    	mCurrentIndicator.setImageResource(R.drawable.pay_icon_zhifu_no);
    	switch(rid){
    	case R.id.order_pay_ali:
    		mCurrentIndicator = mIndicatorAli;
    		mPayMethod = PAY_METHOD_ALI;
    		break;
    	case R.id.order_pay_ali_web:
    		mCurrentIndicator = mIndicatorAliWeb;
    		break;
    	case R.id.order_pay_weixin:
    		mCurrentIndicator = mIndicatorWeixin;
    		mPayMethod = PAY_METHOD_WEIXIN;
    		break;
    	case R.id.order_pay_bank:
    		mCurrentIndicator = mIndicatorBank;
    		mPayMethod = PAY_METHOD_BANK;
    		break;
		}
    	mCurrentIndicator.setImageResource(R.drawable.pay_icon_zhifu_choose);
    }

}
