package com.rallelia.app.artisan.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Replaces Robolectric's own TabSpec shadow, so the framework's TabSpec runs (see ShadowTabHost). */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
