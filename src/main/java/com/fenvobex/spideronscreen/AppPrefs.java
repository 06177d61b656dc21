/*
 * Stores and reads app settings in private SharedPreferences through static helpers, each of which
 * opens its file by name, so callers need only a Context. Most values live in the "spiderinphone"
 * file, but the sound flag uses a separate "snakeonscreen" file, so setSound and isSound must keep
 * using that same name. Each setter writes one key and calls commit; each getter supplies its own
 * default when the key is absent.
 */
package com.fenvobex.spideronscreen;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

	public static final void setDelay(Context context, int delay) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("spiderinphone.delay", delay);
		// commit writes synchronously before returning, and its success flag is ignored here, as
		// in every setter of this class.
		e.commit();
	}

	public static final void setSound(Context context, boolean isSound) {
		SharedPreferences prefs = context.getSharedPreferences(
				"snakeonscreen.shared.name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("snakeonscreen.sound", isSound);
		e.commit();
	}

	public static final boolean isSound(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"snakeonscreen.shared.name",
				Context.MODE_PRIVATE);
		// Sound counts as on until setSound has stored false.
		return prefs.getBoolean("snakeonscreen.sound", true);
	}

	public static final int getDelay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		// Returns 0 when no delay is stored; the custom delay is kept under a separate key with
		// its own default.
		return prefs.getInt("spiderinphone.delay", 0);
	}

	public static final void setCustomDelay(Context context, int delay) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("spiderinphone.delay.custom", delay);
		e.commit();
	}

	public static final void setPressedStart(Context context, boolean start) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("spiderinphone.pressed_start",
				start);
		e.commit();
	}

	public static final int getCustomDelay(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		// Defaults to 15 when no custom delay has been stored.
		return prefs.getInt(
				"spiderinphone.delay.custom", 15);
	}

	public static final void setSpiderSize(Context context, int size) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		// The key text differs from the method name, and getSpiderSize must read this exact key to
		// see the value.
		e.putInt("spiderinphone.snakesize", size);
		e.commit();
	}

	public static final void setRated(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		// Only true is ever written, so once it is set this class offers no way to clear the flag.
		e.putBoolean("spiderinphone.rated", true);
		e.commit();
	}

	public static final boolean isRated(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		return prefs.getBoolean(
				"spiderinphone.rated", false);
	}

	public static final long getRatedTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		// Returns 0 when no time is stored under this key.
		return prefs.getLong(
				"spiderinphone.rated.time", 0L);
	}

	public static final boolean isTransparentIcon(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		return prefs.getBoolean(
				"spiderinphone.transparent.icon",
				false);
	}

	public static final boolean isRunsAtLeastOnce(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		// Reads false until this key has been written as true.
		return prefs.getBoolean("spiderinphone.runs.at.least.once", false);
	}

	public static final int getSpiderSize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"spiderinphone.shared.name",
				Context.MODE_PRIVATE);
		// Returns 0 until setSpiderSize has stored a value.
		return prefs.getInt("spiderinphone.snakesize", 0);
	}

}
