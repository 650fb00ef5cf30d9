/*
 * Hosts two swipeable tabs, a WorksFragment and a ThemeFragment, in a ViewPager with two text
 * headers and a sliding underline. Tapping a header selects its page. Selecting a page, by tap or
 * by swipe, slides the underline and swaps the header colors. mIndex remembers which page the
 * underline sits under, so each animation starts from there.
 */
package com.rallelia.app.artisan.activity.discovery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.MyFragmentPagerAdapter;
import com.rallelia.app.artisan.fragment.discover.ThemeFragment;
import com.rallelia.app.artisan.fragment.discover.WorksFragment;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

/**
 * 发现页
 */
public class MLYDiscoverActivity extends FragmentActivity implements View.OnClickListener {

    private TextView text_one, text_two;
    private ImageView imageview_singleline;
    private ViewPager pager;

    private ArrayList<Fragment> fragmentList = new ArrayList<>();

    private WorksFragment worksFragment;

    private ThemeFragment themeFragment;

    /**
     * Set in init to half the screen width, which is one tab's width.
     */
    private int mButtonWidth = 0;// 移动条的宽度

    /**
     * Never changed from 0 here, so it adds nothing to the underline step.
     */
    private int mPageOffset = 0;// 页面偏移距离

    /**
     * Index of the page the underline currently sits under.
     */
    private int mIndex = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_discover);
        init();

    }

    private void init() {

        pager = (ViewPager) findViewById(R.id.pager);
        text_one = (TextView) findViewById(R.id.text_one);
        text_two = (TextView) findViewById(R.id.text_two);
        imageview_singleline = (ImageView) findViewById(R.id.imageview_singleline);

        text_one.setOnClickListener(this);
        text_two.setOnClickListener(this);

        ViewGroup.LayoutParams paramse = imageview_singleline.getLayoutParams();
        // Must be set before the PageChangeListener is created, because that listener reads it
        // once when constructed.
        mButtonWidth = Util.getScreenWidth(this) / 2;
        paramse.width = mButtonWidth;
        imageview_singleline.setLayoutParams(paramse);

        worksFragment = new WorksFragment();
        themeFragment = new ThemeFragment();

        fragmentList.add(worksFragment);
        fragmentList.add(themeFragment);

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragmentList);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new PageChangeListener());

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_one:
                pager.setCurrentItem(0);
                break;
            case R.id.text_two:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Computed once at construction: with mPageOffset 0 it equals mButtonWidth, so on a
         * 1080-pixel-wide screen each tab step is 540.
         */
        int offset = mPageOffset * 2 + mButtonWidth;

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int index) {
            // Moves the underline from the old tab's x to the new tab's x; going from page 0 to
            // page 1 on that screen animates from 0 to 540. mIndex is updated only afterwards,
            // because the start point needs the old value.
            Animation animation = new TranslateAnimation(offset * mIndex, offset
                    * index, 0, 0);
            mIndex = index;

            // Keeps the underline at its end position once the 300 ms animation finishes.
            animation.setFillAfter(true);
            animation.setDuration(300);
            imageview_singleline.startAnimation(animation);
            if (index == 0) {
                text_one.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
                text_two.setTextColor(getResources().getColor(R.color.cube_mints_666666));

            } else if (index == 1) {
                text_one.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                text_two.setTextColor(getResources().getColor(R.color.nail_top_text_gold));

            }
        }
    }

}
