package com.allalin.app;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Register the app's own plugins before the bridge is created.
        registerPlugin(AllaLinThemePlugin.class);
        registerPlugin(AllaLinFilesPlugin.class);
        super.onCreate(savedInstanceState);

        // Paint the last-used accent gradient behind the WebView immediately.
        AllaLinThemePlugin.applySaved(this);

        // Back steps through the WebView's history. Only when the WebView has
        // nothing left to go back to is the app moved to the background.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // With no bridge or WebView yet, Back falls through to moving the task back.
                WebView webView = getBridge() != null ? getBridge().getWebView() : null;
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Moves the whole task back instead of finishing, so the activity and its
                    // WebView stay alive.
                    moveTaskToBack(true);
                }
            }
        });
    }
}
