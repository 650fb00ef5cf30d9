/*
 * Shows the account tab: avatar, display name, points, VIP badge and balance, all read from the
 * global Common.gUser, plus buttons that open other screens. The display stays current through
 * several paths: afterViews fills it, PPBusProvider events repaint it on sign-in, sign-out and
 * user info reloads, a successful return from the user info editor refills it, and onResume
 * refreshes the balance and badge. fillcontent first shows the cached values and then calls
 * reloadUserPoint, which fetches user info and repaints from Common.gUser when the fetch succeeds.
 */
package com.rallelia.app.artisan.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPGetUserInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.PPBaseActivity;
import com.rallelia.app.artisan.activity.PPFeedbackActivity_;
import com.rallelia.app.artisan.activity.PPMyCollectionActivity_;
import com.rallelia.app.artisan.activity.mine.news.MLYMyNewsActivity;
import com.rallelia.app.artisan.activity.PPTabhostMainActivity_;
import com.rallelia.app.artisan.activity.balance.MLYBalanceActivity;
import com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivity;
import com.rallelia.app.artisan.activity.mine.user.PPUserInfoActivity_;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPReloadUserInfoEvent;
import com.rallelia.app.artisan.util.events.PPSigninEvent;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_my)
public class PPMyActivity extends PPBaseActivity {
    /**
     * These views are injected by AndroidAnnotations before afterViews runs, and are unset before
     * then.
     */
    @ViewById(R.id.user_logo) RoundImageView mUserLogo;
    @ViewById(R.id.user_name) TextView mUserName;
    @ViewById(R.id.user_score) TextView mUserScore;
    @ViewById(R.id.user_vip) ImageView mUserVip;
    @ViewById(R.id.account_amount) TextView mAmountView;

    @AfterViews void afterViews() {
        // Rounds the avatar with a 60dp radius.
        mUserLogo.setRectAdius(Util.dp2px(this, 60));
        fillcontent();
        // The activity registers on the bus only after the views are bound and filled, so event
        // handlers never touch views that are not yet set.
        PPBusProvider.getInstance().register(this);
    }
    
