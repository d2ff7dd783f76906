/*
 * Tests the reader's own profile tab in the main screen. It checks the header fields, the account
 * badge and house image, the counts and level, the followers and following lists, the money and
 * edit buttons, and a per-post menu for comments, likes, the comment switch and deletion. Post
 * actions open two dialogs in turn: clicking a post row opens a menu, and clicking one of its
 * layouts opens that action's dialog, which is why clickForDialog calls are nested. Other tests
 * cover account and house changes, level band edges, rebound rows, and follower changes made while
 * another tab is showing.
 */
package com.fennoria.hogwartsbooksv2;

import static com.fennoria.hogwartsbooksv2.OtherUserActivityTest.reboundRowShowsTheSecondPostsCounts;
import static com.fennoria.hogwartsbooksv2.OtherUserActivityTest.row;
import static com.fennoria.hogwartsbooksv2.OtherUserActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PerfilFragmentTest extends TestSupport {

    private static Dialog clickForDialog(View view) {
        // The newest dialog is returned after the click, so nested calls return the dialog opened
        // by the inner one's view.
        view.performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static int rows(Dialog dialog, int recyclerId) {
        // The adapter's item count is used, so no layout is needed to count rows.
        return ((RecyclerView) dialog.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private static String firstName(Dialog dialog, int recyclerId, int nameId) {
        // row lays the list out first so that position 0 has an attached view to read the name
        // from.
        return ((TextView) row(dialog.findViewById(recyclerId), 0).findViewById(nameId)).getText().toString();
    }

    @Test
    public void showsMyProfileAndManagesMyPost() {
        MainActivity m = mainOnTab("elena@example.com", R.id.iconProfile);

        assertEquals("Elena Vidal", text(m, R.id.txt_nombres_completos));
        assertEquals("Reseñas de clásicos cada semana.", text(m, R.id.txt_description));
        assertEquals("Miembro desde hace 3 meses", text(m, R.id.txt_fecha_registro));
        assertEquals(View.VISIBLE, m.findViewById(R.id.account_verified_profile).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.account_vip_img).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.account_text).getVisibility());
        // The house image is checked through the resource id its background drawable was created
        // from.
        assertEquals(R.drawable.slytherin, shadowOf(m.findViewById(R.id.myRazaImage).getBackground()).getCreatedFromResId());
        assertEquals("1", text(m, R.id.countPost));
        assertEquals("3", text(m, R.id.countFollowers));
        assertEquals("1", text(m, R.id.countFollowing));
        // The followers dialog lists 3 readers and the following dialog lists 1, matching the
        // counts above.
        Dialog list = clickForDialog(m.findViewById(R.id.linearSeguidores));
        assertEquals(3, rows(list, R.id.recyclerViewFollowers));
        assertEquals("Tomás Ruiz", firstName(list, R.id.recyclerViewFollowers, R.id.name_text));
        list = clickForDialog(m.findViewById(R.id.linearSiguiendo));
        assertEquals(1, rows(list, R.id.recyclerViewFollowings));
        assertEquals("Luna Prado", firstName(list, R.id.recyclerViewFollowings, R.id.name_text));

        // The money button starts the packages screen and the edit button starts the settings
        // screen.
        m.findViewById(R.id.fabperfilmoney).performClick();
        assertEquals(PaquetesActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        m.findViewById(R.id.editProfile).performClick();
        assertEquals(PerfilActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        RecyclerView posts = m.findViewById(R.id.myPostsRecyclerView);
        // The post row's menu opens the comments dialog for pub1, which holds 2 comments. Adding
        // one raises both the list and the row's comment count to 3.
        Dialog comments = clickForDialog(clickForDialog(row(posts, 0)).findViewById(R.id.comment_layout));
        assertEquals("2 comentarios", ((TextView) comments.findViewById(R.id.comentariosTv_mycomments)).getText().toString());
        ((EditText) comments.findViewById(R.id.commentEt_mycomments)).setText("Gracias a todos.");
        comments.findViewById(R.id.sendBtnComment_mycomments).performClick();
        idle();
        assertEquals("Tu comentario fue agregado", ShadowToast.getTextOfLatestToast());
        assertEquals(3, rows(comments, R.id.rv_comment_mycomments));
        assertEquals("3", ((TextView) row(posts, 0).findViewById(R.id.txtMyCountComment)).getText().toString());

        // The likes dialog lists the 2 readers who liked pub1.
        Dialog likes = clickForDialog(clickForDialog(row(posts, 0)).findViewById(R.id.likes_layout));
        assertEquals(2, rows(likes, R.id.recyclerViewMisLikes));
        assertEquals("Luna Prado", firstName(likes, R.id.recyclerViewMisLikes, R.id.name_text_likes));

        Dialog state = clickForDialog(clickForDialog(row(posts, 0)).findViewById(R.id.not_comment_layout));
        SwitchMaterial allow = state.findViewById(R.id.switchStateComment);
        assertEquals(true, allow.isChecked());
        // Turning the comment switch off writes denegado to pub1's messageAdmited field. The
        // comments dialog then shows its empty state in place of the input row.
        allow.setChecked(false);
        idle();
        assertEquals("Los comentarios fueron deshabilitados.", ShadowToast.getTextOfLatestToast());
        assertEquals("denegado", read("Publicaciones/pub1/messageAdmited"));
        comments = clickForDialog(clickForDialog(row(posts, 0)).findViewById(R.id.comment_layout));
        assertEquals(View.VISIBLE, comments.findViewById(R.id.linearVacio_mycomments).getVisibility());
        assertEquals(View.GONE, comments.findViewById(R.id.linearComment_mycomments).getVisibility());

        AlertDialog delete = (AlertDialog) clickForDialog(clickForDialog(row(posts, 0)).findViewById(R.id.delete_layout));
        // In the delete list, item 1 keeps the post with the count at 1, and item 0 removes pub1
        // and drops the count to 0.
        delete.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("1", text(m, R.id.countPost));
        delete = (AlertDialog) clickForDialog(clickForDialog(row(posts, 0)).findViewById(R.id.delete_layout));
        delete.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Esta publicación fue eliminada", ShadowToast.getTextOfLatestToast());
        assertNull(read("Publicaciones/pub1"));
        assertEquals("0", text(m, R.id.countPost));
    }

    @Test
    public void accountBadgeAndHouseFollowMyRecord() {
        MainActivity m = mainOnTab("marco@example.com", R.id.iconProfile);
        assertEquals("PRO", text(m, R.id.account_text));
        assertEquals(View.GONE, m.findViewById(R.id.account_vip_img).getVisibility());
        assertEquals(R.drawable.gryffindor, shadowOf(m.findViewById(R.id.myRazaImage).getBackground()).getCreatedFromResId());

        String[] accounts = {"FREE", "VIP", null};
        String[] houses = {"Ravenclaw", "Hufflepuff", "Slytherin"};
        int[] images = {R.drawable.ravenclaw, R.drawable.hufflepuff, R.drawable.slytherin};
        // Each pass writes an account type and a house. Only VIP swaps the text badge for the VIP
        // image. A null account shows FREE, the same as the explicit FREE value, and each house
        // maps to its own drawable.
        for (int i = 0; i < accounts.length; i++) {
            FirebaseDatabase.getInstance().getReference("Lectores/uidPro/account").setValue(accounts[i]);
            FirebaseDatabase.getInstance().getReference("Lectores/uidPro/nivel").setValue(houses[i]);
            idle();
            boolean vip = "VIP".equals(accounts[i]);
            assertEquals(vip ? View.GONE : View.VISIBLE, m.findViewById(R.id.account_text).getVisibility());
            assertEquals(vip ? View.VISIBLE : View.GONE, m.findViewById(R.id.account_vip_img).getVisibility());
            if (!vip) assertEquals("FREE", text(m, R.id.account_text));
            assertEquals(images[i], shadowOf(m.findViewById(R.id.myRazaImage).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void levelFollowsTheFollowerCountAtEachBandEdge() {
        MainActivity m = mainOnTab("marco@example.com", R.id.iconProfile);
        for (int i = 0; i < BAND_EDGES.length; i++) {
            // The same band edges and level names as the other-profile test are checked here
            // against uidPro's own tab.
            setFollowers("uidPro", BAND_EDGES[i]);
            assertEquals(String.valueOf(BAND_EDGES[i]), text(m, R.id.countFollowers));
            assertEquals(BAND_LEVELS[i], text(m, R.id.txtLevel));
        }
    }

    @Test
    public void aRowBoundToAnotherPostShowsOnlyThatPostsCounts() {
        // pub2 is moved to uidVip so that uidVip's own post list has a second row to rebind to.
        FirebaseDatabase.getInstance().getReference("Publicaciones/pub2/userId").setValue("uidVip");
        reboundRowShowsTheSecondPostsCounts(mainOnTab("elena@example.com", R.id.iconProfile).findViewById(R.id.myPostsRecyclerView));
    }

    @Test
    public void followersChangingAfterILeaveShowWhenIReturn() {
        // The level is read only after returning from the posts tab. It shows the band for 6
        // followers, so a change made while away is picked up.
        MainActivity m = mainOnTab("marco@example.com", R.id.iconProfile);
        BottomNavigationView tabs = m.findViewById(R.id.bottomNavigationView);
        tabs.setSelectedItemId(R.id.iconPosts);
        idle();
        setFollowers("uidPro", 6);
        tabs.setSelectedItemId(R.id.iconProfile);
        idle();
        assertEquals("Cuidador de Dragones", text(m, R.id.txtLevel));
    }

    /** Binds row 0's holder to row 1, as scrolling does; a change to row 0's user leaves it alone. */
    private static void rebindFirstRow(RecyclerView rv, String firstUid, int nameId, String secondName) {
        // Row 0's holder is bound to position 1. Renaming row 0's original user afterwards must
        // not reach the holder, so it keeps showing the second user's name.
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(row(rv, 0));
        ((RecyclerView.Adapter) rv.getAdapter()).onBindViewHolder(holder, 1);
        FirebaseDatabase.getInstance().getReference("Lectores/" + firstUid + "/nameandlastname").setValue("Otro");
        idle();
        assertEquals(secondName, ((TextView) holder.itemView.findViewById(nameId)).getText().toString());
    }

    @Test
    public void likersAndFollowersRowsShowTheirOwnUserEvenWithAFieldMissing() {
        // uidFree's typingTo is removed so that rows for uidFree still have to bind with that
        // field missing.
        FirebaseDatabase.getInstance().getReference("Lectores/uidFree/typingTo").removeValue();
        MainActivity m = mainOnTab("elena@example.com", R.id.iconProfile);
        // In the followers list, row 0 is uidExVip and row 1 is the free reader.
        rebindFirstRow(clickForDialog(m.findViewById(R.id.linearSeguidores)).findViewById(R.id.recyclerViewFollowers),
                "uidExVip", R.id.name_text, "Luna Prado");
        Dialog likes = clickForDialog(clickForDialog(row(m.findViewById(R.id.myPostsRecyclerView), 0))
                .findViewById(R.id.likes_layout));
        assertEquals("Luna Prado", firstName(likes, R.id.recyclerViewMisLikes, R.id.name_text_likes));
        // In the likes list, row 0 is the free reader and row 1 is the PRO reader.
        rebindFirstRow(likes.findViewById(R.id.recyclerViewMisLikes), "uidFree", R.id.name_text_likes, "Marco Rivas");
    }
}
