/*
 * Checks that `MainActivity` registers both plugins at start and paints its gradient from saved
 * preferences. It also checks that the back button steps through WebView history before sending
 * the task to the background. The first test launches twice in one test, so preferences written
 * during the first launch are read by the second.
 */
package com.allalin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

public class MainActivityTest extends AppTest {

    @Test
    public void startRegistersPluginsAndPaintsTheSavedGradient() {
        try (ActivityController<MainActivity> first = launch()) {
            MainActivity activity = first.get();
            assertNotNull(activity.getBridge().getWebView());
            assertNotNull(activity.getBridge().getPlugin("AllaLinTheme"));
            assertNotNull(activity.getBridge().getPlugin("AllaLinFiles"));
            // With no saved colours, start-up paints this default pair.
            assertArrayEquals(new int[] { Color.parseColor("#a8c8ff"), Color.parseColor("#2e59c8") },
                    gradient(activity));
            // `commit` writes synchronously, so the colours are stored before the second launch
            // reads them.
            activity.getSharedPreferences(AllaLinThemePlugin.PREFS, Context.MODE_PRIVATE).edit()
                    .putString("a", "#102030").putString("b", "#405060").commit();
        }
        try (ActivityController<MainActivity> second = launch()) {
            assertArrayEquals(new int[] { Color.parseColor("#102030"), Color.parseColor("#405060") },
                    gradient(second.get()));
        }
    }

    @Test
    public void backStepsThroughHistoryThenMovesTheAppToTheBackground() {
        try (ActivityController<MainActivity> app = launch()) {
            MainActivity activity = app.get();
            ShadowWebView webView = shadowOf(activity.getBridge().getWebView());
            // Two history entries allow exactly one step back.
            webView.pushEntryToHistory("http://localhost/");
            webView.pushEntryToHistory("http://localhost/settings");

            // The first press has history to go back through.
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertEquals(1, webView.getGoBackInvocations());
            assertFalse(shadowOf(activity).isTaskMovedToBack());

            activity.getOnBackPressedDispatcher().onBackPressed();
            // The count stays at one because the WebView can no longer go back.
            assertEquals(1, webView.getGoBackInvocations());
            assertTrue(shadowOf(activity).isTaskMovedToBack());
            // The task moves to the background, but the activity is not finished.
            assertFalse(activity.isFinishing());
        }
    }
}
