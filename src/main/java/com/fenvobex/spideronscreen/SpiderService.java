/*
 * A started service that puts a full-screen overlay holding a FieldSurfaceView over other apps.
 * onStartCommand copies the intent extras into fields, then sends a start or stop message to a
 * handler on its own HandlerThread, where a start shows the foreground notification and adds the
 * overlay and a stop runs cleanUp. onDestroy sends a stop and then quits the looper, in that
 * order. The notification opens MainActivity with removeAnimal set, which stops this service.
 */
package com.fenvobex.spideronscreen;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenvobex.lizardinphone.funnyjoke.R;

public class SpiderService extends Service {
    public static final String BUNDLE_DELAY_INDEX = "bundle.delay.index";
    public static final String BUNDLE_DELAY_TIME = "bundle.delay.time";
    public static final String BUNDLE_TRANSPARENT_ICON = "bundle.transparent.icon";
    public static final String BUNDLE_SPIDER_SIZE = "bundle.spider_size";
    public static final String BUNDLE_STOP_SERVICE = "bundle.stop_service";
    public static final String BUNDLE_SOUND_ENABLED = "snakeonscreen.sound";
    /**
     * Static, so at most one overlay exists across service instances. addOverlay and cleanUp both
     * check it.
     */
    private static RelativeLayout overlayView;
    /**
     * Set in addOverlay and looked up again in cleanUp.
     */
    FieldSurfaceView surfaceView;
    private Looper serviceLooper;
    private ServiceHandler handler;
    Notification notification = null;

    private boolean soundEnabled = false;
    /**
     * These values apply when no extras arrive, for example on a sticky restart, whose intent is
     * null.
     */
    private int delayIndex = 1;
    private int delayTime = 5;
    private boolean transparentIcon = false;
    private int spiderSize = 0;
    private boolean stopService = false;

    /**
     * Each key falls back to a default when absent. With a null intent the fields keep their
     * earlier values.
     */
    private void readArguments(Bundle params) {
        this.delayIndex = params.getInt(BUNDLE_DELAY_INDEX, 1);
        this.delayTime = params.getInt(BUNDLE_DELAY_TIME, 5);
        this.transparentIcon = params.getBoolean(BUNDLE_TRANSPARENT_ICON, false);
        this.spiderSize = params.getInt(BUNDLE_SPIDER_SIZE, 0);
        this.stopService = params.getBoolean(BUNDLE_STOP_SERVICE, false);
        // The default here is true, while the field starts as false.
        this.soundEnabled = params.getBoolean(BUNDLE_SOUND_ENABLED, true);
    }

    // show a foreground notification
	
