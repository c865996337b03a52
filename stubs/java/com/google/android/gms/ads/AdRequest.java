// Stand-in for AdRequest of the Google Mobile Ads SDK (play-services-ads): a plain request
// object that carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
