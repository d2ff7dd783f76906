/*
 * Checks the payment screen. It loads the URL passed as the "url" extra into its WebView, and
 * pressing back shows the cancel toast and finishes the activity.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fennoria.hogwartsbooksv2.Common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PantallaPagoActivityTest extends TestSupport {

    @Test
    public void loadsThePaymentPageAndBackCancels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PantallaPagoActivity.class)
                .putExtra("url", Common.NODO_URL_PAGO);
        PantallaPagoActivity activity = Robolectric.buildActivity(PantallaPagoActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webviewPago);
        assertEquals(Common.NODO_URL_PAGO, shadowOf(web).getLastLoadedUrl());
        // Back is pressed right after loading. The result is a cancel toast and finishing, with no
        // page navigation checked.
        activity.onBackPressed();
        assertEquals("Cancelaste el pago.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
