/*
 * Shows a film page full-screen: the activity loads the URL from its launching intent into a
 * WebView with JavaScript and DOM storage on, then keeps the system bars hidden. The bars are
 * hidden in two places. Focus changes re-apply the immersive flags, and a visibility listener
 * re-applies them whenever the bars come back.
 */
package com.fennoria.hogwartsbooksv2;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;


/**
 * Plays the film whose URL PelisAdapter passes in the "url" extra, in a full-screen WebView.
 */
public class ViewPeliActivity extends AppCompatActivity {

    /**
     * Held in a field because both the visibility listener and onWindowFocusChanged re-apply the
     * flags to this same view.
     */
    private View decorView;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_peli);

        decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // SYSTEM_UI_FLAG_VISIBLE is 0, so this matches only when every hiding flag has
                // been cleared, such as after the user swipes the bars in.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                    decorView.setSystemUiVisibility(hideSystemBars());
                }
            }
        });

        webView = findViewById(R.id.webviewPeli);

        String url = getIntent().getExtras().getString("url");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps links followed inside this WebView instead of handing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags can be cleared while the window is unfocused, for example behind a dialog, so they
        // are applied again on regaining focus.
        if (hasFocus) {
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    // Flags for an immersive full-screen view with the system bars hidden.
    private int hideSystemBars(){
        // IMMERSIVE_STICKY makes bars swiped in only transient. The LAYOUT_ flags lay content out
        // as if the bars were hidden, so the page does not jump when they appear.
        return (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
