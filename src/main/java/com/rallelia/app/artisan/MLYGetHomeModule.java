/*
 * Loads home-screen module data for the current city, stores it in Common, then announces the
 * change. requestHomeModule posts the city code, plus user_id and token when a user is signed in.
 * A successful reply fills the four module beans and the order count, posts
 * MLYChangeIndexModuleEvent on the shared bus and reports to the FinishLoadListener.
 * setFinishLoadListener must be called before requestHomeModule, because both reply callbacks call
 * the listener without a null check.
 */
package com.rallelia.app.artisan;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.events.MLYChangeIndexModuleEvent;

import java.util.HashMap;

public class MLYGetHomeModule {

    private SharedPreferences mSharedPreferences;
    private FinishLoadListener mLoadListener;
    /**
     * Singleton held by getMlyGetHomeModule, which keeps the first SharedPreferences and Context
     * it receives and ignores the arguments of later calls.
     */
    private static MLYGetHomeModule mMlyGetHomeModule ;
    private Context mContext;

    public MLYGetHomeModule(){

    }

    public MLYGetHomeModule(SharedPreferences mSharedPreferences,Context mContext){
        this.mSharedPreferences = mSharedPreferences;
        this.mContext = mContext;
    }


    public static MLYGetHomeModule getMlyGetHomeModule(SharedPreferences mSharedPreferences,Context mContext){
        if(mMlyGetHomeModule == null){
            mMlyGetHomeModule = new MLYGetHomeModule(mSharedPreferences,mContext);
        }
        return  mMlyGetHomeModule;
    }

    public interface FinishLoadListener {
        void onSuccessed(boolean flag);
    }

    /**
     * The request uses this method's mContext argument, not the stored field, and requires
     * Common.gCurrentCity to be non-null.
     */
    public void requestHomeModule(Context mContext) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", Common.gCurrentCity.code);
        if (Common.gUser != null) {
            params.put("user_id", Common.gUser.user_id);
            params.put("token", Common.gUser.token);
        }
        HttpConnection.postData(HttpConnection.SERVER_URL
                        + HttpConnection.GET_HOME_MODULE, params, mContext,
                new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        if (result != null && "" != result) {
                            // If one of these keys is missing from the reply, null is passed to
                            // getHomeOrderStateBean for that module.
                            Common.gHaircutModule =  PPDataProvider.getHomeOrderStateBean((HashMap<String, Object>) ((HashMap<String, Object>) result)
                                    .get("6"));
                            Common.gNailModule =  PPDataProvider.getHomeOrderStateBean((HashMap<String, Object>) ((HashMap<String, Object>) result)
                                    .get("1"));
                            Common.gEyelashModule =  PPDataProvider.getHomeOrderStateBean((HashMap<String, Object>) ((HashMap<String, Object>) result)
                                    .get("3"));
                            Common.gMakeupModule =  PPDataProvider.getHomeOrderStateBean((HashMap<String, Object>) ((HashMap<String, Object>) result)
                                    .get("7"));

                            // gOrdercount keeps its previous value when "order_count" is absent;
                            // when present, the value must be an Integer or the cast throws.
                            if (((HashMap) result).containsKey("order_count")) {
                                Common.gOrdercount = (Integer) ((HashMap) result).get("order_count");
                            }

                            // The event is posted only after every Common field has been updated,
                            // so subscribers read the new modules.
                            MLYChangeIndexModuleEvent event = new MLYChangeIndexModuleEvent();
                            PPBusProvider.getInstance().post(event);

                            mLoadListener.onSuccessed(true);
                        }
                    }

                    @Override
                    public void onFail(String error, int error_code) {
                        // Failures report false, while a null or empty reply in onSucceed reports
                        // nothing and posts no event.
                        mLoadListener.onSuccessed(false);
                    }
                });
    }

    public void setFinishLoadListener(FinishLoadListener finishLoadListener) {
        mLoadListener = finishLoadListener;
    }


}
