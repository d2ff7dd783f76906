/*
 * Drives the password-recovery screen with one address per run and reads back the toast it shows.
 * The check covers the reset-link message for a known account and the two refusals: a malformed
 * address and an address with no account.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordActivityTest extends TestSupport {

    /**
     * A fresh activity is built for each call, so each address is checked without state from a
     * previous attempt.
     */
    private String recover(String email) {
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEt)).setText(email);
        activity.findViewById(R.id.recoverBtn).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void knownEmailGetsTheResetLink() {
        assertEquals("Hemos enviado un enlace a su correo electrónico para restablecer su contraseña",
                recover("luna@example.com"));
    }

    @Test
    public void invalidOrUnknownEmailIsRefused() {
        // "luna@" fails the format check, while a well-formed unknown address reaches the account
        // lookup; each gets its own message.
        assertEquals("Correo electrónico inválido...", recover("luna@"));
        assertEquals("No hay ninguna cuenta con ese correo.", recover("nadie@example.com"));
    }
}
