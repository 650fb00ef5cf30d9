/*
 * Downloads filter and sort options from the server and stores them in Common's static lists for
 * the filter screens. getFilterInfo fetches product labels for the current city and clears the
 * category lists with ClearAllArrayList. It then seeds placeholder entries and uses Resolve to
 * copy each category's sub-lists through PPDataProvider.getFilterObject. getConfigInfo fetches
 * artisan grades, builds the artisan sort lists, then notifies the grading listener. Both need
 * Common.gCurrentCity to be set before the call, and both do nothing on failure, leaving the
 * previous list contents in place.
 */
package com.rallelia.app.artisan;

import android.content.Context;

import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYGetFilterInfo {

    private Context context;

    /**
     * Shared instance that getMLYGetFilterInfo creates on its first call; that call's Context is
     * kept and contexts passed later are ignored. The public constructor still allows separate
     * instances.
     */
    public static MLYGetFilterInfo filterInfo = null;

    public static MLYGetFilterInfo getMLYGetFilterInfo(Context mContext) {
        if (filterInfo == null)
            filterInfo = new MLYGetFilterInfo(mContext);
        return filterInfo;
    }

    public MLYGetFilterInfo(Context mContext) {
        this.context = mContext;
    }

    /**
     * Display labels for the sort options; each label's position decides the label_id it is paired
     * with, so reordering them changes which id goes with which label.
     */
    private final String[] product_items = new String[]{"默认排序",
            "销量优先", "价格由低到高", "价格由高到低"};

    private final String[] artisan_items = new String[]{"综合排序",
            "距离最近", "接单最多", "评价最高"};

    private final String[] artisan_meifa_items = new String[]{"综合排序", "接单最多", "评价最高"};


    /**
     * Callback that getConfigInfo fires after the grade and artisan sort lists are rebuilt; only
     * success is reported, always with true.
     */
    public interface OnGetArtisanGradingListListener {
        void onSuccess(boolean flag);
    }

    public void setOnGetArtisanGradingList(OnGetArtisanGradingListListener mListener) {
        this.mOnGetArtisanGradingList = mListener;
    }

    /**
     * Defaults to a no-op so getConfigInfo can call it even when no listener was set;
     * setOnGetArtisanGradingList replaces it, and passing null there would make that call throw
     * NullPointerException.
     */
    private OnGetArtisanGradingListListener mOnGetArtisanGradingList = new OnGetArtisanGradingListListener(){

        @Override
        public void onSuccess(boolean flag) {

        }
    };

    /**
     * Posts the current city code and, on a non-empty reply, rebuilds every category list from the
     * reply's "label" map, whose keys are the ProductType codes.
     */
    public void getFilterInfo(final Context mContext) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", Common.gCurrentCity.code);
        HttpConnection.postDataSyn(HttpConnection.SERVER_URL
                + HttpConnection.PRODUCT_LABEL_2_URL, params,
                mContext, new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        if (result != null && "" != result) {
                            HashMap<String, Object> HashMapData = (HashMap<String, Object>) result;
                            // Expects a "label" map in the reply; if it is absent, labels is null
                            // and the get calls below throw NullPointerException before any list
                            // is cleared.
                            HashMap<String,Object> labels = (HashMap<String, Object>) HashMapData.get("label");
                            Object filtersmeijia = labels.get(Common.ProductType_MEIJIA );
                            Object filtersmeizu = labels.get(Common.ProductType_MEIZU );
                            Object filtersmeijie = labels.get(Common.ProductType_MEIJIE);
                            Object filtershuli = labels.get(Common.ProductType_HULI);
                            Object filtersmeizhuang = labels.get(Common.ProductType_MEIZHUANG);
                            Object filtersmeifa = labels.get(Common.ProductType_MEIFA);
                            //初始化数据，清除无用的数据
                            ClearAllArrayList(false);

                            // Six of the lists get a placeholder entry whose label_id is the
                            // list's own name, added ahead of the Resolve calls; the tags, price
                            // and color lists get no placeholder.
                            MLYFilter filtet = new MLYFilter();
                            MLYFilter filtet1 = new MLYFilter();
                            MLYFilter filtet2 = new MLYFilter();
                            MLYFilter filtet3 = new MLYFilter();
                            MLYFilter filtet4 = new MLYFilter();
                            MLYFilter filtet5 = new MLYFilter();
                            filtet.label_id = "meijia_style";
                            filtet.label_name = "全部";
                            Common.meijia_style.add(filtet);
                            filtet1.label_name = "全部";
                            filtet1.label_id = "meijia_theme";
                            Common.meijia_theme.add(filtet1);
                            filtet2.label_name = "全部";
                            filtet2.label_id = "meifa_style";
                            Common.meifa_style.add(filtet2);
                            filtet3.label_name = "全部";
                            filtet3.label_id = "meifa_length";
                            Common.meifa_length.add(filtet3);
                            filtet4.label_name = "全部";
                            filtet4.label_id = "meizu_theme";
                            Common.meizu_theme.add(filtet4);
                            filtet5.label_name = "全部";
                            filtet5.label_id = "meizu_style";
                            Common.meizu_style.add(filtet5);

                            // A category missing from the reply leaves its lists cleared, holding
                            // only any placeholder seeded above.
                            if(filtersmeijia != null){
                                Resolve(filtersmeijia, "tags", Common.meijia_tags);

                                Resolve(filtersmeijia, "style", Common.meijia_style);

                                Resolve(filtersmeijia, "theme", Common.meijia_theme);

                                Resolve(filtersmeijia, "price", Common.meijia_price);

                                Resolve(filtersmeijia, "color", Common.meijia_color);
                            }
                            if(filtersmeizu != null){
                                Resolve(filtersmeizu, "style", Common.meizu_style);
                                Resolve(filtersmeizu, "theme", Common.meizu_theme);
                                Resolve(filtersmeizu, "color", Common.meizu_color);
                                Resolve(filtersmeizu, "price", Common.meizu_price);
                            }
                            if(filtersmeijie != null){
                                Resolve(filtersmeijie, "tags", Common.meijie_tags);
                            }
                            if(filtershuli != null){
                                Resolve(filtershuli, "price", Common.huli_price);
                            }
                            if(filtersmeifa != null){
                                Resolve(filtersmeifa, "tags", Common.meifa_tags);
                                Resolve(filtersmeifa, "style", Common.meifa_style);
                                Resolve(filtersmeifa, "theme", Common.meifa_theme);
                                Resolve(filtersmeifa, "price", Common.meifa_price);
                                Resolve(filtersmeifa, "length", Common.meifa_length);
                            }
                            if(filtersmeizhuang != null){
                                Resolve(filtersmeizhuang, "tags", Common.meizhuang_tags);
                            }
                            // 排序
                            if (Common.sequence.size() == 0) {
                                // The product sort list is built only while empty; ids come from i
                                // - 5, so the four options get "-4", "-3", "-2" and "-1".
                                for (int i = 1; i <= product_items.length; i++) {
                                    MLYFilter mlyFilter = new MLYFilter();
                                    mlyFilter.label_name = product_items[i - 1];
                                    mlyFilter.label_id = i - 5 + "";
                                    Common.sequence.add(mlyFilter);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String error, int error_code) {
                    }
                });
    }

    /**
     * Posts the current city code and, on a non-empty reply, rebuilds artisan_grading from the
     * "grade" array, builds the two artisan sort lists if they are empty, then calls the grading
     * listener; on failure the lists stay as they were and the listener is not called.
     */
    public void getConfigInfo(final Context mContext) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", Common.gCurrentCity.code);
        HttpConnection.postData(HttpConnection.SERVER_URL
                        + HttpConnection.GET_ARTISAN_SETTING_URL, params,
                mContext, new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        if (result != null && "" != result) {
                            // artisan_grading is cleared here rather than by
                            // ClearAllArrayList(false), so grades are replaced only when this
                            // reply arrives.
                            Common.artisan_grading.clear();
                            MLYFilter filtet = new MLYFilter();
                            filtet.label_id = "grading";
                            filtet.label_name = "全部";
                            Common.artisan_grading.add(filtet);
                            HashMap<String, Object> HashMapData = (HashMap<String, Object>) result;
                            ArrayList<HashMap<String, Object>> HashMapList = (ArrayList<HashMap<String, Object>>) HashMapData
                                    .get("grade");
                            for (int i = 0; i < HashMapList.size(); i++) {
                                MLYFilter pFilter = new MLYFilter();
                                pFilter.label_name = (String) (HashMapList
                                        .get(i).get("name"));
                                // Each grade's "id" must be an Integer in the reply map, or the
                                // cast throws ClassCastException; an id of 3 becomes label_id "3".
                                pFilter.label_id = String.valueOf(((Integer) (HashMapList
                                        .get(i).get("id"))).intValue());
                                Common.artisan_grading.add(pFilter);
                            }
                            // artisan_seq
                            if (Common.artisan_sequence.size() == 0) {
                                for (int i = 1; i <= artisan_items.length; i++) {
                                    MLYFilter mlyFilter = new MLYFilter();
                                    mlyFilter.label_name = artisan_items[i - 1];
                                    // Ids come from i - 9, so the four artisan options get "-8" to
                                    // "-5"; the meifa loop below uses the same offset, giving its
                                    // three options "-8", "-7" and "-6".
                                    mlyFilter.label_id = i - 9 + "";
                                    Common.artisan_sequence.add(mlyFilter);
                                }
                            }
                            // artisan_meifa_seq
                            if (Common.artisan_meifa_sequence.size() == 0) {
                                for (int i = 1; i <= artisan_meifa_items.length; i++) {
                                    MLYFilter mlyFilter = new MLYFilter();
                                    mlyFilter.label_name = artisan_meifa_items[i - 1];
                                    mlyFilter.label_id = i - 9 + "";
                                    Common.artisan_meifa_sequence.add(mlyFilter);
                                }
                            }

                            // This runs only after all three lists are rebuilt, so the listener
                            // sees complete data.
                            mOnGetArtisanGradingList.onSuccess(true);
                        }
                    }

                    @Override
                    public void onFail(String error, int error_code) {
                    }
                });
    }

    /**
     * Casts filters to a map, takes the sub-list stored under the key filter and passes it, with
     * the target list, to PPDataProvider.getFilterObject; a missing key passes a null list on, and
     * a non-map filters value throws ClassCastException.
     */
    public void Resolve(Object filters,String filter,ArrayList<MLYFilter> filterlist){
        ArrayList<HashMap<String,Object>> list = (ArrayList<HashMap<String, Object>>)
                ((HashMap<String, Object>) filters).get(filter);
        PPDataProvider.getFilterObject(list, filterlist);
    }

    /**
     * Clears every product-category filter list, and clears artisan_grading as well only when
     * isall is true.
     */
    public void ClearAllArrayList(boolean isall){
        Common.meijia_style.clear();
        Common.meijia_theme.clear();
        Common.meijia_tags.clear();
        Common.meijia_price.clear();
        Common.meijia_color.clear();

        Common.meizu_style.clear();
        Common.meizu_color.clear();
        Common.meizu_theme.clear();
        Common.meizu_price.clear();

        Common.meifa_style.clear();
        Common.meifa_tags.clear();
        Common.meifa_theme.clear();
        Common.meifa_length.clear();
        Common.meifa_price.clear();

        Common.meijie_tags.clear();
        Common.meizhuang_tags.clear();
        Common.huli_price.clear();

        if(isall){
            Common.artisan_grading.clear();
        }
    }
}
