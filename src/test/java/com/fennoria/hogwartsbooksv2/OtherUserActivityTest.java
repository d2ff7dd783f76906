/*
 * Tests the screen that shows another reader's profile, which is opened with that reader's uid in
 * its intent. It checks the header fields, counts and level, and the follow and unfollow flow.
 * Unfollowing goes through a list dialog that removes or keeps the matching Siguiendo and
 * Seguidores entries. It also covers the comments sheet opened from a post row, the level at each
 * follower band edge, a post row rebound to another post, and listeners stopping once the activity
 * is destroyed. The open, text, row and rebinding helpers are static because the own-profile tests
 * reuse them.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class OtherUserActivityTest extends TestSupport {

    // As PublicacionAdapter opens the author of a post.
    static OtherUserActivity open(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserActivity.class);
        intent.putExtra("userKey", uid);
        intent.putExtra("hisUid", uid);
        OtherUserActivity activity = Robolectric.buildActivity(OtherUserActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads the text of a TextView found by id, for any activity, so the profile-tab tests can use
     * it on the main screen.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView that has not been measured and laid out has no child views, and
     * findViewByPosition would return null. The list is therefore measured at exactly 1080 wide
     * and at most 1920 tall, and laid out before the lookup.
     */
    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 1920);
        idle();
        return rv.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void showsTheAuthorAndUnfollowsOnlyWhenConfirmedThenFollowsAgain() {
        signIn("marco@example.com");
        // The PRO reader, uidPro, views uidVip. The counts below are 1 post, 3 followers and 1
        // following, and the single post row shows 2 likes and 2 comments.
        OtherUserActivity a = open("uidVip");

        assertEquals("Elena Vidal", text(a, R.id.txt_nombres_completos_other));
        assertEquals("@elenavidal", text(a, R.id.txt_usernameOther));
        assertEquals("Reseñas de clásicos cada semana.", text(a, R.id.txt_description_other));
        assertEquals(View.VISIBLE, a.findViewById(R.id.account_verified_other_profile).getVisibility());
        assertEquals("1", text(a, R.id.countPostOther));
        assertEquals("3", text(a, R.id.countFollowersOther));
        assertEquals("1", text(a, R.id.countFollowingOther));
        assertEquals("Muggle", text(a, R.id.txtLevelOther));
        View row = row(a.findViewById(R.id.otherPostsRecyclerView), 0);
        assertEquals("2", ((TextView) row.findViewById(R.id.txtMyCountHeart)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.txtMyCountComment)).getText().toString());
        // uidPro already follows uidVip, so only the unfollow button is shown.
        assertEquals(View.GONE, a.findViewById(R.id.btnFollow).getVisibility());

        // The unfollow button opens a list dialog. Item 1 does not unfollow, so uidPro's follower
        // entry under uidVip stays in place with its name.
        a.findViewById(R.id.btnNotFollow).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Marco Rivas", ((Map<?, ?>) read("Lectores/uidVip/Seguidores/uidPro")).get("names"));

        // Item 0 confirms. Both entries go, the follower count drops from 3 to 2, and the follow
        // button shows again.
        a.findViewById(R.id.btnNotFollow).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Dejaste de seguir a Elena Vidal", ShadowToast.getTextOfLatestToast());
        assertNull(read("Lectores/uidPro/Siguiendo/uidVip"));
        assertNull(read("Lectores/uidVip/Seguidores/uidPro"));
        assertEquals("2", text(a, R.id.countFollowersOther));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnFollow).getVisibility());

        // Following again writes both entries back, each carrying the other side's name, and the
        // count returns to 3.
        a.findViewById(R.id.btnFollow).performClick();
        idle();
        assertEquals("Estás siguiendo a Elena Vidal", ShadowToast.getTextOfLatestToast());
        assertEquals("Elena Vidal", ((Map<?, ?>) read("Lectores/uidPro/Siguiendo/uidVip")).get("names"));
        assertEquals("Marco Rivas", ((Map<?, ?>) read("Lectores/uidVip/Seguidores/uidPro")).get("names"));
        assertEquals("3", text(a, R.id.countFollowersOther));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnNotFollow).getVisibility());
    }

    @Test
    public void commentsSheetListsAndAddsWhenAllowedAndShowsTheEmptyStateOtherwise() {
        signIn("marco@example.com");
        OtherUserActivity a = open("uidVip");
        // Clicking uidVip's only post row opens the comments sheet for pub1, which starts with 2
        // comments.
        row(a.findViewById(R.id.otherPostsRecyclerView), 0).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("2 comentarios", ((TextView) sheet.findViewById(R.id.comentariosTv_othercomments)).getText().toString());
        RecyclerView comments = sheet.findViewById(R.id.rv_comment_othercomments);
        assertEquals(2, comments.getAdapter().getItemCount());
        ((EditText) sheet.findViewById(R.id.commentEt_othercomments)).setText("Lo leo también.");
        // Sending raises both the header and the list to 3. The loop below finds the new comment
        // by its content because its storage key is not chosen by the test.
        sheet.findViewById(R.id.sendBtnComment_othercomments).performClick();
        idle();
        assertEquals("Tu comentario fue agregado", ShadowToast.getTextOfLatestToast());
        assertEquals("3 comentarios", ((TextView) sheet.findViewById(R.id.comentariosTv_othercomments)).getText().toString());
        assertEquals(3, comments.getAdapter().getItemCount());
        Map<?, ?> added = null;
        for (Object c : ((Map<?, ?>) read("Publicaciones/pub1/Comentarios")).values()) {
            if ("Lo leo también.".equals(((Map<?, ?>) c).get("content"))) added = (Map<?, ?>) c;
        }
        // The comment is stored with the sender's username and uid, not the post author's.
        assertEquals("marcorivas", added.get("uname"));
        assertEquals("uidPro", added.get("userId"));

        // uidFree's first post opens the sheet in its empty state, with the message shown and both
        // the input row and the list hidden.
        a = open("uidFree");
        row(a.findViewById(R.id.otherPostsRecyclerView), 0).performClick();
        idle();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.linearVacio_othercomments).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.linearComment_othercomments).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.rv_comment_othercomments).getVisibility());
    }

    @Test
    public void levelFollowsTheFollowerCountAtEachBandEdge() {
        signIn("luna@example.com");
        // uidExVip starts with no followers, so opening the profile shows the no-followers toast.
        // Each pass then sets the count to a band edge and checks both the count text and the
        // level name for it.
        OtherUserActivity a = open("uidExVip");
        assertEquals("Tomás Ruiz aún no tiene seguidores", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < BAND_EDGES.length; i++) {
            setFollowers("uidExVip", BAND_EDGES[i]);
            assertEquals(String.valueOf(BAND_EDGES[i]), text(a, R.id.countFollowersOther));
            assertEquals(BAND_LEVELS[i], text(a, R.id.txtLevelOther));
        }
    }

    /** Binds the first post's row to the second post, as scrolling does; the first post's changes leave it alone. */
    @SuppressWarnings("unchecked")
    static void reboundRowShowsTheSecondPostsCounts(RecyclerView posts) {
        View first = row(posts, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) posts.getAdapter()).onBindViewHolder(posts.getChildViewHolder(first), 1);
        idle();
        // Clearing pub1's likes and comments must not reach the rebound row. The asserted 1 and 1
        // are pub2's counts, which would be overwritten if listeners for pub1 were still attached.
        FirebaseDatabase.getInstance().getReference("Publicaciones/pub1/Likes").setValue(null);
        FirebaseDatabase.getInstance().getReference("Publicaciones/pub1/Comentarios").setValue(null);
        idle();
        assertEquals("1", ((TextView) first.findViewById(R.id.txtMyCountHeart)).getText().toString());
        assertEquals("1", ((TextView) first.findViewById(R.id.txtMyCountComment)).getText().toString());
    }

    @Test
    public void aRowBoundToAnotherPostShowsOnlyThatPostsCounts() {
        signIn("marco@example.com");
        // pub2 is reassigned to uidVip so that the author's list has a second row to rebind to.
        FirebaseDatabase.getInstance().getReference("Publicaciones/pub2/userId").setValue("uidVip");
        reboundRowShowsTheSecondPostsCounts(open("uidVip").findViewById(R.id.otherPostsRecyclerView));
    }

    @Test
    public void missingReaderEndsTheLoadingAndListenersStopAtDestroy() {
        signIn("marco@example.com");
        // An unknown uid has no reader record, and the loading dialog must still be dismissed.
        open("nadie");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // This activity gets only the hisUid extra. After it is destroyed, changing uidVip's
        // followers to 7 must not reach its views, so the count text stays at 3.
        ActivityController<OtherUserActivity> controller = Robolectric.buildActivity(OtherUserActivity.class,
                new Intent().putExtra("hisUid", "uidVip")).setup();
        idle();
        controller.pause().stop().destroy();
        setFollowers("uidVip", 7);
        assertEquals("3", text(controller.get(), R.id.countFollowersOther));
    }
}
