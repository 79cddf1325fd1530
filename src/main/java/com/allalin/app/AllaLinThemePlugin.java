package com.allalin.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * Live theme for the Android shell.
 *
 * Paints the accent gradient on the window behind the WebView, tints the
 * system bar icons to match and remembers the choice for the next start.
 */
@CapacitorPlugin(name = "AllaLinTheme")
public class AllaLinThemePlugin extends Plugin {

	static final String PREFS = "allalin_theme";

	@PluginMethod
	public void set(PluginCall call) {
		String gradientA = call.getString("a");
		String gradientB = call.getString("b");
		String colorName = call.getString("color", "blue");
		// A null from getBoolean counts as false.
		boolean dark = Boolean.TRUE.equals(call.getBoolean("dark", false));

		Activity activity = getActivity();
		if (gradientA == null || gradientB == null || activity == null) {
			call.reject("colours missing");
			return;
		}

		// Remember it so the next cold start paints before the WebView does.
		activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE)
				.edit()
				.putString("a", gradientA)
				.putString("b", gradientB)
				.putString("name", colorName)
				.putBoolean("dark", dark)
				.apply();

		// Window and splash changes are made on the UI thread. The call resolves before this runs.
		activity.runOnUiThread(() -> {
			// Repaint now and pick the splash style for later launches.
			paint(activity, gradientA, gradientB);
			nextSplash(activity, colorName, dark);
		});

		call.resolve();
	}

	/** Paint the remembered gradient as early as possible. */
	static void applySaved(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
		paint(activity, prefs.getString("a", "#a8c8ff"), prefs.getString("b", "#2e59c8"));
	}

	static void paint(Activity activity, String a, String b) {
		int colorA;
		int colorB;
		try {
			colorA = Color.parseColor(a);
			colorB = Color.parseColor(b);
		} catch (IllegalArgumentException e) {
			// An unparsable colour leaves the window as it was. set() has already stored it and
			// still resolves.
			return;
		}

		Window window = activity.getWindow();
		window.getDecorView().setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
				new int[] { colorA, colorB }));

		// Transparent system bars so the gradient shows behind them.
		window.setStatusBarColor(Color.TRANSPARENT);
		window.setNavigationBarColor(Color.TRANSPARENT);

		// Keep the system from laying a contrast scrim over the bars (API 29+).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			window.setNavigationBarContrastEnforced(false);
			window.setStatusBarContrastEnforced(false);
		}

		// Dark glyphs on pale gradients, judged by perceived brightness
		// (ITU BT.601 weights).
		WindowInsetsControllerCompat controller =
				WindowCompat.getInsetsController(window, window.getDecorView());
		// The gradient runs from top-left to bottom-right, so the status bar follows colorA and
		// the navigation bar follows colorB.
		controller.setAppearanceLightStatusBars(light(colorA));
		controller.setAppearanceLightNavigationBars(light(colorB));
	}

	/**
	 * Example: #a8c8ff gives 0.299*168 + 0.587*200 + 0.114*255 ≈ 196.7, which is above 160, so the
	 * glyphs are dark. #2e59c8 gives about 88.8, so they stay light.
	 */
	static boolean light(int color) {
		double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color)
				+ 0.114 * Color.blue(color);
		return luminance > 160;
	}

	/**
	 * Pick the splash style matching the colour and mode, named
	 * Splash_&lt;Colour&gt;_Dark or Splash_&lt;Colour&gt;_Light, for later launches.
	 * Does nothing below API 33 or when no such style exists.
	 */
	static void nextSplash(Activity activity, String colorName, boolean dark) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || colorName == null || colorName.isEmpty()) {
			return;
		}
		// Only the first letter is upper-cased. "blue" with dark gives Splash_Blue_Dark, but
		// "BLUE" gives Splash_BLUE_Dark, which has no style, so nothing changes.
		String name = "Splash_"
				+ Character.toUpperCase(colorName.charAt(0)) + colorName.substring(1)
				+ (dark ? "_Dark" : "_Light");
		int style = activity.getResources().getIdentifier(name, "style", activity.getPackageName());
		if (style == 0) {
			return;
		}
		activity.getSplashScreen().setSplashScreenTheme(style);
	}
}
