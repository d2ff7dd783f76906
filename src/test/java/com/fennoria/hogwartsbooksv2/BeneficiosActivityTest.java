/*
 * Checks the benefits screen against the database fixture. It checks the fixed texts for a VIP
 * account reached from the profile card and the days left in the VIP room. It also checks that a
 * reader with no database record does not leave the progress dialog showing.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BeneficiosActivityTest extends TestSupport {

    /**
     * setup() runs the activity through create, start and resume. The idle call that follows gives
     * the database callbacks time to fill the text views before they are read.
     */
    private BeneficiosActivity open(Intent intent) {
        BeneficiosActivity activity = Robolectric.buildActivity(BeneficiosActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(BeneficiosActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void perfilOpensTheBenefitsOfAVipAccount() {
        signIn("elena@example.com");
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        idle();
        perfil.findViewById(R.id.cardViewBeneficios).performClick();
        // The profile card click only records the started intent, so that intent is what launches
        // the screen under test.
        BeneficiosActivity activity = open(shadowOf(perfil).getNextStartedActivity());
        assertEquals("Cuenta VIP Dúo", text(activity, R.id.txtBeneficioCuenta));
        assertEquals("Sin anuncios.", text(activity, R.id.txtBeneficioPublicidad));
        assertEquals("Cuenta verificada.", text(activity, R.id.txtBeneficiosVerificacion));
        assertEquals("Máx 2.", text(activity, R.id.txtBeneficioDispositivos));
        // The VIP fixture entered the room five days ago, so a 30-day stay leaves 30 − 5 = 25
        // days.
        assertEquals("25 días", text(activity, R.id.txtBeneficiosSalaVIP));
    }

    @Test
    public void vipDaysLeftCountFromTheRoomEntryThenExpire() {
        signIn("elena@example.com");
        // One day in milliseconds: 24 × 60 × 60 × 1000.
        long day = 86400000L;
        // salaVIP holds the entry time as a string of epoch milliseconds, hence the "" +
        // concatenation.
        FirebaseDatabase.getInstance().getReference("Lectores/uidVip/salaVIP")
                .setValue("" + (System.currentTimeMillis() - 30 * day));
        // An entry exactly 30 days old still counts as "0 días"; one more day (31) turns the label
        // to "expirado".
        assertEquals("0 días", text(open(new Intent()), R.id.txtBeneficiosSalaVIP));
        FirebaseDatabase.getInstance().getReference("Lectores/uidVip/salaVIP")
                .setValue("" + (System.currentTimeMillis() - 31 * day));
        assertEquals("expirado", text(open(new Intent()), R.id.txtBeneficiosSalaVIP));
    }

    @Test
    public void readerWithNoRecordIsNotLeftLoading() {
        signIn("luna@example.com");
        // With the free reader's whole record removed, the screen must still dismiss its loading
        // dialog.
        FirebaseDatabase.getInstance().getReference("Lectores/uidFree").removeValue();
        open(new Intent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
