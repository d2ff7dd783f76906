/*
 * Covers the members tab. It checks the VIP-room list, the join dialog and the info button shown
 * only to non-VIP readers. It also checks the letter-filtered user list with its heading count and
 * row clicks, and the removal of expired VIP entries. The free-text search is polled until results
 * settle. The tests also check that only the chosen letter and the visible room keep following the
 * database.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MembersContainerFragmentTest extends TestSupport {

    /**
     * Reads a text view from a laid-out row; the row must already be bound or findViewByPosition
     * returns null.
     */
    private static String row(RecyclerView rv, int position, int id) {
        return ((TextView) rv.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void membersShowTheVipRoomAndTheUsersToOpen() {
        // The free reader sees the one VIP member and the info button. The button's dialog sends
        // the reader to PaquetesActivity.
        MainActivity main = mainOnTab("luna@example.com", R.id.iconMembers);
        RecyclerView vip = main.findViewById(R.id.rvUsersVIP);
        assertEquals(1, vip.getAdapter().getItemCount());
        assertEquals("@elenavidal", row(vip, 0, R.id.txtUserVIP));
        assertEquals(View.VISIBLE, main.findViewById(R.id.showInfoVIP).getVisibility());
        main.findViewById(R.id.showInfoVIP).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnMemberVIP).performClick();
        assertEquals(PaquetesActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));

        ((ViewPager) main.findViewById(R.id.viewPagerMembers)).setCurrentItem(1);
        idle();
        ((Spinner) main.findViewById(R.id.sp_letters)).setSelection(12); // "m"
        idle();
        RecyclerView users = main.findViewById(R.id.result_list);
        // Two users fall under "m", and the heading reports that count.
        assertEquals("Lectores (2)", ((TextView) main.findViewById(R.id.heading_label)).getText().toString());
        assertEquals("@marcorivas", row(users, 0, R.id.username_Text_list));
        users.getLayoutManager().findViewByPosition(0).performClick();
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherUserActivity.class.getName(), started(other));
        // Tapping a user passes that user's id as hisUid to OtherUserActivity.
        assertEquals("uidPro", other.getStringExtra("hisUid"));
        main.findViewById(R.id.btnScanUsers).performClick();
        assertEquals(ShareActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void expiredVipMembersAreRemovedFromTheRoom() {
        // uidExVip entered 40 days ago and uidPro 30 days ago: both go; uidVip (5 days) stays.
        FirebaseDatabase.getInstance().getReference("Lectores/uidPro/account").setValue("VIP");
        FirebaseDatabase.getInstance().getReference("Lectores/uidPro/salaVIP")
                .setValue("" + (System.currentTimeMillis() - 30 * 86400000L));
        FirebaseDatabase.getInstance().getReference("UsuariosVIP/uidPro/uid").setValue("uidPro");
        FirebaseDatabase.getInstance().getReference("UsuariosVIP/uidPro/userId").setValue("uidPro");
        MainActivity main = mainOnTab("elena@example.com", R.id.iconMembers);
        RecyclerView vip = main.findViewById(R.id.rvUsersVIP);
        assertEquals(1, vip.getAdapter().getItemCount());
        assertEquals("@elenavidal", row(vip, 0, R.id.txtUserVIP));
        // The VIP reader viewing the tab does not get the info button.
        assertEquals(View.GONE, main.findViewById(R.id.showInfoVIP).getVisibility());
    }

    /**
     * Search results may arrive later than one idle pass, so this polls up to 100 times, 20 ms
     * apart (about 2 seconds), until the count matches. The query text is the assertion message,
     * so a failure names the search.
     */
    private static void search(MainActivity main, String text, int expected) throws InterruptedException {
        RecyclerView users = main.findViewById(R.id.result_list);
        ((TextView) main.findViewById(R.id.searchUserEt)).setText(text);
        for (int i = 0; i < 100 && users.getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(text, expected, users.getAdapter().getItemCount());
    }

    @Test
    public void searchKeepsUsersWhoseNameOrUsernameHoldsTheText() throws InterruptedException {
        MainActivity main = mainOnTab("luna@example.com", R.id.iconMembers);
        ((ViewPager) main.findViewById(R.id.viewPagerMembers)).setCurrentItem(1);
        idle();
        // An upper-case query still finds one user, an empty query lists all four, an accented
        // query matches, and "zz" matches nobody.
        search(main, "VIDAL", 1);
        search(main, "", 4);
        search(main, "tomá", 1);
        search(main, "zz", 0);
    }

    @Test
    public void onlyTheChosenLetterAndTheOpenRoomFollowTheDatabase() {
        MainActivity main = mainOnTab("luna@example.com", R.id.iconMembers);
        RecyclerView vip = main.findViewById(R.id.rvUsersVIP);
        RecyclerView.Adapter<?> room = vip.getAdapter();
        ((ViewPager) main.findViewById(R.id.viewPagerMembers)).setCurrentItem(1);
        idle();
        Spinner letters = main.findViewById(R.id.sp_letters);
        TextView heading = main.findViewById(R.id.heading_label);
        letters.setSelection(12); // "m"
        idle();
        // After moving from "m" to "t", a change to uidPro, who is listed under "m", must not
        // refresh the heading, which keeps the "t" count of 1.
        letters.setSelection(19); // "t"
        idle();
        FirebaseDatabase.getInstance().getReference("Lectores/uidPro/typingTo").setValue("Otra");
        idle();
        assertEquals("Lectores (1)", heading.getText().toString());
        letters.setSelection(25); // "z"
        idle();
        assertEquals("Lectores (0)", heading.getText().toString());

        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.iconPosts);
        idle();
        FirebaseDatabase.getInstance().getReference("UsuariosVIP/uidVip/uname").setValue("elena");
        idle();
        assertSame(room, vip.getAdapter());
    }

    @Test
    public void aUserWithoutTheVerifiedFieldIsListedWithoutTheBadge() {
        // uidPro is left with no verificado field at all, rather than a false value.
        FirebaseDatabase.getInstance().getReference("Lectores/uidPro/verificado").removeValue();
        MainActivity main = mainOnTab("luna@example.com", R.id.iconMembers);
        ((ViewPager) main.findViewById(R.id.viewPagerMembers)).setCurrentItem(1);
        idle();
        ((Spinner) main.findViewById(R.id.sp_letters)).setSelection(12); // "m"
        idle();
        RecyclerView users = main.findViewById(R.id.result_list);
        assertEquals("@marcorivas", row(users, 0, R.id.username_Text_list));
        // The row is still listed, with the verified badge hidden.
        assertEquals(View.GONE, users.getLayoutManager().findViewByPosition(0).findViewById(R.id.verified_list).getVisibility());
    }
}
