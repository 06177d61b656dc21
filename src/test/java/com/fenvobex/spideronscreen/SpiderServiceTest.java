/*
 * Robolectric tests of the overlay service. start launches the settings screen, clicks Show, feeds
 * the resulting Intent to a ServiceController and runs the service's start work on its looper
 * thread. The tests play the host's part around the overlay's FieldSurfaceView: they call
 * surfaceCreated and surfaceChanged themselves and draw frames on a bitmap canvas while moving the
 * system clock that the view reads. The checks cover the foreground notification, the single
 * full-screen overlay, the delay before the first frame, frame timing, sounds, scaling and
 * turning, and both ways of stopping. @After destroys any service still running so its windows and
 * threads do not reach the next test.
 */
package com.fenvobex.spideronscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvobex.lizardinphone.funnyjoke.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's classes are instrumented so that FieldSurfaceView's clock is the test's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenvobex.spideronscreen")
public class SpiderServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<SpiderService> controller;
    /**
     * Milliseconds since create was last called; draw moves the shadow clock by the difference.
     */
    private long clock;

    /** Starts the service with the Intent that Show sends for the saved settings. */
    private SpiderService start() throws Exception {
        Activity screen = MainActivityTest.launch();
        MainActivityTest.show(screen);
        controller = Robolectric.buildService(SpiderService.class, shadowOf(screen).getNextStartedService());
        // Uses flags 0 and start id 1; later starts in these tests use id 2.
        controller.create().startCommand(0, 1);
        // The start work runs on the looper thread named ServiceStartArguments, which is idled
        // here so the overlay and notification appear.
        idleServiceThread();
        return controller.get();
    }

    private static void idleServiceThread() {
        // Finds that thread by name among all loopers; if there is none, nothing runs.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("ServiceStartArguments".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> overlays = new ArrayList<>();
        for (View view : windows.getViews()) {
            // Only system-overlay windows count, so the launched activities' windows are left out.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private FieldSurfaceView surface() {
        // Only the first overlay is used; startPostsTheNotificationAndAddsOneFullScreenOverlay
        // checks that there is exactly one.
        return (FieldSurfaceView) overlays().get(0).findViewById(R.id.view_Scan);
    }

    /** Plays the host's part: the surface is created now, and the test's clock starts. */
    private void create(FieldSurfaceView view) {
        view.surfaceCreated(view.getHolder());
        // draw's millis are measured from this point.
        clock = 0;
    }

    /**
     * Moves the clock to millis after the surface was created, and draws a frame. Robolectric's
     * frames may move it a few ms further, so the checks keep 25 ms off the 50 ms frame edges.
     */
    private void draw(FieldSurfaceView view, long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis - clock));
        clock = millis;
        // The view must be resized first, because a bitmap of zero width or height cannot be
        // created.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void resize(FieldSurfaceView view, int width, int height) {
        // Lays the view out and reports the same size for the surface, as the host would.
        view.layout(0, 0, width, height);
        view.surfaceChanged(view.getHolder(), PixelFormat.TRANSLUCENT, width, height);
    }

    private static void assertMaps(FieldSurfaceView view, float x, float y, float toX, float toY) {
        float[] point = {x, y};
        // drawMatrix maps frame-bitmap coordinates to surface coordinates; a half-pixel tolerance
        // absorbs rounding.
        view.drawMatrix.mapPoints(point);
        assertEquals(toX, point[0], 0.5f);
        assertEquals(toY, point[1], 0.5f);
    }

    @After
    public void stop() {
        if (controller != null) {
            // Tests that destroy the service themselves set controller to null, so it is destroyed
            // only once.
            controller.destroy();
            idleServiceThread();
        }
    }

    @Test
    public void startPostsTheNotificationAndAddsOneFullScreenOverlay() throws Exception {
        AppPrefs.setDelay(app, 2);
        AppPrefs.setCustomDelay(app, 42);
        SpiderService service = start();

        ShadowService shadow = shadowOf(service);
        // The foreground id 128 and the notification's title, text and icon are all pinned.
        assertEquals(128, shadow.getLastForegroundNotificationId());
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.notification_msg), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon_notification, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens the settings screen with removeAnimal set;
        // openingFromTheNotificationStopsTheServiceAndRemovesTheOverlay relies on this.
        assertTrue(tap.getBooleanExtra("removeAnimal", false));

        assertEquals(1, overlays().size());
        ViewGroup.LayoutParams params = overlays().get(0).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        FieldSurfaceView view = surface();
        // The sound pool exists from the start, before any surface is created.
        assertNotNull(view.soundPool);

        // the custom delay: nothing until 42 s have passed
        create(view);
        resize(view, 320, 470);
        // 100 ms before the 42 s custom delay no frame exists; 25 ms after it the first frame has
        // been drawn.
        draw(view, 41900);
        assertNull(view.frame);
        draw(view, 42025);
        assertEquals(0, view.currentFrame);
        assertNotNull(view.frame);

        // a second start, here with the transparent icon, adds no second overlay
        controller.withIntent(new Intent(app, SpiderService.class).putExtra(SpiderService.BUNDLE_TRANSPARENT_ICON, true))
                .startCommand(0, 2);
        // The new start changes only the notification's icon.
        idleServiceThread();
        assertEquals(R.drawable.transparent_icon, shadow.getLastForegroundNotification().getSmallIcon().getResId());
        assertEquals(1, overlays().size());
    }

    @Test
    public void animationWaitsPlaysScaledTurnedAndMirroredFramesWithSounds() throws Exception {
        // Index 1 is the ten-second delay, and size 50 gives a factor of 1.5.
        AppPrefs.setDelay(app, 1);
        AppPrefs.setSpiderSize(app, 50);
        start();
        FieldSurfaceView view = surface();
        ShadowSoundPool sounds = shadowOf(view.soundPool);
        create(view);
        resize(view, 1080, 1920);

        draw(view, 9900);
        assertNull(view.frame);

        // portrait, large surface: lizard_0, 160 x 96, cover scale 1920 / 160 times 1.5, a quarter turn
        draw(view, 10025);
        assertEquals(0, view.currentFrame);
        assertEquals(160, view.frame.getWidth());
        // The two corners pin the transform. The cover scale is 1920 / 160 = 12, times 1.5 gives
        // 18. Frame x of 160 spans 2880 along surface y, and frame y of 96 spans 1728 leftwards.
        // Their midpoint (540, 960) is the centre of the 1080 x 1920 surface.
        assertMaps(view, 0, 0, 1404, -480);
        assertMaps(view, 160, 96, -324, 2400);

        // Frames advance every 50 ms, so 51 * 50 ms after the first frame it is frame 51, and no
        // sound has played yet.
        draw(view, 10025 + 51 * 50);
        assertEquals(51, view.currentFrame);
        assertFalse(sounds.wasResourcePlayed(R.raw.sound1) || sounds.wasResourcePlayed(R.raw.sound2));
        // Exactly one of the two sounds plays in each span ending at frames 52, 135 and 240;
        // clearing after each check starts the next span empty.
        for (int frame : new int[] {52, 135, 240}) {
            draw(view, 10025 + frame * 50);
            assertEquals(1, sounds.getResourcePlaybacks(R.raw.sound1).size() + sounds.getResourcePlaybacks(R.raw.sound2).size());
            sounds.clearPlayed();
        }

        // landscape 800 x 704 is still small: low_lizard_N; the second cycle is mirrored
        resize(view, 800, 704);
        draw(view, 10025 + 313 * 50);
        assertEquals(313, view.currentFrame);
        assertFalse(view.mirrored);
        // Frame 313 is the last one; the next frame wraps to 0 and turns mirroring on, so a cycle
        // is 314 frames.
        draw(view, 10025 + 314 * 50);
        assertEquals(0, view.currentFrame);
        assertTrue(view.mirrored);
        // The small set's frames are 80 px wide, half the large set's 160.
        assertEquals(80, view.frame.getWidth());
        // The mirrored origin lands at x 1280, right of the 800 px surface.
        assertMaps(view, 0, 0, 1280, -176);
    }

    @Test
    public void openingFromTheNotificationStopsTheServiceAndRemovesTheOverlay() throws Exception {
        SpiderService service = start();
        FieldSurfaceView view = surface();
        // Starting the surface starts the drawing thread, which must end along with the service.
        view.surfaceCreated(view.getHolder());
        List<Thread> drawing = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Collected now so the test can check later that each one has ended.
            if (thread instanceof FieldSurfaceView.DrawThread || "ServiceStartArguments".equals(thread.getName())) {
                drawing.add(thread);
            }
        }
        assertFalse(drawing.isEmpty());

        Intent tap = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        Activity screen = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The screen opened from the notification stops the service.
        assertEquals(SpiderService.class.getName(), shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        // the host destroys the stopped service
        controller.destroy();
        idleServiceThread();
        // The service is already destroyed, so @After skips it.
        controller = null;

        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
        for (Thread thread : drawing) {
            // Waits up to 5 s for each thread to end.
            thread.join(5000);
            assertFalse(thread.isAlive());
        }
    }

    @Test
    public void startWithStopServiceRemovesTheOverlayAndTheNotification() throws Exception {
        SpiderService service = start();
        assertEquals(1, overlays().size());

        // A start carrying the stop extra removes the overlay and ends the foreground state by
        // itself, without destroy.
        controller.withIntent(new Intent(app, SpiderService.class).putExtra(SpiderService.BUNDLE_STOP_SERVICE, true))
                .startCommand(0, 2);
        idleServiceThread();

        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
