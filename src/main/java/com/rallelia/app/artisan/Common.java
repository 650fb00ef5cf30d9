/*
 * Holds process-wide constants and mutable static state that the app's screens and loaders share.
 * This includes request, order-state, coupon and error codes, preference keys and product type
 * codes. It also holds the filter lists and home-module beans that MLYGetFilterInfo and
 * MLYGetHomeModule fill from server replies. Most fields are public and non-final, so any class
 * can read or reassign them at any time, and nothing here synchronizes access. The ProductType
 * codes double as the keys those loaders look up in server reply maps, which ties this class to
 * both reply formats.
 */
package com.rallelia.app.artisan;

import android.graphics.Bitmap;

import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.bean.MLYHomeModule;
import com.rallelia.app.artisan.bean.MLYShop;
import com.rallelia.app.artisan.bean.PPCity;
import com.rallelia.app.artisan.bean.PPUser;

import java.util.ArrayList;
import java.util.HashMap;

public class Common {

    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;

    /**
     * Values for gNetworkStatus, which starts at NETWORK_DISCONNECT, so code that reads it before
     * any status update sees the disconnected value.
     */
    public static final int NETWORK_OK = 0;
    public static final int NETWORK_DISCONNECT = 1;

    /**
     * These session globals start null and readers must null-check them; MLYGetHomeModule, for
     * example, tests gUser for null to decide whether to send credentials.
     */
    public static String gUid = null;
    public static String gChannel = null;
    public static int gNetworkStatus = NETWORK_DISCONNECT;

    public static int EDIT_TEXT_LEFT_ICON_SIZE = 40;

    // Preference key
    public static String PREFERENCE_KEY_USRR = "PREFERENCE_KEY_USRR";
    /**
     * Keys under which values are stored in SharedPreferences; changing one of these strings
     * leaves values saved under the old key unreachable.
     */
    public static String PREFERENCE_KEY_CITY = "PREFERENCE_KEY_CITY";
    public static String PREFERENCE_KEY_VERSION = "PREFERENCE_KEY_VERSION";
    public static String PREFERENCE_KEY_UID = "PREFERENCE_KEY_UID";
    public static String PREFERENCE_KEY_CHANNEL = "PREFERENCE_KEY_CHANNEL";
    public static String PREFERENCE_KEY_SHOW_SIGNUP_ONCE = "PREFERENCE_KEY_SHOW_SIGNUP_ONCE";

    public static String FROM_ORDER_PAY_ACTIVITY = "FROM_ORDER_PAY_ACTIVITY";
    public static String FROM_ORDER_GROUP = "FROM_ORDER_GROUP";
    public static String Banner = "get_banner";
    public static String Home = "get_home_list";
    public static String Pay = "get_pay_center";

    /**
     * Goods order states are not contiguous (0, 1, 10, 81), so compare against these constants
     * rather than treating them as a range or index.
     */
    public static final int GOODS_ORDER_STATE_UNPAID = 0;

    public static final int GOODS_ORDER_STATE_CONFIRM = 1;

    public static final int GOODS_ORDER_STATE_PAID = 10;

    public static final int GOODS_ORDER_STATE_CANCEL = 81;

    // for nail order state
    public static final int ORDER_STATE_SUMMIT = 0;
    /**
     * Values increase with each stage of a nail order, from 0 up to 70, followed by 80 and 81 for
     * cancellation; ORDER_STATE_CANCEL shares 81 with GOODS_ORDER_STATE_CANCEL.
     */
    public static final int ORDER_STATE_PAY_CONFIRM = 1;
    public static final int ORDER_STATE_RESERVE = 10;
    public static final int ORDER_STATE_NAIL_CONFIRM = 20;
    public static final int ORDER_STATE_NAIL_SETOFF = 30;
    public static final int ORDER_STATE_NAIL_ARRIVE = 40;
    public static final int ORDER_STATE_NAIL_WORKING = 50;
    public static final int ORDER_STATE_NAIL_FINISH = 60;
    public static final int ORDER_STATE_CONFIRM = 70;
    public static final int ORDER_STATE_PRE_CANCEL = 80;
    public static final int ORDER_STATE_CANCEL = 81;

