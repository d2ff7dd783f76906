/*
 * Tests the packages screen. PRO is bought with Galeones through a confirm dialog, and the VIP
 * card starts the payment screen with a payment link. On the Galeones tab, one card toasts that
 * the option is unavailable and another opens a dialog listing sellers with a link card. open
 * signs in, builds the activity and idles. buyPro clicks the PRO button, confirms with the
 * positive button and returns the latest toast text. The second test covers refusal when money is
 * short and the messages shown to PRO and VIP readers.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaquetesActivityTest extends TestSupport {

    private PaquetesActivity open(String email) {
        signIn(email);
        PaquetesActivity activity = Robolectric.buildActivity(PaquetesActivity.class).setup().get();
        idle();
        return activity;
    }

    // Buys PRO through the PRO tab and returns the toast shown.
    private String buyPro(PaquetesActivity activity) {
        // Toasts are reset first so that an earlier toast cannot pass for this purchase's result.
        ShadowToast.reset();
        activity.findViewById(R.id.btnBuyAccountPRO).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void packsBuyProOpenTheVipPaymentAndListGaleonesSellers() {
        // The balance is raised to 1600 before opening. The purchase leaves 100, so PRO costs 1600
        // - 100 = 1500.
        FirebaseDatabase.getInstance().getReference("Lectores/uidFree/money").setValue(1600);
        PaquetesActivity activity = open("luna@example.com");

        assertEquals("Tu cuenta ahora es PRO.", buyPro(activity));
        assertEquals("PRO", read("Lectores/uidFree/account"));
        assertEquals(100L, read("Lectores/uidFree/money"));
        assertEquals("Tienes una cuenta PRO 😊", ((TextView) activity.findViewById(R.id.showMessagePRO)).getText().toString());

        // Once the reader is PRO, the VIP card is shown, and its button starts the payment screen
        // with a fixed link in the "url" extra.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardViewBuyVIP).getVisibility());
        activity.findViewById(R.id.btnBuyAccountVIP).performClick();
        Intent pago = shadowOf(activity).getNextStartedActivity();
        assertEquals(PantallaPagoActivity.class.getName(), pago.getComponent().getClassName());
        assertEquals("https://www.paypal.me/usuarioejemplo", pago.getStringExtra("url"));

        ((ViewPager) activity.findViewById(R.id.viewPagerPaquetes)).setCurrentItem(2);
        idle();
        activity.findViewById(R.id.cardViewGaleonOne).performClick();
        assertEquals("Por el momento esta opción no está disponible.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.cardViewGaleonFour).performClick();
        idle();
        // getRootView climbs from a card known to be in the sellers dialog, so the sellers list
        // can be found in that same dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.cardViewBuyPaypal).getRootView();
        RecyclerView socios = dialog.findViewById(R.id.recyclerViewListSocios);
        // The list is measured with an exact height and laid out, so its rows are attached and
        // getChildCount reports both sellers.
        socios.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        socios.layout(0, 0, 1080, 1920);
        assertEquals(2, socios.getChildCount());
        assertEquals("Socio: Ana Torres", ((TextView) socios.getChildAt(0).findViewById(R.id.socio_name)).getText().toString());
        // The dialog's link card starts an intent whose data string is compared in full.
        dialog.findViewById(R.id.cardViewBuyPaypal).performClick();
        assertEquals("https://www.paypal.com/paypalme/tiendaejemplo/2.49",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void proIsRefusedWhenShortAndNotOfferedToProOrVip() {
        // The free reader holds 100, short of the 1500 that PRO costs, so the purchase is refused
        // and the balance stays at 100.
        assertEquals("Tus Galeones son insuficientes", buyPro(open("luna@example.com")));
        assertEquals(100L, read("Lectores/uidFree/money"));

        TextView message = open("marco@example.com").findViewById(R.id.showMessagePRO);
        assertEquals("Tienes una cuenta PRO 😊", message.getText().toString());
        // For a VIP reader the message changes, and the PRO card, found through the message's
        // parent, is hidden.
        message = open("elena@example.com").findViewById(R.id.showMessagePRO);
        assertEquals("Ya eres miembro VIP de nuestra aplicación 😊", message.getText().toString());
        assertEquals(View.GONE, ((View) message.getParent()).findViewById(R.id.cardViewBuyPRO).getVisibility());
    }
}
