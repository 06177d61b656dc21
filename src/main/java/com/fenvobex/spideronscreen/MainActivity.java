/*
 * A settings screen that saves each choice to AppPrefs as soon as it changes: the sound switch,
 * the delay radio buttons and the size seek bar, whose value is also shown live in an
 * AnimalZoomPreview. The start button goes through the overlay permission check on Android M and
 * newer, then through checkAndStart, which starts SpiderService with extras built from the saved
 * preferences and closes the screen. Opened with the extra removeAnimal, the screen stops
 * SpiderService first.
 */
package com.fenvobex.spideronscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvobex.lizardinphone.funnyjoke.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class MainActivity extends Activity {
    /**
     * The array index is the delay index stored in AppPrefs and sent to SpiderService: 0
     * immediately, 1 ten seconds, 2 custom seconds, so the order must match the delay types used
     * by FieldSurfaceView.
     */
    public static final int[] radioIds = {R.id.rb_immediately, R.id.rb_ten_seconds, R.id.rb_custom_time};
    EditText customTimeInput;
    /**
     * Counts consecutive invalid custom-time attempts, and is reset after a successful start or
     * after the third failure.
     */
    private int clickCount = 0;

    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        // When permission is already granted the start goes ahead at once, otherwise the system
        // page for granting this package overlay permission is opened with request code 777.
        if (Settings.canDrawOverlays(this)) {
            checkAndStart();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 777);
        }
    }

    private void startSpiderService() {
        int delay = AppPrefs.getDelay(this);

        // The typed value is checked only in custom mode and must lie in 0 to 600 seconds
        // inclusive, for example "45" is saved, while "700" and "abc" both end in the catch.
        if (delay == 2) {
            try {
                final String enteredSeconds = customTimeInput.getText().toString().trim();
                int t = Integer.parseInt(enteredSeconds);

                if (t < 0 || t > 10 * 60) {
                    // not in the 0 to 10 minutes interval
					throw new Exception();
                }

                AppPrefs.setCustomDelay(this, t);
            } catch (Exception e) {
                onInvalidCustomTime();
				// Returning here keeps the service from starting with an invalid time.
				return;
            }
        }

        clickCount = 0;

        Intent i = new Intent(this, SpiderService.class);
        i.putExtra(SpiderService.BUNDLE_DELAY_INDEX, delay);
        // The saved custom delay is sent in every mode, and only delay index 2 makes use of it.
        i.putExtra(SpiderService.BUNDLE_DELAY_TIME, AppPrefs.getCustomDelay(this));
        i.putExtra(SpiderService.BUNDLE_TRANSPARENT_ICON, AppPrefs.isTransparentIcon(this));
        i.putExtra(SpiderService.BUNDLE_SPIDER_SIZE, AppPrefs.getSpiderSize(this));
        i.putExtra(SpiderService.BUNDLE_SOUND_ENABLED, AppPrefs.isSound(this));

        startService(i);

        AppPrefs.setPressedStart(this, true);

        // Closing the settings screen leaves the overlay visible over whatever is behind.
        finish();
    }

	private void onInvalidCustomTime() {// after repeated invalid input, reset the custom time to 15 seconds
		// The first and second invalid attempts only count, and the third writes 15 to both the
		// field and the preferences and resets the count.
		clickCount++;

		if (clickCount > 2) {
			customTimeInput.setText("15");
			AppPrefs.setCustomDelay(this, 15);
			clickCount = 0;
		}
	}

    public void checkAndStart() {
        // Starts when the app has not run at least once, when it is rated, or when less than 5
        // minutes (300000 ms) have passed since the rated time, for example 2 minutes. Otherwise
        // the click does nothing.
        if (!AppPrefs.isRunsAtLeastOnce(this) || AppPrefs.isRated(this) || (System.currentTimeMillis() - AppPrefs.getRatedTime(this)) <= (1000l * 60 * 5)) {
            startSpiderService();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
		
        // remove all images if requested
        Bundle params = getIntent().getExtras();
        // The notification that SpiderService posts opens this screen with removeAnimal set to
        // true, so tapping it stops the service and its overlay.
        if (params != null && params.getBoolean("removeAnimal")) {
            stopService(new Intent(this, SpiderService.class));
        }

        // Back image button
        ((ImageButton) findViewById(R.id.ibtn_back)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						MainApplicaiton.showInterstitial();
                        onBackPressed();
                    }
                });

        // sound switch button
        Switch s_sound = (Switch) findViewById(R.id.switch_sound);
        s_sound.setChecked(AppPrefs.isSound(MainActivity.this));
        s_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setSound(MainActivity.this, isChecked);
            }
        });

        // Button: Show Spider
        ((TextView) findViewById(R.id.tv_show_snake)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On M and newer the interstitial is not shown on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestOverlayPermission();
                } else {
					MainApplicaiton.showInterstitial();
                    checkAndStart();
                }
            }
        });

        // Delay time settings
        customTimeInput = (EditText) findViewById(R.id.et_custom_time);
        customTimeInput.setText("" + AppPrefs.getCustomDelay(MainActivity.this));

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // The stored delay index is used directly as an array index.
        radioGroup.check(radioIds[AppPrefs.getDelay(MainActivity.this)]);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // If checkedId matches no entry, the stored index is radioIds.length.
                int delayIndex = radioIds.length;
                for (int i = 0; i < radioIds.length; i++) {
                    if (checkedId == radioIds[i]) {
                        delayIndex = i;
                        break;
                    }
                }
                AppPrefs.setDelay(MainActivity.this, delayIndex);
            }
        });

        // Spider scale settings
        final AnimalZoomPreview zoomPreview = (AnimalZoomPreview) findViewById(R.id.iv_zoomPreview);
        // Same mapping as FieldSurfaceView.setSpiderSize. For example, progress 50 gives 1.5.
        final float zoomFactor = 1f + AppPrefs.getSpiderSize(MainActivity.this) / 100f;
        // The preview shows the saved size before the seek bar is touched.
        zoomPreview.setZoom(zoomFactor);
        DiscreteSeekBar mAnimalZoomSeekBar = (DiscreteSeekBar) findViewById(R.id.sb_animalZoom);
        mAnimalZoomSeekBar.setProgress(AppPrefs.getSpiderSize(MainActivity.this));
        mAnimalZoomSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar ruler) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar ruler, int progress, boolean fromUser) {
                // The preview follows every change, but the size is saved only in
                // onStopTrackingTouch().
                float zoomFactor = 1f + ruler.getProgress() / 100f;
                zoomPreview.setZoom(zoomFactor);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar ruler) {
                // The size is saved once per drag, when the finger is lifted.
                int progress = ruler.getProgress();
                AppPrefs.setSpiderSize(MainActivity.this, progress);
            }
        });
    }
}
