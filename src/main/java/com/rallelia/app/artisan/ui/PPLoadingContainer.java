/*
 * Shows a spinning loading image inside a RelativeLayout. The ImageView and its Animation are
 * built the first time startLoading is called, using the view's own context, and then added to the
 * container.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.AnimationUtil;

public class PPLoadingContainer extends RelativeLayout{

    private ImageView mAnimationView = null;
    private Animation mAnimation = null;
    /**
     * Only the one-argument constructor sets this field, so it stays null when the view is
     * inflated from XML. That is why startLoading passes getContext() to initView instead of this
     * field.
     */
    private Context mContext = null;

    public PPLoadingContainer(Context context) {
        super(context);
        this.mContext = context;
    }

    public PPLoadingContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPLoadingContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The animation is built from the given context. The image and animation exist only after
     * this method runs.
     */
    private void initView(Context context) {
        mAnimationView = new ImageView(context);
        mAnimationView.setBackgroundResource(R.drawable.loading_img_big);
        mAnimation = AnimationUtil.createAnimation(context, R.anim.loading_rotate_anim);

        // MATCH_PARENT on both axes stretches the image's background over the whole container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mAnimationView, layoutParams);

    }

    /**
     * Runs initView on first use, since mAnimationView and mAnimation are assigned nowhere
     * else.
     */
    public void startLoading() {
        if (mAnimationView == null) {
            initView(getContext());
        }
        // Later calls restart the same Animation on the existing view. The null check above means
        // no second ImageView is ever added.
        mAnimationView.startAnimation(mAnimation);
    }

    public void stopLoading() {

    }

}
