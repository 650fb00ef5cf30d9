/*
 * A contract for a page indicator bound to a ViewPager: it gets page-change callbacks itself and
 * can forward them to another listener.
 */
package com.rallelia.app.artisan.ui;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