    private void showForegroundNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(transparentIcon ? R.drawable.transparent_icon : getNotificationIcon())
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getResources().getString(R.string.notification_msg));

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("someactionbugfix");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // MainActivity.onCreate checks this extra to stop the service.
        notificationIntent.putExtra("removeAnimal", true);

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent gets
        // these extras instead of a new one being created.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);

        notification = builder.build();

        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        // Notification id 128, removed again by stopForeground(true) in cleanUp.
        startForeground(128, notification);
    }

    private int getNotificationIcon() {
        // Lollipop and newer use a separate notification icon, older versions the launcher icon.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.icon_notification : R.mipmap.ic_launcher;
    }

    // Method to launch an overlay to display the animal view on top of
    // everything
    // See also the cleanup method

    private synchronized void addOverlay() {
        // Another start message while the overlay exists adds nothing, although the notification
        // is still posted again.
        if (overlayView == null) {
            // FILL_PARENT makes the overlay full screen, and FLAG_NOT_FOCUSABLE keeps key input
            // going to the window behind.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            // follow the orientation of the activity behind the overlay
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;

            // get a layout inflater
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

            // inflate the spider layout
            overlayView = (RelativeLayout) layoutInflater.inflate(R.layout.activity_spider, null);
            surfaceView = (FieldSurfaceView) overlayView.findViewById(R.id.view_Scan);

            // These are set before addView, because surfaceCreated, which runs after the view is
            // attached, computes the start time from the delay.
            surfaceView.setDelay(delayIndex, delayTime);
            surfaceView.setSpiderSize(spiderSize);
            surfaceView.setSound(soundEnabled);

            // add the spider on the screen
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(overlayView, params);
        }
    }

    public synchronized void cleanUp() {
        DebugLog.log("Service: cleanUp() Do we need to clean? " + (overlayView != null));
        if (overlayView != null) {
            // Looked up from the static overlay, since the field is unset in a service instance
            // that did not add it.
            surfaceView = (FieldSurfaceView) overlayView.findViewById(R.id.view_Scan);
            DebugLog.log("Service: cleanUp() surfaceView == null " + (surfaceView == null));

            if (surfaceView != null) {
                // stopDrawing only clears the thread's running flag. The thread is joined in
                // surfaceDestroyed when the surface goes away.
                surfaceView.stopDrawing();
            }

            overlayView.removeAllViews();

            try {
                // remove the spider from the screen
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                windowManager.removeView(overlayView);

                DebugLog.log("Service: cleanUp() removed overlay view from screen");
            } catch (Exception e) {
                DebugLog.log("Service: cleanUp() error removing overlay view from screen:" + e.getMessage());
                // overlayView is cleared whether removal succeeds or fails, so a later start can
                // add a new overlay.
                overlayView = null;
            }

            overlayView = null;
        }

        // just in case, remove the notification
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through startService and
        // stopService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // the handler for our service
        HandlerThread handlerThread = new HandlerThread("ServiceStartArguments", android.os.Process.THREAD_PRIORITY_DEFAULT);
        // addOverlay and cleanUp run on this thread, one message at a time, in the order they are
        // sent.
        handlerThread.start();

        // get the HandlerThread's serviceLooper and use it for our serviceHandler
        serviceLooper = handlerThread.getLooper();
        handler = new ServiceHandler(this, serviceLooper);
    }

    @Override
    public void onDestroy() {
        DebugLog.log("Service: onDestroy()");
        // Cleanup is posted to the handler thread rather than run here. Its looper quits after it.
        handler.sendEmptyMessage(ServiceHandler.STOP_MSG);
        handler.post(new Runnable() {
            @Override
            public void run() {
                serviceLooper.quit();
            }
        });
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle arguments = intent.getExtras();

            if (arguments != null) {
                readArguments(arguments);
            }
        }

        DebugLog.log("Service: onStartCommand() stopService=" + stopService);
        if (stopService) { // stop the service (+ notification too)
            DebugLog.log("Service: onStartCommand() send stop message result=" + handler.sendEmptyMessage(ServiceHandler.STOP_MSG));
            // A stop request is not restarted by the system. A normal start returns START_STICKY,
            // so after a restart the overlay is added again with the default settings.
            return Service.START_NOT_STICKY;
        } else {
            // the overlay is created on the handler's thread,
            // the message arrives at the method handleMessage() of the handler
            DebugLog.log("Service: onStartCommand() send start message result=" + handler.sendEmptyMessage(ServiceHandler.START_EVENT_MSG));
            return Service.START_STICKY;
        }
    }

    private final class ServiceHandler extends Handler {
        /* Handles the start and stop messages sent from onStartCommand()
         * and onDestroy() on the thread of serviceLooper.
         */
        public static final int START_EVENT_MSG = 1;
        public static final int STOP_MSG = 0;
        final SpiderService service;

        public ServiceHandler(SpiderService service, Looper serviceLooper) {
            super(serviceLooper);
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            DebugLog.log("Service: handleMessage() msg=" + msg + " (" + (msg.what == START_EVENT_MSG ? "start job" : "stop service"));

            // The notification is posted before the overlay is added, and any message other than
            // START_EVENT_MSG runs cleanUp.
            if (msg.what == START_EVENT_MSG) { // start job
				service.showForegroundNotification();
                service.addOverlay();
            } else { // stop job
                service.cleanUp();
            }
        }
    }
}
