package com.norrifen.yhd;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric, as on a phone. Robolectric's default shadow keeps
 * the tabs in a list of its own and adds their indicators to the host, not to the TabWidget where
 * FragmentTabHost and MainTabActivity look for them. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The same for the tab specs, whose indicators the default shadow keeps to itself. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
