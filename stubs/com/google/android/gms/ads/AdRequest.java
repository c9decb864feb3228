/*
 * Stand-in for Google's mobile ads AdRequest and its Builder; the request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
