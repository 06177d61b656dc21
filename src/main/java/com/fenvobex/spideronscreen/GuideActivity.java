/*
 * Shows the guide screen and asks for a native express ad when the screen is created, and its back
 * button shows an interstitial before going back.
 */
package com.fenvobex.spideronscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.fenvobex.lizardinphone.funnyjoke.R;

public class GuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        // Back image button
        ((ImageButton) findViewById(R.id.ibtn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// showInterstitial does nothing unless an ad has loaded, so going back happens
				// either way.
				MainApplicaiton.showInterstitial();
                onBackPressed();
            }
        });

        // Create an ad request.
        AdRequest request = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        ((NativeExpressAdView) findViewById(R.id.adView)).loadAd(request);
    }
}
