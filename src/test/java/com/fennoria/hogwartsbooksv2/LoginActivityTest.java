/*
 * Drives the login form and checks where it leads. A valid sign-in starts MainActivity, whose
 * bottom navigation has five items. A bad address, an empty password or a wrong password each keep
 * the reader on the form with a specific toast. A reader who is already signed in is sent straight
 * on.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends TestSupport {

    /**
     * Returns the intent the login started, or null when the form stayed put, so callers can
     * assert on both outcomes.
     */
    private Intent signInWith(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.emailEt)).setText(email);
        ((EditText) activity.findViewById(R.id.passwordEt)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void signInOpensMainWithItsBottomNavigation() {
        Intent next = signInWith("luna@example.com", PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The login intent is used to build MainActivity, so the main screen is checked as reached
        // from sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigationView);
        assertEquals(5, navigation.getMenu().size());
    }

    @Test
    public void badEmailEmptyOrWrongPasswordStayWithAMessage() {
        // Each failure is checked by a null started intent plus its own toast, so the three cases
        // cannot be confused with one another.
        assertNull(signInWith("luna@", PASSWORD));
        assertEquals("Correo electrónico inválido...", ShadowToast.getTextOfLatestToast());
        assertNull(signInWith("luna@example.com", ""));
        assertEquals("Ingrese su contraseña...", ShadowToast.getTextOfLatestToast());
        assertNull(signInWith("luna@example.com", "otra"));
        assertEquals("La contraseña no coincide con la de esta cuenta.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readerAlreadySignedInSkipsTheForm() {
        // The redirect is asserted right after setup with no click on the form, so it must happen
        // while the activity is created.
        signIn("marco@example.com");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
