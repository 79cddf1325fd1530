/*
 * Checks that the theme plugin's set call stores colours a and b, a colour name and a dark flag in
 * the `PREFS` preferences. It also checks that set paints those two colours as the window's
 * gradient, sets the system bars' appearance and picks a splash style. The second test checks that
 * incomplete or unusable input is refused or leaves earlier state alone. `splashTheme` reads the
 * chosen style from Robolectric's fake splash screen.
 */
package com.allalin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboSplashScreen;

public class AllaLinThemePluginTest extends AppTest {

    /**
     * The cast works because Robolectric installs `RoboSplashScreen` as the activity's splash
     * screen.
     */
    static int splashTheme(MainActivity activity) {
        return ((RoboSplashScreen) activity.getSplashScreen()).getSplashScreenTheme();
    }

    @Test
    public void setRemembersPaintsTintsAndPicksTheSplash() {
        try (ActivityController<MainActivity> app = launch()) {
            MainActivity activity = app.get();
            String reply = call(activity, "AllaLinTheme", "set",
                    "{\"a\":\"#1a2b3c\",\"b\":\"#e0f0ff\",\"color\":\"green\",\"dark\":true}");
            // The reply is a script that calls back into `window.Capacitor.fromNative`.
            assertTrue(reply, reply.startsWith("window.Capacitor.fromNative(") && reply.contains("\"success\":true"));

            // The colour name is stored under the key "name", not "color".
            SharedPreferences prefs = activity.getSharedPreferences(AllaLinThemePlugin.PREFS, Context.MODE_PRIVATE);
            assertEquals("#1a2b3c", prefs.getString("a", null));
            assertEquals("#e0f0ff", prefs.getString("b", null));
            assertEquals("green", prefs.getString("name", null));
            assertTrue(prefs.getBoolean("dark", false));

            // The gradient keeps the order a, then b.
            assertArrayEquals(new int[] { Color.parseColor("#1a2b3c"), Color.parseColor("#e0f0ff") },
                    gradient(activity));
            Window window = activity.getWindow();
            // The bar appearance is read through `WindowCompat`, so the check holds whichever way
            // the plugin set it.
            WindowInsetsControllerCompat bars = WindowCompat.getInsetsController(window, window.getDecorView());
            assertFalse(bars.isAppearanceLightStatusBars());
            assertTrue(bars.isAppearanceLightNavigationBars());
            // Colour "green" with dark true maps to the Green Dark splash style.
            assertEquals(com.getcapacitor.android.R.style.Splash_Green_Dark, splashTheme(activity));
        }
    }

    @Test
    public void setLeavesWhatItCannotUseAsItWas() {
        try (ActivityController<MainActivity> app = launch()) {
            MainActivity activity = app.get();
            String reply = call(activity, "AllaLinTheme", "set", "{\"a\":\"#1a2b3c\"}");
            // Without b, the call fails with "colours missing".
            assertTrue(reply, reply.contains("\"success\":false") && reply.contains("colours missing"));
            // The refusal stores nothing, not even a.
            assertTrue(activity.getSharedPreferences(AllaLinThemePlugin.PREFS, Context.MODE_PRIVATE).getAll().isEmpty());

            // No splash style for this colour.
            call(activity, "AllaLinTheme", "set", "{\"a\":\"#1a2b3c\",\"b\":\"#e0f0ff\",\"color\":\"teal\"}");
            // Zero is the fake splash screen's value when no style has been chosen.
            assertEquals(0, splashTheme(activity));

            // A colour that does not parse.
            Drawable background = activity.getWindow().getDecorView().getBackground();
            call(activity, "AllaLinTheme", "set", "{\"a\":\"dusk\",\"b\":\"#e0f0ff\"}");
            // `assertSame` compares the object itself, so an unparseable a must leave the
            // background untouched rather than repaint it.
            assertSame(background, activity.getWindow().getDecorView().getBackground());
        }
    }
}
