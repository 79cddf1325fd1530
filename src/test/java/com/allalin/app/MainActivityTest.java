package com.allalin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void installWebView() {
        // The device's WebView, which Capacitor checks at start.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    /** Starts the app as the launcher does. */
    static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static int[] gradient(MainActivity activity) {
        return ((GradientDrawable) activity.getWindow().getDecorView().getBackground()).getColors();
    }

    @Test
    public void startRegistersPluginsAndPaintsTheSavedGradient() {
        try (ActivityController<MainActivity> first = launch()) {
            MainActivity activity = first.get();
            assertNotNull(activity.getBridge().getWebView());
            assertNotNull(activity.getBridge().getPlugin("AllaLinTheme"));
            assertNotNull(activity.getBridge().getPlugin("AllaLinFiles"));
            assertArrayEquals(new int[] { Color.parseColor("#a8c8ff"), Color.parseColor("#2e59c8") },
                    gradient(activity));
            activity.getSharedPreferences(AllaLinThemePlugin.PREFS, Context.MODE_PRIVATE).edit()
                    .putString("a", "#102030").putString("b", "#405060").commit();
        }
        try (ActivityController<MainActivity> second = launch()) {
            assertArrayEquals(new int[] { Color.parseColor("#102030"), Color.parseColor("#405060") },
                    gradient(second.get()));
        }
    }
}