    @Override
    public void onDestroy() {
    	// Unregisters before teardown so the bus keeps no reference to this activity after it is
    	// destroyed.
    	PPBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Signed out, this shows the default avatar and an empty name, and clears the score and VIP
     * badge. The balance is not reset here. Signed in, an empty nickname falls back to the mobile
     * number, and a fresh copy of the user info is then requested.
     */
    private void fillcontent() {
        if(Common.gUser==null){
            mUserLogo.setImageResource(R.drawable.default_avatar);
            mUserName.setText("");
            mUserScore.setText("");
            mUserVip.setVisibility(View.GONE);
        }else{
        	ImageCacheUtil.getInstance().displayImage(mUserLogo, Common.gUser.avatar, 
        			ImageCacheUtil.getInstance().getDisplayConfig(
        					R.drawable.default_avatar,R.drawable.default_avatar,R.drawable.default_avatar));

        	userVip();
            // The nickname must be non-null here; an empty nickname falls back to the mobile
            // number.
            if(Common.gUser.nickname.equals("")){
              mUserName.setText(Common.gUser.mobile);
            }else{
              mUserName.setText(Common.gUser.nickname);
            }
            // A null amount leaves the balance text as it was.
            if(Common.gUser.amount != null){
                mAmountView.setText("¥" + Common.gUser.amount);
            }
            reloadUserPoint();
        }
    }
//积分刷新
    public void reloadUserPoint() {
    	// The handler repaints from Common.gUser and ignores its user argument, so it shows
    	// whatever the global holds when onSucceed runs. A failed fetch leaves the screen
    	// unchanged.
    	mApplication.getUserInfo(new PPGetUserInfo.GetUserInfoHandler() {
            @Override
            public void onSucceed(PPUser user) {
                if(Common.gUser.nickname.equals("")){
                    PPMyActivity.this.mUserName.setText(Common.gUser.mobile);
                  }else{
                    PPMyActivity.this.mUserName.setText(Common.gUser.nickname);
                  }
                // The score is set only here and by PPReloadUserInfoEvent; fillcontent only clears it.
                PPMyActivity.this.mUserScore.setText("积分："+Common.gUser.user_point);
                userVip();
                if(Common.gUser.amount != null){
                    PPMyActivity.this.mAmountView.setText("¥" + Common.gUser.amount);
                }
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
            }
        });
    }

    @Click(value={R.id.button_userinfo,R.id.button_setting,R.id.button_call_nail,R.id.button_my_orders,R.id.button_my_news,R.id.button_balance,R.id.button_my_coupon,R.id.button_pricetable,R.id.button_invite,R.id.button_feedback,R.id.button_my_collection})
    void onButtonClickListener(View view){
        switch (view.getId()) {
            case R.id.button_userinfo:
            	// Opened for a result, so that onActivityResult can refill the screen after the
            	// profile is edited.
            	showIntentForResult(PPUserInfoActivity_.class, Common.REQUEST_CODE_UPDATE_USERINFO);
                break;
            case R.id.button_setting:
                showSetting();
                break;
            case R.id.button_call_nail:
                callServices();
                break;
            case R.id.button_my_orders:
            	showIntent(MLYOrderGroupActivity.class);
            	break;
            case R.id.button_my_news:
            	showIntent(MLYMyNewsActivity.class);
            	break;
            case R.id.button_balance:
            	showIntent(MLYBalanceActivity.class);
            	break;
            case R.id.button_my_coupon:
            	showIntent(MLYMyCouponsActivity.class);
            	break;
            case R.id.button_pricetable:
            	showIntent(MLYPriceTableActity.class);
            	break;
            case R.id.button_invite:
            	showIntent(PPInviteActivity.class);
            	break;
            case R.id.button_feedback:
            	showIntent(PPFeedbackActivity_.class);
            	break;
            case R.id.button_my_collection:
            	showIntent(PPMyCollectionActivity_.class);
            	break;
            default:
                break;
        }
    }
//客服电话
    private void callServices(){
        // Asks for confirmation first. The positive button dismisses the dialog and then dials
        // Common.SERVICES_PHONE_NUMBER directly with ACTION_CALL.
        Util.displayDialog(
                null,
                "咨询投诉，美妆师应聘可拨打客服电话",this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try{
                            final String mobile = Common.SERVICES_PHONE_NUMBER;
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mobile));
                            startActivity(intent);
                        }catch (Exception ex){
                            Toast.makeText(getMySelf(), "电话服务不存在", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    private void showSetting(){
        showIntent(MLYSettingActivity.class);
    }

    /**
     * Bus callback for all events; the concrete type decides the action. Sign-out is forwarded to
     * the hosting tab activity and then repaints the signed-out state, and sign-in refills
     * everything.
     */
    public void onEvent(Object event) {
        if (event instanceof PPSignoutEvent) {
            //用户注销事件
            PPTabhostMainActivity_ parent = (PPTabhostMainActivity_) getParent();
            // The cast requires this screen to be hosted inside PPTabhostMainActivity_.
            parent.onEvent(event);
            fillcontent();
        } else if(event instanceof PPSigninEvent){
            //用户登录事件
            fillcontent();
        } else if(event instanceof PPReloadUserInfoEvent){
            //用户信息事件
            if(Common.gUser.nickname.equals("")){
                // A reload event repaints only the name and points, and it needs Common.gUser to
                // be set.
                mUserName.setText(Common.gUser.mobile);
              }else{
                mUserName.setText(Common.gUser.nickname);
              }
            mUserScore.setText("积分："+Common.gUser.user_point);
        }
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    protected void requestData(int offset) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the user info screen triggers a refill; any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == Common.REQUEST_CODE_UPDATE_USERINFO) {
            fillcontent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // signed-out state has no user to show
        if(Common.gUser == null)
            return;
        // Refreshes the balance and badge each time the screen is resumed, for example on
        // returning from the balance or coupon screens.
        if(Common.gUser.amount != null)
            mAmountView.setText("¥" + Common.gUser.amount);
        userVip();
    }
    
    //用户VIP 等级
    public void userVip(){
    	// The grade string is parsed as an int. A value of 0 hides the badge, and 1, 2 and 3 show
    	// the silver, gold and diamond images. Any other number, or a null grade, leaves the badge
    	// as it was, and a non-numeric grade throws NumberFormatException.
    	if(Common.gUser.grade != null)
    	switch(Integer.parseInt(Common.gUser.grade)){
    	case 0:
    	   mUserVip.setVisibility(View.GONE);
    	break;
    	case 1:
    	   mUserVip.setVisibility(View.VISIBLE);    		
    	   mUserVip.setImageResource(R.drawable.icon_user_vip_silvery_card);
    	break;
    	case 2:
    	   mUserVip.setVisibility(View.VISIBLE);   		
    	   mUserVip.setImageResource(R.drawable.icon_user_vip_gold_card);
    	break;
    	case 3:
    	   mUserVip.setVisibility(View.VISIBLE);   		
    	   mUserVip.setImageResource(R.drawable.icon_user_vip_diamond);    		
    	break;
    	}
    	
    }
}
