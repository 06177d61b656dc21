/*
 * A Robolectric test of the help screen. It checks that the activity is declared and launches it
 * through its full lifecycle. It then checks that the ad view shows the text Ad, and that the back
 * button uses up the interstitial shared through MainActivityTest and finishes the screen.
 */
package com.fenvobex.spideronscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fenvobex.lizardinphone.funnyjoke.R;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Test
    public void helpScreenLoadsItsAdAndItsBackButtonShowsTheInterstitialAndLeaves() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, GuideActivity.class);
        // resolveActivity returns null when the manifest lacks the activity, while buildActivity
        // would still create it.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        Activity screen = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();

        assertEquals("Ad", ((TextView) screen.findViewById(R.id.adView)).getText().toString());
        InterstitialAd ad = MainActivityTest.interstitial();
        screen.findViewById(R.id.ibtn_back).performClick();
        // An interstitial that was loaded before the click no longer reports loaded after it.
        assertFalse(ad.isLoaded());
        assertTrue(screen.isFinishing());
    }
}
