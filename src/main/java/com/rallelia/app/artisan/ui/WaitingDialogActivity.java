/*
 * A translucent activity that acts as a blocking "please wait" spinner. Static displayDialog
 * starts it and static closeDialog finishes it, and the two share the static mKillSelf flag and
 * mInstance reference. If closeDialog runs before the new activity's onCreate, the flag makes that
 * activity finish at once instead of showing.
 */
package com.rallelia.app.artisan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.rallelia.app.artisan.R;

public class WaitingDialogActivity extends Activity{
    

    /**
     * Set by closeDialog and cleared by displayDialog and onDestroy; it is static, so it is shared
     * across all instances.
     */
    protected static Boolean mKillSelf = false;
    protected static WaitingDialogActivity mInstance = null;

    private ImageView mImageLoading = null;
    private RotateAnimation mAnimation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (mKillSelf) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
            super.onCreate(savedInstanceState);
            // The theme and super.onCreate still run before finish(), which Activity requires.
            finish();
    
        }else {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.layout_activity_waiting_dialog);
            mKillSelf = false;
            // Stored so closeDialog can finish this exact instance.
            mInstance = this;

            mImageLoading = (ImageView) findViewById(R.id.image_loading);
            
            // Rotates 0 to 359 degrees around the image center, repeating forever with a linear
            // interpolator, which gives a steady spin.
            mAnimation = new  RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF , 0.5f );  
            mAnimation.setRepeatCount(Animation.INFINITE);  
            LinearInterpolator lin = new  LinearInterpolator();  
            mAnimation.setInterpolator(lin);
            
            mImageLoading.setAnimation(mAnimation);
            // One full turn takes 2000 ms.
            mAnimation.setDuration(2000);
        }
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy(); 
        // Reset so a later displayDialog starts from a clean state; it does not tell which
        // instance is being destroyed.
        mKillSelf = false;
        mInstance = null;
    }
    
    public static void displayDialog(Context context) {
        // Clears any earlier close request so the new activity shows instead of finishing at once.
        mKillSelf = false;
        Intent intent = new Intent(context, WaitingDialogActivity.class);
        context.startActivity(intent);
    }

    public static void closeDialog() {
        mKillSelf = true;
        if (mInstance != null) {
            mInstance.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
         // Returns false without calling super, so the Activity's own onKeyDown handling,
         // including for the back key, is skipped.
         return false;
    }
}
