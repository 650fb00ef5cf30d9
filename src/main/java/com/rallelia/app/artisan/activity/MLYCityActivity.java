/*
 * Shows a city picker whose first three rows are fixed: a "located city" header, the city found by
 * location, and a "service cities" header, followed by the service cities loaded into
 * Common.gCitys. Tapping a row looks its name up in the loaded service list. A match becomes
 * Common.gCurrentCity, is saved through the application and closes the screen; otherwise a dialog
 * shows mErrorMessage. The location callback fills mCurrentCity and refreshes the list so the
 * located row updates. On back, the chosen city name is returned as the result, and a change event
 * is posted on the bus when the city code differs from the one held when the screen opened.
 */
package com.rallelia.app.artisan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPCity;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPChangeCityEvent;

import java.util.ArrayList;

// 城市选择
public class MLYCityActivity extends MLYBaseActivity {

    /**
     * Snapshot of the global city taken when the screen opens. onBackPressed compares against it
     * to decide whether to post PPChangeCityEvent, and posts nothing when it is null.
     */
    private PPCity mNowCity = null;

    /**
     * Row types used by the adapter: positions 0, 1 and 2 map to the first three types, and every
     * later position maps to ITEM_ID_CONTENT.
     */
    private static int ITEM_ID_LOCAL_HEADER = 0;
    private static int ITEM_ID_LOCAL_CONTENT = 1;
    private static int ITEM_ID_HEADER = 2; //"服务城市" 标题
    private static int ITEM_ID_CONTENT = 3;
    /**
     * City name reported by location. It stays null until the location callback fires, and while
     * it is null row 1 shows the "locating" text.
     */
    private String mCurrentCity = null;
    /**
     * Message for a tapped city that is not in the service list. checkCityInServices sets it to
     * null while that list is not loaded, so no dialog appears in that case.
     */
    private String mErrorMessage = "不在服务区";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_city);
        onAfterViews();
    }

    private void onAfterViews() {
        mNowCity = Common.gCurrentCity;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows return null from getItem and are disabled. The located row also
                // returns null until location arrives, so a tap on it does nothing until then.
                PPCity city = (PPCity) adapterView.getItemAtPosition(i);
                if (city != null) {
                    // The returned object comes from the service list, not the name-only PPCity
                    // built for the located row, so the saved city carries the code from the
                    // server list.
                    PPCity returnCity = checkCityInServices(city);
                    if (returnCity != null) {
                        Common.gCurrentCity = returnCity;
                        ((NailApplication) getApplication()).saveCity(Common.gCurrentCity);
                        // Redraws so the selected mark moves before onBackPressed reports the new
                        // city and closes the screen.
                        mAdapter.notifyDataSetChanged();
                        onBackPressed();
                    } else {
                        if (mErrorMessage != null)
                            Util.displayDialog("提示", mErrorMessage, MLYCityActivity.this);
                    }
                }
            }
        });
        // Both requests only refresh the adapter when they finish, so the order in which they
        // complete does not matter.
        InitLocation();
        requestData(0);
    }

    // 检查是是否是服务城市
    private PPCity checkCityInServices(PPCity cityObj) {
        // The service list is the adapter's item list, which requestData sets from Common.gCitys.
        ArrayList<PPCity> citys = ((PPCityAdapter) mAdapter).getServicesCity();

        // Cleared first so that, while the list is not loaded yet, null is returned with no
        // message and the click handler shows nothing.
        mErrorMessage = null;
        if (citys != null) {
            for (PPCity city : citys) {
                // The match is by exact name. A located name must equal a service entry's name
                // character for character to be accepted.
                if (city.name.equals(cityObj.name))
                    return city;
            }
            mErrorMessage = "不在服务区";
        }
        return null;
    }

    private void InitLocation() {
        ((NailApplication) getApplication()).setOnRequestLocationListener(new NailApplication.OnRequestLocationListener() {
            @Override
            public void onFinish(BDLocation POILocation) {
                // Only the city name is kept; getView and getItem rebuild the located row from it.
                mCurrentCity = POILocation.getCity();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetPoi(PoiInfo poiInfo) {
            }
        });

    }


    @Override
    protected void onDestroy() {
        ((NailApplication) getApplication()).setOnRequestLocationListener(null);
        super.onDestroy();

    }

    @Override
    protected PPBaseAdapter getAdapter() {
        // Called by the base class. checkCityInServices casts mAdapter back to PPCityAdapter and
        // relies on this type.
        return new PPCityAdapter(this);
    }

    @Override
    protected void requestData(int offset) {

        ((NailApplication) getApplication()).requestCitys(new NailApplication.OnRequestListener() {
            @Override
            public void onFinish(Object POILocation) {
                // The adapter keeps a reference to Common.gCitys itself, because setItems assigns
                // the list directly.
                mAdapter.setItems(Common.gCitys);
            }

            @Override
            public void onFail(Object baseResult, int requestCode) {
            }

            @Override
            public void onFinish(Object cityData, boolean hasMore) {

            }
        });
    }

    /**
     * Maps list positions to rows. Positions 0 to 2 are fixed rows, and position 3 onward maps to
     * mCitys index 0 onward.
     */
    public class PPCityAdapter extends PPBaseAdapter {

        private Context mContext = null;
        private LayoutInflater mInflater = null;

        private ArrayList<PPCity> mCitys = null;

        public PPCityAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
        }

        public ArrayList<PPCity> getServicesCity() {
            return  mCitys;
        }

        @Override
        public ArrayList getItems() {
            return mCitys;
        }

        @Override
        public void setItems(ArrayList items) {
            mCitys = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The three fixed rows exist even before cities load. For example, 5 cities give 8
            // rows, with positions 3 to 7 mapping to indices 0 to 4.
            return mCitys == null ? 3 : mCitys.size() + 3;
        }

        @Override
        public Object getItem(int i) {
            int itemType = getItemViewType(i);

            if (itemType == ITEM_ID_LOCAL_HEADER) {
                return null;
            } else if (itemType == ITEM_ID_LOCAL_CONTENT) {
                // Builds a fresh PPCity on each call with only the name set; its code is left
                // unset.
                if (mCurrentCity != null) {
                    PPCity city = new PPCity();
                    city.name = mCurrentCity;
                    return city;
                }
                return null;
            } else if (itemType == ITEM_ID_HEADER) {
                return null;
            } else {
                // Subtracts the three fixed rows.
                return mCitys.get(i - 3);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? ITEM_ID_LOCAL_HEADER : position == 1 ? ITEM_ID_LOCAL_CONTENT :
                    position == 2 ? ITEM_ID_HEADER : ITEM_ID_CONTENT;
        }

        @Override
        public boolean isEnabled(int position) {
            int type = getItemViewType(position);
            // Header rows cannot be clicked. The located row stays enabled even while location is
            // still pending.
            return type != ITEM_ID_LOCAL_HEADER && type != ITEM_ID_HEADER;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; the click handler uses getItemAtPosition instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // All row types share one layout, so any recycled view can be reused and is fully
            // restyled below.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.layout_listview_item_city, parent, false);

                holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title);
                holder.mSelectedImageView = (ImageView) convertView.findViewById(R.id.imageview_city_selected);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int itemType = getItemViewType(position);

            // Every branch sets the colour, background and title, and the selected flag starts
            // false, so a recycled row never keeps an earlier row's look.
            boolean selectedTagVisiable = false;
            int textColorRid;
            int bgDrawable;
            String title;

            if (itemType == ITEM_ID_LOCAL_HEADER) {
                textColorRid = R.color.theme_color;
                bgDrawable = R.drawable.listview_item_city_bg;
                title = "定位城市";
            } else if (itemType == ITEM_ID_LOCAL_CONTENT) {
                textColorRid = R.color.Black;
                bgDrawable = R.drawable.listview_item_city_selector;
                if (mCurrentCity == null) {
                    title = "正在城市定位...";
                } else {
                    title = mCurrentCity;
                    // The located row is marked by name, because its PPCity has no code.
                    if (Common.gCurrentCity != null && Common.gCurrentCity.name.equals(mCurrentCity)) {
                        selectedTagVisiable = true;
                    }
                }
            } else if (itemType == ITEM_ID_HEADER) {
                textColorRid = R.color.theme_color;
                bgDrawable = R.drawable.listview_item_city_bg;
                title = "已开通服务城市";
            } else {
                textColorRid = R.color.Black;
                bgDrawable = R.drawable.listview_item_city_selector;
                PPCity city = mCitys.get(position - 3);
                title = "";
                if (city != null) {
                    title = city.name;
                }
                // Service rows are marked by code and are also drawn in the theme colour.
                if (Common.gCurrentCity != null && Common.gCurrentCity.code.equals(city.code)) {
                    selectedTagVisiable = true;
                    textColorRid = R.color.theme_color;
                }
            }


            // Set on every bind because rows are recycled across types.
            convertView.setBackgroundDrawable(getResources().getDrawable(bgDrawable));

            holder.mSelectedImageView.setVisibility(selectedTagVisiable ? View.VISIBLE : View.GONE);
            holder.mTitleTextView.setTextColor(getResources().getColor(textColorRid));
            holder.mTitleTextView.setText(title);

            return convertView;
        }

    }

    /**
     * Caches the two child views of a row so getView skips findViewById on reuse.
     */
    class ViewHolder {

        ImageView mSelectedImageView;
        TextView mTitleTextView;

    }

    @Override
    public void onBackPressed() {
        Bundle conData = new Bundle();
        // Returns the current global city name under "city_name" whether or not it changed.
        conData.putString("city_name", Common.gCurrentCity.name);
        Intent intent = new Intent();
        intent.putExtras(conData);
        // When this activity is hosted inside a parent activity, the result goes to the parent.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        // Compares codes in a way that handles null: null on both sides counts as equal. The event
        // is posted only when the codes differ.
        if (mNowCity != null && !(mNowCity.code == null
                ? Common.gCurrentCity.code == null
                : mNowCity.code.equals(Common.gCurrentCity.code))) {
            PPBusProvider.getInstance().post(new PPChangeCityEvent());
        }

        finish();
        // Zero enter animation plus a zoom-out exit animation.
        overridePendingTransition(0, R.anim.zoom_out);
    }
}
