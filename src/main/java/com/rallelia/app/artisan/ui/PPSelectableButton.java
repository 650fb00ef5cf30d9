/*
 * A horizontal-by-default LinearLayout holding an image and a title that switch between two looks
 * when toggled. setImageResID supplies the normal and selected image ids and the title.
 * toggleSelectedState flips the View's selected flag and swaps in the matching image and text
 * color.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;

public class PPSelectableButton extends LinearLayout {

    private Context mContext = null;
    private ImageView mImageView = null;
    private TextView mTextView = null;
    /**
     * Both ids are -1 until setImageResID is called, so a toggle before that passes -1 to
     * setImageResource.
     */
    private int mImage = -1;
    private int mSelectedImage = -1;
    private String mTitlt = null;

    public PPSelectableButton(Context context) {
        super(context);
        this.mContext = context;
        initControl();
    }

    public PPSelectableButton(Context context, AttributeSet attrs){
        super(context, attrs);
        this.mContext = context;
        initControl();
    }

    public PPSelectableButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.mContext = context;
        initControl();
    }

    private LinearLayout.LayoutParams getImageParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels (4 above, 8 below) and are not scaled by screen density.
        params.setMargins(0, 4, 0, 8);
        return params;
    }

    private LinearLayout.LayoutParams getTitleParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return params;
    }

    private void initControl() {
        mImageView = new ImageView(mContext);
        addView(mImageView, getImageParams());
        mTextView = new TextView(mContext);
        mTextView.setTextColor(mContext.getResources().getColor(R.color.cube_mints_999999));
        // A plain setTextSize value is read as scaled pixels, so this is 14sp.
        mTextView.setTextSize(14);
        addView(mTextView, getTitleParams());
    }

    public void toggleSelectedState() {
        // The flag is flipped first and then read back, so the branch below styles the new state:
        // selected gets mSelectedImage and the theme color.
        setSelected(!isSelected());
        if (isSelected()) {
            mImageView.setImageResource(mSelectedImage);
            mTextView.setTextColor(mContext.getResources().getColor(R.color.theme_color));
        } else {
            mImageView.setImageResource(mImage);
            mTextView.setTextColor(mContext.getResources().getColor(R.color.cube_mints_999999));
        }
    }

    public void setImageResID(int imageID, int selectedImageID, String title) {
        mImage = imageID;
        mSelectedImage = selectedImageID;
        mTitlt = title;
        // Always shows the normal image, whatever the current selected state, so calling this
        // after a toggle can leave the image and the text color out of step.
        mImageView.setImageResource(imageID);
        mTextView.setText(title);
    }

}
