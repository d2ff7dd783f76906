/*
 * Opens a payment page in a full-screen WebView, taking the page URL from the "url" extra and
 * enabling JavaScript, DOM storage and cookies. The system bars are hidden whenever the window
 * gains focus, and hidden again whenever they reappear. Pressing back shows a cancellation toast
 * and closes the screen with a zoom animation.
 */
package com.fennoria.hogwartsbooksv2;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.blogspot.atifsoftwares.animatoolib.Animatoo;

public class PantallaPagoActivity extends AppCompatActivity {

    private View decorView;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pantalla_pago);

        decorView = getWindow().getDecorView();
        // If the user swipes the bars into view, the visibility flags drop back to
        // SYSTEM_UI_FLAG_VISIBLE and this listener hides them again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Note that system bars will only be "visible" if none of the
                // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE){
                    decorView.setSystemUiVisibility(hideSystemBars());
                }
            }
        });

        webView = findViewById(R.id.webviewPago);

        String url = getIntent().getExtras().getString("url");

        // Cookies are accepted globally. From Lollipop on, third-party cookies need a separate
        // opt-in for each WebView, and earlier versions lack that method.
        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps the links and redirects of the page loading inside this
        // WebView rather than opening an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(PantallaPagoActivity.this, "Cancelaste el pago.", Toast.LENGTH_SHORT).show();
        finish();
        Animatoo.animateZoom(PantallaPagoActivity.this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again each time focus returns, since dialogs or a swipe of the
        // bars can clear them.
        if (hasFocus) {
            decorView.setSystemUiVisibility(hideSystemBars());
        }
    }

    // Flags for an immersive full-screen view with the system bars hidden.
    private int hideSystemBars(){
        return (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }


}
