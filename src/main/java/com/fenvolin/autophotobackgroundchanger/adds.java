/*
 * Holds the interstitial arming flag shared across screens and a helper that loads an interstitial
 * and shows it. A value of 1 lets the next StartActivity creation show an ad. StartActivity sets
 * it to 0 when it requests one and back to 1 on pause or back.
 */
package com.fenvolin.autophotobackgroundchanger;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class adds {

	private InterstitialAd interstitialAd;
	
	public static class Interstitial
	{
		public static int armed = 1;
		public static void setArmed(int armedValue) {
			armed = armedValue;
		}
	}
	/**
	 * Shows the interstitial as soon as it loads, without checking armed.
	 */
	public void showInterstitial(final Context ct)
	{
		// Each call replaces the previously held ad object.
		interstitialAd = new InterstitialAd(ct);
		interstitialAd.setAdUnitId(ct.getString(R.string.ent));
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new AdListener() {
		@Override
		public void onAdLoaded() {
		if (interstitialAd.isLoaded()) {
		interstitialAd.show();
		}
		}
		});
	}
}
