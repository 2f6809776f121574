/*
 * Stand-in for the ad service's AdView: an ad service is not rebuilt here. An empty FrameLayout
 * (the real AdView is a ViewGroup), so with no ad it takes no room; loadAd loads nothing.
 */
package com.google.android.gms.ads;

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