    public static String SERVICES_PHONE_NUMBER = "400-000-0000";

    /**
     * Current-city data; MLYGetFilterInfo and MLYGetHomeModule both read gCurrentCity.code when
     * building requests, so it must be set before either request is made.
     */
    public static ArrayList<PPCity> gCitys = null;
    public static PPUser gUser = null;
    public static PPCity gCurrentCity = null;

    public static MLYFilter gFilter = null;

    public static Bitmap mBitmap = null;

    /**
     * Sort-option lists that MLYGetFilterInfo builds only while they are empty; ClearAllArrayList
     * does not touch them, so they keep their first contents for the life of the process.
     */
    public static ArrayList<MLYFilter> sequence = new ArrayList<MLYFilter>();

    public static ArrayList<MLYFilter> artisan_sequence = new ArrayList<MLYFilter>();

    public static ArrayList<MLYFilter> artisan_meifa_sequence = new ArrayList<MLYFilter>();

    /**
     * Per-category filter lists that MLYGetFilterInfo.getFilterInfo clears and refills on each
     * successful reply; the style, theme and length lists get their placeholder entry before the
     * server entries are added.
     */
    public static ArrayList<MLYFilter> meijia_style = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meijia_theme = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meijia_tags = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meijia_price = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meijia_color = new ArrayList<MLYFilter>();

    public static ArrayList<MLYFilter> meizu_style = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meizu_color = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meizu_theme = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meizu_price = new ArrayList<MLYFilter>();

    public static ArrayList<MLYFilter> meifa_style = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meifa_tags = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meifa_theme = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meifa_length = new ArrayList<MLYFilter>();
    public static ArrayList<MLYFilter> meifa_price = new ArrayList<MLYFilter>();

    public static ArrayList<MLYFilter> meijie_tags = new ArrayList<MLYFilter>();

    public static ArrayList<MLYFilter> meizhuang_tags = new ArrayList<MLYFilter>();

    public static ArrayList<MLYFilter> huli_price = new ArrayList<MLYFilter>();


    /**
     * Artisan grade filters rebuilt by getConfigInfo: a placeholder entry with label_id "grading"
     * comes first, followed by one entry per grade in the reply.
     */
    public static ArrayList<MLYFilter> artisan_grading = new ArrayList<MLYFilter>();

    public static HashMap<String, Object> gLabels = null;

    public static ArrayList<MLYShop> gCurrentCityShopList = null;
    public static ArrayList<MLYShop> gFilterCityShopList = null;

    /**
     * Filled by MLYGetHomeModule from reply keys "6", "1", "3" and "7", which equal
     * ProductType_MEIFA, ProductType_MEIJIA, ProductType_MEIJIE and ProductType_MEIZHUANG.
     */
    public static MLYHomeModule gHaircutModule = null;
    public static MLYHomeModule gNailModule = null;
    public static MLYHomeModule gMakeupModule = null;
    public static MLYHomeModule gEyelashModule = null;

    //订单数量
    public static int gOrdercount = 0;


    //服务标识
    public static int IS_SERVICE = 1;
    public static int IS_NOT_SERVICE = 0;


    //是否弹出啟動頁
    public static boolean GO_WELCOME = true;


