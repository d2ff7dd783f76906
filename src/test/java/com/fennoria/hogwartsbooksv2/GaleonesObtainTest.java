/*
 * Follows the Galeones screen from the floating button on the container tab. It checks the
 * reader's name and balance, that the rewarded-ad card adds five Galeones both in the database and
 * on screen, and that the other-packs card opens PaquetesActivity.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GaleonesObtainTest extends TestSupport {

    @Test
    public void rewardedAdAddsFiveAndOtherPacksOpenPaquetes() {
        // The free fixture reader starts with 100 Galeones, which is what the first balance
        // assertion expects.
        MainActivity main = mainOnTab("luna@example.com", R.id.iconContainer);
        main.findViewById(R.id.fablibrosmoney).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GaleonesObtain.class.getName(), next.getComponent().getClassName());

        GaleonesObtain activity = Robolectric.buildActivity(GaleonesObtain.class, next).setup().get();
        idle();
        TextView points = activity.findViewById(R.id.myPoints);
        assertEquals("@lunaprado", ((TextView) activity.findViewById(R.id.txt_username)).getText().toString());
        assertEquals("100 GALEONES", points.getText().toString());

        // The reward is 5, so 100 + 5 = 105 must appear both in Lectores/uidFree/money and in the
        // label, showing the label follows the stored value.
        activity.findViewById(R.id.cardViewPoints).performClick();
        idle();
        assertEquals(105L, read("Lectores/uidFree/money"));
        assertEquals("105 GALEONES", points.getText().toString());

        activity.findViewById(R.id.cardViewOthersPaque).performClick();
        assertEquals(PaquetesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
