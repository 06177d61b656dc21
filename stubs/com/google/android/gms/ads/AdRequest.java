// Stand-in for the ad service's AdRequest: asks for nothing outside this machine.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
