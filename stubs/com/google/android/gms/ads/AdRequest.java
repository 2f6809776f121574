/*
 * Stand-in for the ad service's AdRequest: an ad service is not rebuilt here. Only the members
 * this app calls; a request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