    /**
     * Only REQUEST_CODE_SELECTED_ARTIST is final, so it is the only request code here that can
     * serve as a compile-time constant such as a switch case label.
     */
    public static int REQUEST_CODE_UPDATE_USERINFO = 1;
    public static int REQUEST_CODE_GET_ADDRESS = 2;
    public static int REQUEST_CODE_GET_MY_ADDRESS = 3;
    public static int REQUEST_CODE_GET_CONTRACT = 4;
    public static int REQUEST_CODE_UPDATE_LIST = 5;
    public static int REQUEST_CODE_UPDATE_GRID = 6;
    public static int REQUEST_CODE_REQUEST_SIGN_IN = 7;
    public static int REQUEST_CODE_UPDATE_ORDER_STATUS = 8;
    public static int REQUEST_CODE_GET_SCAN_RESULT = 9;
    public static final int REQUEST_CODE_SELECTED_ARTIST = 10;
    public static int REQUEST_LIBRARY_IMAGE = 11;
    public static int REQUEST_CODET_MY_COUPONS = 12;
    public static int REQUEST_CODET_PRODUCT = 14;
    public static int REQUEST_CODE_GET_HAIRCUT_ADDRESS = 13;
    public static int REQUEST_CODE_CITY = 13;
    public static int REQUEST_CODE_UPDATE_PAY = 16;
    public static int REQUEST_CODE_EDIT_CONTACT = 17;
    public static int REQUEST_CODE_IMAGE_CROP = 18;


    /**
     * Product type codes kept as strings; getFilterInfo uses them as keys into the reply's "label"
     * map, so they must match the server's category keys.
     */
    public static String ProductType_MEIJIA = "1";
    public static String ProductType_MEIZU = "2";
    public static String ProductType_MEIJIE = "3";
    public static String ProductType_TUOMAO = "4";
    public static String ProductType_HULI = "5";
    public static String ProductType_MEIFA = "6";
    public static String ProductType_MEIZHUANG = "7";


    public static int HOME_MODULE_STATE_STYLE_0 = 0;
    public static int HOME_MODULE_STATE_STYLE_1 = 1;
    public static int HOME_MODULE_STATE_STYLE_2 = 2;

    /**
     * TIMER_STATE_ERROR is -1, which keeps it apart from the non-negative state values 0 and 1.
     */
    public static int TIMER_STATE_ERROR = -1;
    public static int TIMER_STATE_0 = 0;
    public static int TIMER_STATE_1 = 1;

    public static int TIMER_TYPE_DESC = 100;
    public static int TIMER_TYPE_ASC = 200;

    public static long AUTO_SCROLL_INTERVAL = 2000;
    public static double AUTO_SCROLL_DURATION_FACTOR = 2.0;

    //从数据源 赋值的 临时数字。
    public static int HOME_LIST_ENTRANCE_TYPE = 0;
    public static int HOME_LIST_THEME_TYPE = 1;
    public static int HOME_LIST_PRODUCT_TYPE = 2;
    public static int HOME_LIST_ARTISAN_LIST = 3;

    /**
     * Additional-order types and coupon types are string codes ("1"–"2" and "0"–"5"), so they must
     * be compared with equals rather than ==.
     */
    public static String ADDITIONAL_ORDER_TYPE_ADD = "1";
    public static String ADDITIONAL_ORDER_TYPE_SUBTRACT = "2";

    public static String COUPON_TYPE_DEFAULT = "0";
    public static String COUPON_TYPE_1 = "1";
    public static String COUPON_TYPE_COMMENT = "2";
    public static String COUPON_TYPE_GIFT = "3";
    public static String COUPON_TYPE_DISCOUNT = "4";
    public static String COUPON_TYPE_QUOTA = "5";

    /**
     * Error codes 1 to 5 are small consecutive values, while ERROR_CODE_CANCEL_ORDER_NOTICE is
     * 10003, well clear of them.
     */
    public static int ERROR_CODE_PASSWORD_ERROR = 1;
    //不能支付
    public static int ERROR_CODE_CANNOT_PAY = 2;
    //无效优惠券
    public static int ERROR_CODE_ERROR_COUPON = 3;

    public static int ERROR_CODE_BALANCE_CHANGED = 4;

    public static int ERROR_CODE_ALREADY_PAID = 5;
    //确认取消订单对话框
    public static int ERROR_CODE_CANCEL_ORDER_NOTICE = 10003;

}
