/*
 * Shows two paged message lists, one per ViewPager page, each with pull-to-refresh and load-more;
 * the first is requested with type "0" and the second with type "1". Each list keeps its own item
 * list, offset, no-more flag and unread count. requestPersonData/requestSystemData post offset and
 * page size, append the reply, then call finishPersonLoading/finishSystemLoading, which set the
 * next offset from the adapter's item count and update the unread badge. Clicking a header
 * switches pages, and a page change slides an indicator line. Item clicks open a detail screen;
 * long clicks offer deletion, which reloads that list from offset 0, as does a PPNewsReadedEvent
 * from the bus.
 */
package com.rallelia.app.artisan.activity.mine.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPMessageAdapter;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPMessage;
import com.rallelia.app.artisan.ui.LoadMoreListView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPNewsReadedEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的消息
 */
public class MLYMyNewsActivity extends MLYBaseActivity {

    /**
     * Header views looked up by initView; afterViews and every listener use them, so initView must
     * run before afterViews.
     */
    RelativeLayout mButtonPerson;
    TextView mTextViewPersonal;
    RelativeLayout mButtonSystem;
    TextView mTextViewSystem;
    ViewPager mViewPager;
    ImageView mSingleLineImageView;
    TextView mTextViewPersonNumber;
    TextView mTextViewSystemNumber;

    private PtrClassicFrameLayout mPersonPullToRefresh = null;
    private PtrClassicFrameLayout mSystemPullToRefresh = null;
    /**
     * Half the screen width, set in afterViews; it is both the indicator line's width and the
     * basis of PageChangeListener's slide distance.
     */
    private int mButtonWidth = 0;
    /**
     * Added twice to the slide step in PageChangeListener; while it is 0 the step equals
     * mButtonWidth.
     */
    private int mPageOffset = 0;
    /**
     * Page currently selected: 0 is the personal list and 1 the system list. onEvent uses it to
     * pick which list to reload, and PageChangeListener uses it as the animation's start position.
     */
    private int mIndex = 0;
    private List<View> mViews = null;

    private LoadMoreListView mPersonListView = null;
    private PPMessageAdapter mPersonAdapter = null;
    /**
     * Rows loaded so far for the personal page. Item clicks index into it by list position, and it
     * is handed to the adapter after each reply.
     */
    private ArrayList<PPMessage> mPersonItemList = new ArrayList<>();
    /**
     * Set when a page comes back empty, so later load-more calls end without a request; cleared
     * only by a request at offset 0.
     */
    private boolean mPersonHasNoMore = false;
    /**
     * Offset sent with the next request. It is reset to 0 for reloads and set by
     * finishPersonLoading to the adapter's item count, e.g. 20 after two full pages of 10.
     */
    protected int mPersonOffset = 0;

    private LoadMoreListView mSystemListView = null;
    private PPMessageAdapter mSystemAdapter = null;
    private ArrayList<PPMessage> mSystemItemList = new ArrayList<>();
    private boolean mSystemHasNoMore = false;
    protected int mSystemOffset = 0;

