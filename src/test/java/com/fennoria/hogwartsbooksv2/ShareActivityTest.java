/*
 * Checks the share screen and the game screen. The share test waits for Luna's username to load,
 * taps share, then unwraps the ACTION_CHOOSER intent to reach the ACTION_SEND intent and its text.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShareActivityTest extends TestSupport {

    @Test
    public void showsMyUsernameAndSharesIt() {
        signIn("luna@example.com");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        idle();
        assertEquals("@lunaprado", ((TextView) activity.findViewById(R.id.txt_username_share)).getText().toString());
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Búscame en la comunidad de lectores como @lunaprado", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void gameScreenSaysItIsNotAvailable() {
        GameContainerActivity game = Robolectric.buildActivity(GameContainerActivity.class).setup().get();
        // Relies on the game screen's content frame having a TextView as its first child.
        TextView text = (TextView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Por el momento esta opción no está disponible.", text.getText().toString());
    }
}
