/*
 * Checks MainActivity through its bottom navigation. Free readers see the ad banner, and sign-in
 * stores the user id in SP_USER and the messaging token under Tokens. Pro and VIP readers get no
 * banner. Each tab has its own refusal when its Permisos flag is "false". Without a signed-in
 * reader the activity sends the user to login, and after destroy it no longer reacts to database
 * changes.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import com.fennoria.hogwartsbooksv2.Fragments.BlankFragment;
import com.fennoria.hogwartsbooksv2.Fragments.ContainerFragment;
import com.fennoria.hogwartsbooksv2.Fragments.PostsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends TestSupport {

    private MainActivity open(String email) {
        signIn(email);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * Selects a tab, lets the resulting work run, and returns the fragment then in the container;
     * tabs that start an activity leave it unchanged.
     */
    private Object tab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(id);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void freeReaderSeesAdsTabsAndIsRegistered() {
        MainActivity main = open("luna@example.com");
        // Posts is the fragment shown before any tab is chosen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PostsFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adViewOrden).getVisibility());
        assertTrue(tab(main, R.id.iconContainer) instanceof ContainerFragment);
        tab(main, R.id.iconAdd);
        // The add tab starts UploadImageActivity instead of swapping a fragment.
        assertEquals(UploadImageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("uidFree", main.getSharedPreferences("SP_USER", Context.MODE_PRIVATE)
                .getString("Current_USERID", null));
        // The token stored for the free reader must equal the one the instance-id service reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), read("Tokens/uidFree/token"));
    }

    @Test
    public void bannerHiddenForProAndVip() {
        assertEquals(View.GONE, open("marco@example.com").findViewById(R.id.adViewOrden).getVisibility());
        assertEquals(View.GONE, open("elena@example.com").findViewById(R.id.adViewOrden).getVisibility());
    }

    @Test
    public void tabsRefusedWhileTheirFlagIsNotTrue() {
        // All five flags are stored as the string "false", matching the "true" string the activity
        // keeps in its active field.
        for (String flag : new String[]{"active", "activePosts", "activeAdd", "activeUsers", "activeProfile"}) {
            FirebaseDatabase.getInstance().getReference("Permisos").child(flag).setValue("false");
        }
        MainActivity main = open("luna@example.com");
        // A disabled posts tab shows BlankFragment instead of PostsFragment.
        assertTrue(tab(main, R.id.iconPosts) instanceof BlankFragment);
        tab(main, R.id.iconContainer);
        assertEquals("Sección en mantenimiento, vuelve pronto.", ShadowToast.getTextOfLatestToast());
        tab(main, R.id.iconAdd);
        // The disabled add tab starts nothing and explains the pause with its own toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Para evitar la sobrecarga de nuestra base de datos, se deshabilitará está opción durante 3 horas.",
                ShadowToast.getTextOfLatestToast());
        String disabled = "Opción deshabilitada, espero la notificación del desarrollador.";
        tab(main, R.id.iconMembers);
        assertEquals(disabled, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts makes sure the next assertion sees a toast raised by the profile
        // tab, not the identical one left by the members tab.
        ShadowToast.reset();
        tab(main, R.id.iconProfile);
        assertEquals(disabled, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoReaderSignedInLoginOpensAndListenersStopAtDestroy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // With nobody signed in, MainActivity opens login and finishes itself.
        assertTrue(main.isFinishing());

        signIn("luna@example.com");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // After destroy, neither the account change nor the flag change may reach the activity.
        controller.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("Lectores/uidFree/account").setValue("PRO");
        FirebaseDatabase.getInstance().getReference("Permisos/active").setValue("false");
        idle();
        // The banner stays as it was for the free reader, and active keeps "true", proving the
        // account and permission listeners were removed.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.adViewOrden).getVisibility());
        assertEquals("true", controller.get().active);
    }
}
