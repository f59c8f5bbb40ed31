/*
 * Stand-in for the ad service's banner view, which is not rebuilt here: an empty frame that a
 * layout can hold and that takes no room, as a banner with no ad loaded; loadAd shows nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
	}
}
