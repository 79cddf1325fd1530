package com.allalin.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import com.getcapacitor.MessageHandler;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app as Android does and calls its plugins as the web layer does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs before each test, because launch needs a WebView package to be known.
     */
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
        // Fails if the launcher entry stops pointing at MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so the bridge and plugins
        // exist on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The colours of the gradient behind the WebView. */
    static int[] gradient(MainActivity activity) {
        // The cast fails if the background is anything but a gradient.
        return ((GradientDrawable) activity.getWindow().getDecorView().getBackground()).getColors();
    }

    /** Posts a call to the bridge, as the web layer does, and returns the script of its reply. */
    static String call(MainActivity activity, String pluginId, String methodName, String options) {
        // The callbackId is always 1, and options are inserted as raw JSON text, so callers must
        // pass valid JSON.
        ShadowWebView webView = shadowOf(activity.getBridge().getWebView());
        ((MessageHandler) webView.getJavascriptInterface("androidBridge")).postMessage("{\"callbackId\":\"1\",\"pluginId\":\""
                + pluginId + "\",\"methodName\":\"" + methodName + "\",\"options\":" + options + "}");
        // Plugins answer on a looper, so the reply only exists after idling.
        idle();
        return reply(activity);
    }

    /** The script of the bridge's last reply to the web layer. */
    static String reply(MainActivity activity) {
        // If a call sends no reply, this still returns the previous one, so callers check its
        // content.
        return shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript();
    }

    /** Runs what the plugins' looper and then the main looper have queued. */
    static void idle() {
        // Plugin loopers run first so that what they post to the main looper is run by the idle
        // below.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
