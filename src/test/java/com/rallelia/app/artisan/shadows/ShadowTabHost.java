package com.rallelia.app.artisan.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Replaces Robolectric's own TabHost shadow, which keeps the tabs in a list of its own and never
 * shows their content, so the framework's TabHost runs: it builds the tab indicators, starts each
 * tab's activity through the LocalActivityManager and puts its window into the tab content.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