    /**
     * Unread rows counted while pages arrive; reset when a request starts at offset 0, and written
     * to the badges by the finish methods.
     */
    private int mPersonUnRead = 0;
    private int mSystemUnRead = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView's findViewById calls, and initView must finish
        // before afterViews uses the fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_news);
        initView();
        afterViews();
    }

    private void initView() {
        mButtonPerson = (RelativeLayout) findViewById(R.id.button_personal_msg);
        mTextViewPersonal = (TextView) findViewById(R.id.textview_personal_msg);
        mButtonSystem = (RelativeLayout) findViewById(R.id.button_system_msg);
        mTextViewSystem = (TextView) findViewById(R.id.textview_system_msg);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mSingleLineImageView = (ImageView) findViewById(R.id.imageview_singleline);
        mTextViewPersonNumber = (TextView) findViewById(R.id.textview_person_number);
        mTextViewSystemNumber = (TextView) findViewById(R.id.textview_system_number);
    }

    private void afterViews() {
        // Sizes the indicator line to one header button, e.g. 540 px on a 1080 px wide screen, so
        // it covers exactly one of the two tabs.
        ViewGroup.LayoutParams params = mSingleLineImageView.getLayoutParams();
        mButtonWidth = Util.getScreenWidth(this) / 2;
        params.width = mButtonWidth;
        mSingleLineImageView.setLayoutParams(params);

        mViews = new ArrayList<View>();

        LayoutInflater inflater = getLayoutInflater();
        // The same layout is inflated once per page, so both pages have views with the same ids;
        // their lookups below must go through each container, not through the activity.
        RelativeLayout container1 = (RelativeLayout) inflater.inflate(R.layout.layout_pulltorefresh_and_loadmorelistview, null);
        RelativeLayout container2 = (RelativeLayout) inflater.inflate(R.layout.layout_pulltorefresh_and_loadmorelistview, null);

        mViews.add(container1);
        mViews.add(container2);

        mViewPager.setAdapter(new ViewPagerAdapter(mViews));
        mViewPager.setCurrentItem(0);
        // The listener computes its slide distance when it is constructed, so it has to be created
        // after mButtonWidth is set.
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        mButtonPerson.setOnClickListener(new TitleClickListener(0));
        mButtonSystem.setOnClickListener(new TitleClickListener(1));

        mPersonPullToRefresh = (PtrClassicFrameLayout) container1.findViewById(R.id.pulltorefresh_listview);
        mSystemPullToRefresh = (PtrClassicFrameLayout) container2.findViewById(R.id.pulltorefresh_listview);

        mPersonPullToRefresh.setInterceptEventWhileWorking(true);
        mPersonPullToRefresh.setLastUpdateTimeRelateObject(this);
        mPersonPullToRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down restarts from the top: the offset goes to 0, load-more is
                // re-enabled, and the offset-0 request clears the unread count, the no-more flag
                // and, on success, the old rows.
                mPersonOffset = 0;
                mPersonPullToRefresh.resetView();
                mPersonListView.setHasMore(true);
                requestPersonData(mPersonOffset);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list content can be pulled down, which the
                // default handler checks.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        mPersonListView = (LoadMoreListView) mPersonPullToRefresh.findViewById(R.id.loadmore_listview);
        mPersonAdapter = new PPMessageAdapter(this);
        mPersonListView.setAdapter(mPersonAdapter);
        mPersonListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mPersonListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once an empty page has been seen, load-more closes at once without asking the
                // server again.
                if (mPersonHasNoMore) {
                    mPersonListView.setHasMore(false);
                    mPersonListView.onLoadMoreComplete();
                } else {
                    requestPersonData(mPersonOffset);
                }
            }
        });

        mPersonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions at or past the end of the loaded rows are ignored.
                if (position < mPersonItemList.size()) {
                    PPMessage message = mPersonItemList.get(position);
                    if (message != null) {
                        showDetail(message);

                        // Only an unread row ("0") lowers the badge. The badge text is read back
                        // as a number, decremented, and hidden when it reaches 0, e.g. "1" becomes
                        // hidden with the text "0" so the next parse still gets a number.
                        if ("0".equals(message.is_read)) {
                            int unRead = Integer.valueOf(mTextViewPersonNumber.getText().toString());
                            unRead--;
                            if (unRead > 0) {
                                mTextViewPersonNumber.setText("" + unRead);
                            } else {
                                mTextViewPersonNumber.setVisibility(View.GONE);
                                mTextViewPersonNumber.setText("0");
                            }
                        }
                    }
                }
            }
        });

        mPersonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position < mPersonItemList.size()) {
                    final PPMessage message = mPersonItemList.get(position);
                    if (message != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getMySelf());
                        // The first choice (which == 0) deletes the message; the second only
                        // closes the dialog.
                        builder.setItems(new CharSequence[]{"删除消息", "取消"},
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (which == 0) {
                                            // Type 0 tells deleteMessage to reload the personal
                                            // list after the server confirms.
                                            deleteMessage(message, 0);
                                        }
                                    }
                                });
                        builder.show();
                    }
                }

                // Returning true consumes the long press, so the plain item click does not also
                // fire.
                return true;
            }
        });

        // The system page is wired the same way as the personal page, using its own fields and
        // type 1.
        mSystemPullToRefresh.setInterceptEventWhileWorking(true);
        mSystemPullToRefresh.setLastUpdateTimeRelateObject(this);
        mSystemPullToRefresh.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mSystemOffset = 0;
                mSystemPullToRefresh.resetView();
                mSystemListView.setHasMore(true);
                requestSystemData(mSystemOffset);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        mSystemListView = (LoadMoreListView) mSystemPullToRefresh.findViewById(R.id.loadmore_listview);
        mSystemAdapter = new PPMessageAdapter(this);
        mSystemListView.setAdapter(mSystemAdapter);
        mSystemListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mSystemListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mSystemHasNoMore) {
                    mSystemListView.setHasMore(false);
                    mSystemListView.onLoadMoreComplete();
                } else {
                    requestSystemData(mSystemOffset);
                }
            }
        });

        mSystemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position < mSystemItemList.size()) {
                    PPMessage message = mSystemItemList.get(position);
                    showDetail(message);

                    if ("0".equals(message.is_read)) {
                        int unRead = Integer.valueOf(mTextViewSystemNumber.getText().toString());
                        unRead--;
                        if (unRead > 0) {
                            mTextViewSystemNumber.setText("" + unRead);
                        } else {
                            mTextViewSystemNumber.setVisibility(View.GONE);
                            mTextViewSystemNumber.setText("0");
                        }
                    }
                }
            }
        });

        mSystemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position < mSystemItemList.size()) {
                    final PPMessage message = mSystemItemList.get(position);
                    if (message != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getMySelf());
                        builder.setItems(new CharSequence[]{"删除消息", "取消"},
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (which == 0) {
                                            deleteMessage(message, 1);
                                        }
                                    }
                                });
                        builder.show();
                    }
                }

                return true;
            }
        });

        // Registers for bus events, which arrive in onEvent; onDestroy unregisters the activity.
        PPBusProvider.getInstance().register(this);

        // After a 300 ms delay on the main thread, shows the loading dialog and requests the first
        // page of both lists. Each successful reply dismisses the dialog.
        ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
            @Override
            public void run() {
                mLoadingDialog.display(101);
                requestPersonData(0);
                requestSystemData(0);
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the activity is torn down so no event reaches the destroyed views.
        PPBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * On a PPNewsReadedEvent, only the list on the currently selected page (mIndex) is reloaded
     * from offset 0, which rebuilds its rows and unread badge.
     */
    public void onEvent(Object event) {
        if (event instanceof PPNewsReadedEvent) {
            if (mIndex == 0) {
                mPersonOffset = 0;
                mPersonPullToRefresh.resetView();
                requestPersonData(mPersonOffset);
            } else {
                mSystemOffset = 0;
                mSystemPullToRefresh.resetView();
                requestSystemData(mSystemOffset);
            }
        }
    }

    /**
     * Posts the message id with type "del". On success, type 0 reloads the personal list and any
     * other value reloads the system list from offset 0, so offsets and unread counts are
     * recomputed from the server. On failure nothing changes.
     */
    private void deleteMessage(final PPMessage message, final int type) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("msg_id", message.msg_id);
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        paramMap.put("type", "del");

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.HANDLE_MSG_URL, paramMap, MLYMyNewsActivity.this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                if (type == 0) {
                    mPersonOffset = 0;
                    mPersonPullToRefresh.resetView();
                    requestPersonData(mPersonOffset);
                } else {
                    mSystemOffset = 0;
                    mSystemPullToRefresh.resetView();
                    requestSystemData(mSystemOffset);
                }
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {

            }
        });
    }

    /**
     * Copies the message's string fields into a Bundle under fixed keys and opens
     * MLYNewsDetailActivity with it through showIntent.
     */
    private void showDetail(PPMessage message) {
        Bundle extra = new Bundle();

        extra.putString("title", message.title);
        extra.putString("content", message.content);
        extra.putString("msg_id", message.msg_id);
        extra.putString("msg_type", message.msg_type);
        extra.putString("is_read", message.is_read);
        extra.putString("created_ts", message.created_ts);
        extra.putString("read_ts", message.read_ts);
        extra.putString("param", message.param);

        showIntent(MLYNewsDetailActivity.class, extra);
    }

    /**
     * Must run after the adapter has received the new rows. While mPersonOffset is still the
     * offset of the finished request, 0 means a first-page load, so the pull-to-refresh header is
     * closed. The offset is then set to the adapter's item count.
     */
    protected void finishPersonLoading() {
        if (mPersonOffset == 0) {
            mPersonPullToRefresh.refreshComplete();
        }

        // The next offset is the number of rows the adapter holds, e.g. 10 after the first page
        // and 15 after a load-more that returned 5. A null list counts as 0.
        ArrayList list = mPersonAdapter.getItems();
        if (list != null) {
            mPersonOffset = mPersonAdapter.getItems().size();
        } else {
            mPersonOffset = 0;
        }
        mPersonListView.onLoadMoreComplete();

        // An empty list shows the no-results background, and any rows clear it.
        if (mPersonOffset == 0) {
            mPersonListView.setBackgroundResource(R.drawable.screen_no_results_bitmap);
        } else {
            mPersonListView.setBackgroundResource(0);
        }

        mTextViewPersonNumber.setText("" + mPersonUnRead);
        mTextViewPersonNumber.setVisibility(mPersonUnRead > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A request at offset 0 starts a fresh count, so the unread total and the no-more flag are
     * reset before the rows arrive.
     */
    private void requestPersonData(final int offset) {
        if (offset == 0) {
            mPersonUnRead = 0;
            mPersonHasNoMore = false;
        }

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", "0");
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        paramMap.put("offset", "" + offset);
        paramMap.put("size", "" + ONE_PAGE_SIZE);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.MSG_URL, paramMap, MLYMyNewsActivity.this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                if (result != null && "" != result) {
                    // The reply is read as a map whose "msg" entry holds one string map per
                    // message.
                    HashMap<String, Object> map = (HashMap<String, Object>) result;
                    ArrayList<HashMap<String, String>> values = (ArrayList<HashMap<String, String>>) map.get("msg");
                    // A reload from the top clears the old messages, even when the first page is
                    // empty.
                    if (offset == 0) {
                        mPersonItemList.clear();
                    }
                    // A non-empty page is converted row by row, appended, and its unread rows are
                    // added to the count. An empty page instead marks the list as finished. Both
                    // paths give the adapter the list and call finishPersonLoading.
                    if (values != null && values.size() > 0) {
                        for (HashMap<String, String> value : values) {
                            PPMessage item = PPDataProvider.getMessageObject(value);
                            mPersonItemList.add(item);
                            if ("0".equals(item.is_read)) {
                                mPersonUnRead++;
                            }
                        }

                        mPersonAdapter.setItems(mPersonItemList);
                        mPersonAdapter.notifyDataSetChanged();

                        finishPersonLoading();
                    } else {
                        // No more pages: load-more is skipped until a reload from offset 0 clears
                        // this flag.
                        mPersonHasNoMore = true;
                        mPersonAdapter.setItems(mPersonItemList);
                        mPersonAdapter.notifyDataSetChanged();
                        finishPersonLoading();
                    }
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                // In this branch the loading dialog is closed and only the pull-to-refresh view
                // is told there is no network.
                if (errorCode == 99) {
                    finishPersonLoading();
                    mLoadingDialog.dismiss();
                    mPersonPullToRefresh.setHasNetwork(false);
                } else {
                    finishPersonLoading();
                    mLoadingDialog.dismiss();
                    // For other errors, a toast is shown when rows are already on screen;
                    // otherwise the empty list shows the no-network state.
                    if (mPersonItemList.size() != 0) {
                        Util.displayToastShort(MLYMyNewsActivity.this, getString(R.string.network_error));
                    } else {
                        mPersonPullToRefresh.setHasNetwork(false);
                    }
                }
            }
        });
    }

    /**
     * Same bookkeeping as finishPersonLoading, applied to the system list's offset, background and
     * badge.
     */
    protected void finishSystemLoading() {
        if (mSystemOffset == 0) {
            mSystemPullToRefresh.refreshComplete();
        }

        ArrayList list = mSystemAdapter.getItems();
        if (list != null) {
            mSystemOffset = mSystemAdapter.getItems().size();
        } else {
            mSystemOffset = 0;
        }
        mSystemListView.onLoadMoreComplete();

        if (mSystemOffset == 0) {
            mSystemListView.setBackgroundResource(R.drawable.screen_no_results_bitmap);
        } else {
            mSystemListView.setBackgroundResource(0);
        }

        mTextViewSystemNumber.setText("" + mSystemUnRead);
        mTextViewSystemNumber.setVisibility(mSystemUnRead > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Same flow as requestPersonData, but asks for type "1" and fills the system list, counter and
     * flag.
     */
    private void requestSystemData(final int offset) {
        if (offset == 0) {
            mSystemUnRead = 0;
            mSystemHasNoMore = false;
        }

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", "1");
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        paramMap.put("offset", "" + offset);
        paramMap.put("size", "" + ONE_PAGE_SIZE);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.MSG_URL, paramMap, MLYMyNewsActivity.this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                if (result != null && "" != result) {
                    HashMap<String, Object> map = (HashMap<String, Object>) result;
                    ArrayList<HashMap<String, String>> values = (ArrayList<HashMap<String, String>>) map.get("msg");
                    // A reload from the top clears the earlier list, even when the reply is empty.
                    if (offset == 0) {
                        mSystemItemList.clear();
                    }
                    if (values != null && values.size() > 0) {
                        for (HashMap<String, String> value : values) {
                            PPMessage item = PPDataProvider.getMessageObject(value);
                            mSystemItemList.add(item);
                            if ("0".equals(item.is_read)) {
                                mSystemUnRead++;
                            }
                        }

                        mSystemAdapter.setItems(mSystemItemList);
                        mSystemAdapter.notifyDataSetChanged();

                        finishSystemLoading();
                    } else {
                        mSystemHasNoMore = true;
                        mSystemAdapter.setItems(mSystemItemList);
                        mSystemAdapter.notifyDataSetChanged();
                        finishSystemLoading();
                    }
                    mLoadingDialog.dismiss();
                }
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                // Error code 99 closes the load and marks the pull-to-refresh view as having no
                // network.
                if (errorCode == 99) {
                    finishSystemLoading();
                    mSystemPullToRefresh.setHasNetwork(false);
                } else {
                    finishSystemLoading();
                    mLoadingDialog.dismiss();
                    if (mSystemItemList.size() != 0) {
                        Util.displayToastShort(MLYMyNewsActivity.this, getString(R.string.network_error));
                    } else {
                        mSystemPullToRefresh.setHasNetwork(false);
                    }
                }
            }
        });
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Slide step per page index, computed once at construction from mPageOffset and
         * mButtonWidth, e.g. 0 * 2 + 540 = 540 px.
         */
        int distance = mPageOffset * 2 + mButtonWidth;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // The start position uses the old mIndex, so mIndex is updated only after the
            // animation is built. With step 540, going from page 0 to 1 slides x from 0 to 540,
            // and fill-after keeps the line there.
            Animation animation = new TranslateAnimation(distance * mIndex, distance * index, 0, 0);
            mIndex = index;
            animation.setFillAfter(true);
            animation.setDuration(300);
            mSingleLineImageView.startAnimation(animation);
            // The selected tab's label gets the gold color and the other label the normal color.
            if (index == 0) {
                mTextViewPersonal.setTextColor(getMySelf().getResources().getColor(R.color.nail_top_text_gold));
                mTextViewSystem.setTextColor(getMySelf().getResources().getColor(R.color.button_normal_color));
            } else {
                mTextViewPersonal.setTextColor(getMySelf().getResources().getColor(R.color.button_normal_color));
                mTextViewSystem.setTextColor(getMySelf().getResources().getColor(R.color.nail_top_text_gold));
            }
        }
    }

    /**
     * Serves the two prebuilt page views in order. instantiateItem adds the stored view and
     * returns that same view as the page key, so isViewFromObject compares by identity and
     * destroyItem removes the stored view; the pages are reused, never rebuilt.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<View> mListViews = null;

        public ViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Holds the page index a header button selects. Changing the page fires
     * PageChangeListener.onPageSelected, which moves the indicator and recolors the labels.
     */
    private class TitleClickListener implements View.OnClickListener {
        private int index = 0;

        public TitleClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

    /**
     * The base-class paging hooks return no adapter and make no request; both lists here are paged
     * by their own request methods.
     */
    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    protected void requestData(int offset) {

    }
}
