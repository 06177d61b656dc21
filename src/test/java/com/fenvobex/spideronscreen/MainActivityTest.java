/*
 * Robolectric tests of the main settings screen. Each test launches the app through the manifest's
 * launcher intent, then drives the controls with clicks or touch events. It checks the settings
 * saved through AppPrefs, the service Intent that Show sends, and whether the screen finishes. The
 * launch, show and interstitial helpers are static so GuideActivityTest and SpiderServiceTest can
 * reuse them. Work posted to the main looper, such as ad loads and the bubble closing, runs when a
 * test calls idle.
 */
package com.fenvobex.spideronscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.fenvobex.lizardinphone.funnyjoke.R;
import com.google.android.gms.ads.InterstitialAd;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.adw.library.widgets.discreteseekbar.indicator.IndicatorView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Launches the app as the host does: through the manifest's launcher intent. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher component is read from the manifest, so this fails if no launcher activity
        // is declared. startRestoresSavedSettings checks that it is MainActivity.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create and resume and makes the window visible, so the
        // views are laid out.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The interstitial that MainApplicaiton loaded when the host created it. */
    static InterstitialAd interstitial() throws Exception {
        Field field = MainApplicaiton.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        // get(null) works only for a static field. If the field is renamed, getDeclaredField fails
        // at run time with NoSuchFieldException.
        return (InterstitialAd) field.get(null);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs each task that falls due; idle(0)
        // runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Show, with the overlay permission granted. */
    static void show(Activity screen) {
        // With the permission granted, the click takes the start-service path rather than the
        // request tested in showWithoutOverlayPermissionAsksForIt.
        ShadowSettings.setCanDrawOverlays(true);
        screen.findViewById(R.id.tv_show_snake).performClick();
    }

    @Test
    public void startRestoresSavedSettings() throws Exception {
        // Saved before launch, so the screen must read them while starting. Delay 2 is the third
        // radio button, the custom time, by the order shown in
        // delayChoiceIsSavedShownAgainAndHandedOn.
        AppPrefs.setSound(app, false);
        AppPrefs.setDelay(app, 2);
        AppPrefs.setCustomDelay(app, 42);
        AppPrefs.setSpiderSize(app, 30);

        Activity screen = launch();

        assertTrue(screen instanceof MainActivity);
        assertFalse(((Switch) screen.findViewById(R.id.switch_sound)).isChecked());
        assertEquals(R.id.rb_custom_time, ((RadioGroup) screen.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        assertEquals("42", ((EditText) screen.findViewById(R.id.et_custom_time)).getText().toString());
        assertEquals(30, ((DiscreteSeekBar) screen.findViewById(R.id.sb_animalZoom)).getProgress());
        AnimalZoomPreview preview = (AnimalZoomPreview) screen.findViewById(R.id.iv_zoomPreview);
        // Size 30 gives 1.3 times the base scale; the drag test's 50 and 100 give 1.5 and 2, that
        // is 1 plus size over 100.
        assertEquals(preview.baseScale * 1.3f, preview.scale, 1e-4f);
        // A positive height shows that the preview was laid out.
        assertTrue(preview.getHeight() > 0);
    }

    @Test
    public void soundSwitchIsSavedShownAgainAndHandedOn() throws Exception {
        // Sound starts on, as showStartsTheServiceWithTheSavedSettingsAndCloses shows, so one
        // click turns it off.
        launch().findViewById(R.id.switch_sound).performClick();
        assertFalse(AppPrefs.isSound(app));

        Activity again = launch();
        assertFalse(((Switch) again.findViewById(R.id.switch_sound)).isChecked());
        show(again);
        // Because the default is true, a false result can only come from the extra itself.
        assertFalse(shadowOf(again).getNextStartedService().getBooleanExtra(SpiderService.BUNDLE_SOUND_ENABLED, true));
    }

    @Test
    public void delayChoiceIsSavedShownAgainAndHandedOn() throws Exception {
        Activity screen = launch();
        int[] buttons = {R.id.rb_immediately, R.id.rb_ten_seconds, R.id.rb_custom_time};
        // Each button saves its own index: immediately is 0, ten seconds is 1, custom is 2.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(buttons[i]).performClick();
            assertEquals(i, AppPrefs.getDelay(app));
        }
        screen.findViewById(R.id.rb_ten_seconds).performClick();

        Activity again = launch();
        assertEquals(R.id.rb_ten_seconds, ((RadioGroup) again.findViewById(R.id.radio_group)).getCheckedRadioButtonId());
        show(again);
        // A default of -1 shows that the extra is present.
        assertEquals(1, shadowOf(again).getNextStartedService().getIntExtra(SpiderService.BUNDLE_DELAY_INDEX, -1));
    }

    @Test
    public void validCustomSecondsAreSavedAndHandedOn() throws Exception {
        Activity screen = launch();
        screen.findViewById(R.id.rb_custom_time).performClick();
        ((EditText) screen.findViewById(R.id.et_custom_time)).setText(" 600 ");
        // The text is read when Show is clicked. Surrounding spaces are accepted, and 600 passes,
        // while 601 in the next test does not.
        show(screen);

        assertEquals(600, AppPrefs.getCustomDelay(app));
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(2, started.getIntExtra(SpiderService.BUNDLE_DELAY_INDEX, -1));
        // Index 2 is the custom choice, and its seconds are sent with it.
        assertEquals(600, started.getIntExtra(SpiderService.BUNDLE_DELAY_TIME, -1));
    }

    @Test
    public void thirdInvalidCustomSecondsInARowResetTo15() throws Exception {
        AppPrefs.setCustomDelay(app, 42);
        Activity screen = launch();
        screen.findViewById(R.id.rb_custom_time).performClick();
        EditText field = (EditText) screen.findViewById(R.id.et_custom_time);

        // Empty, non-numeric and over-limit text each count as invalid. Before each one the saved
        // 42 is unchanged, and afterwards no service has started and the screen stays open.
        for (String text : new String[] {"", "abc", "601"}) {
            assertEquals(42, AppPrefs.getCustomDelay(app));
            field.setText(text);
            show(screen);
            assertNull(shadowOf(screen).getNextStartedService());
            assertFalse(screen.isFinishing());
        }
        // After the third failure in a row, both the field and the saved value become 15.
        assertEquals("15", field.getText().toString());
        assertEquals(15, AppPrefs.getCustomDelay(app));

        // the count starts again after the reset
        field.setText("-1");
        // -1 is the first failure of a new run, so the field keeps it.
        show(screen);
        assertEquals("-1", field.getText().toString());
    }

    @Test
    public void showStartsTheServiceWithTheSavedSettingsAndCloses() throws Exception {
        // Only the size is set here; the other extras show the defaults: delay index 0, 15
        // seconds, no transparent icon and sound on.
        AppPrefs.setSpiderSize(app, 70);
        Activity screen = launch();
        show(screen);

        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(SpiderService.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra(SpiderService.BUNDLE_DELAY_INDEX, -1));
        assertEquals(15, started.getIntExtra(SpiderService.BUNDLE_DELAY_TIME, -1));
        assertFalse(started.getBooleanExtra(SpiderService.BUNDLE_TRANSPARENT_ICON, true));
        assertEquals(70, started.getIntExtra(SpiderService.BUNDLE_SPIDER_SIZE, -1));
        assertTrue(started.getBooleanExtra(SpiderService.BUNDLE_SOUND_ENABLED, false));
        // Show also records in shared preferences that start was pressed.
        assertTrue(app.getSharedPreferences("spiderinphone.shared.name", Context.MODE_PRIVATE)
                .getBoolean("spiderinphone.pressed_start", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showWithoutOverlayPermissionAsksForIt() throws Exception {
        Activity screen = launch();
        // Set after launch, so it is in force when Show is clicked.
        ShadowSettings.setCanDrawOverlays(false);
        screen.findViewById(R.id.tv_show_snake).performClick();

        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        assertEquals(777, asked.requestCode);
        // Without the permission, no service starts and the screen stays open.
        assertNull(shadowOf(screen).getNextStartedService());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void dragZoomsThePreviewShowsTheValueAndSavesOnRelease() throws Exception {
        Activity screen = launch();
        DiscreteSeekBar bar = (DiscreteSeekBar) screen.findViewById(R.id.sb_animalZoom);
        AnimalZoomPreview preview = (AnimalZoomPreview) screen.findViewById(R.id.iv_zoomPreview);
        // Touches go at the bar's vertical centre; the bar reads only x.
        float y = bar.getHeight() / 2f;

        // x 1 is near the left end, but touch down moves nothing; it only brings up the bubble.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
        // Half a second lets posted work run, so the popup is attached before the checks.
        idle(500);
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        // The Floater holds the indicator as its only child, added in the bar's constructor.
        IndicatorView indicator = (IndicatorView) ((ViewGroup) bubble.getContentView()).getChildAt(0);
        // An attached indicator means release will take the animated close path rather than an
        // immediate dismiss.
        assertNotNull(indicator.getWindowToken());

        // With equal left and right padding, half the width maps to exactly 50: (W/2 - pad - r) *
        // 100 / (W - 2 pad - 2r).
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, y, 0));
        assertEquals(50, bar.getProgress());
        assertEquals(preview.baseScale * 1.5f, preview.scale, 1e-4f);
        assertEquals("50", indicator.getValue().toString());
        // Twice the width is past the end, so the value clamps to 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, bar.getWidth() * 2, y, 0));
        assertEquals(preview.baseScale * 2f, preview.scale, 1e-4f);
        assertEquals("100", indicator.getValue().toString());
        // The saved size is still the default 0 during the drag, because it is written only on
        // release.
        assertEquals(0, AppPrefs.getSpiderSize(screen));

        bar.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, bar.getWidth() * 2, y, 0));
        assertEquals(100, AppPrefs.getSpiderSize(screen));
        idle(500);
        // Within the half second, the released bubble has closed and its popup has left the
        // screen.
        assertFalse(bubble.isShowing());
    }

    @Test
    public void backShowsTheLoadedInterstitialLoadsTheNextAndLeaves() throws Exception {
        Activity screen = launch();
        InterstitialAd ad = interstitial();
        // This is the interstitial loaded when the app was created.
        assertTrue(ad.isLoaded());

        screen.findViewById(R.id.ibtn_back).performClick();
        // Right after the click the ad is no longer loaded, because the click used it up.
        assertFalse(ad.isLoaded());
        assertTrue(screen.isFinishing());
        idle(0);
        // Running the posted work completes the next load.
        assertTrue(ad.isLoaded());
    }

    @Test
    public void backWithNoInterstitialLoadedJustLeaves() throws Exception {
        Activity screen = launch();
        InterstitialAd ad = interstitial();
        // Using the ad up here leaves nothing loaded when back is clicked.
        ad.show();
        idle(0);

        screen.findViewById(R.id.ibtn_back).performClick();
        assertTrue(screen.isFinishing());
        idle(0);
        // Still nothing loaded after idling, unlike the previous test, so back with no loaded ad
        // brings no new load.
        assertFalse(ad.isLoaded());
    }
}
