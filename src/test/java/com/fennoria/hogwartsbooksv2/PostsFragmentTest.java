/*
 * Drives the posts feed inside MainActivity under Robolectric: each test signs a reader in, builds
 * the activity, drains the main looper and then finds feed rows by their description text. Every
 * click is followed by idle() so queued database callbacks run. Effects are checked on screen and
 * by reading database paths back with read(). The fields main and rv are set only by openFeed, so
 * each test calls it before touching the feed. The tests cover likes, follows, opening the author,
 * comments, refresh, and rows that are rebound to another post.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.FirebaseDatabase;

import com.fennoria.hogwartsbooksv2.Adapters.PublicacionAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// A tall screen shows every post of the feed at once.
@Config(qualifiers = "h2000dp")
public class PostsFragmentTest extends TestSupport {

    private MainActivity main;
    private RecyclerView rv;

    /**
     * Sign-in comes before the activity is built, so the reader is already in place when it
     * starts. The idle() after setup lets pending listener callbacks fill the list before rv is
     * looked up.
     */
    private void openFeed(String email) {
        signIn(email);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        rv = main.findViewById(R.id.publicacionRv);
    }

    /**
     * Searches only the children rv has laid out, not the adapter's data, which is why the class
     * asks for a tall screen. Throws AssertionError when no description matches exactly.
     */
    private View row(String description) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (description.equals(text(row, R.id.descriptionPublicacion))) return row;
        }
        throw new AssertionError("no row " + description);
    }

    /**
     * A missing id or a view that is not a TextView fails with NullPointerException or
     * ClassCastException, not with an assertion message.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * getLatestDialog returns the most recently shown dialog, so the click must open a new one.
     * The idle() lets the sheet load before it is returned.
     */
    private Dialog openComments(String description) {
        row(description).findViewById(R.id.commentsView).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedShowsPostsLikesFollowsOpensAuthorCommentsAndRefreshes() {
        openFeed("marco@example.com");
        // Marco's feed holds three posts, and all three are laid out at once.
        assertEquals(3, rv.getChildCount());
        View pub1 = row("Mi estantería de este mes.");
        assertEquals("@elenavidal", text(pub1, R.id.usernamePublicacion));
        assertEquals("\u2022 hace 2 horas", text(pub1, R.id.timePublicacion));
        assertEquals("2", text(pub1, R.id.messageCount));
        assertEquals("2", text(pub1, R.id.likeCount));

        // pub1 starts liked by this reader (uid uidPro). Clicking likeActive removes Likes/uidPro
        // and the count goes from 2 to 1. Clicking likeAnimationView writes the like back and the
        // count returns to 2.
        pub1.findViewById(R.id.likeActive).performClick();
        idle();
        assertEquals(null, read("Publicaciones/pub1/Likes/uidPro"));
        assertEquals("1", text(pub1, R.id.likeCount));
        pub1.findViewById(R.id.likeAnimationView).performClick();
        idle();
        assertEquals("uidPro", read("Publicaciones/pub1/Likes/uidPro/id"));
        assertEquals("2", text(pub1, R.id.likeCount));

        // A follow writes both sides, Siguiendo under the reader and Seguidores under the author,
        // then shows a toast and hides the button.
        View pub2 = row("Leyendo bajo la lluvia.");
        View follow = pub2.findViewById(R.id.imgFollowUserPublicacion);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        idle();
        assertEquals("Estás siguiendo a Luna Prado", ShadowToast.getTextOfLatestToast());
        assertEquals("uidFree", read("Lectores/uidPro/Siguiendo/uidFree/id"));
        assertEquals("Luna Prado", read("Lectores/uidPro/Siguiendo/uidFree/names"));
        assertEquals("uidPro", read("Lectores/uidFree/Seguidores/uidPro/id"));
        assertEquals(View.GONE, follow.getVisibility());

        pub2.findViewById(R.id.usernamePublicacion).performClick();
        Intent author = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherUserActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("uidFree", author.getStringExtra("hisUid"));

        // Sending a comment raises both the sheet's count and pub1's messageCount from 2 to 3, so
        // both views follow the database live.
        Dialog sheet = openComments("Mi estantería de este mes.");
        TextView count = sheet.findViewById(R.id.comentariosTv);
        assertEquals("2 comentarios", count.getText().toString());
        RecyclerView list = sheet.findViewById(R.id.rv_comment);
        assertEquals("¡Qué buena colección!", text(list.getChildAt(0), R.id.comment_content));
        assertEquals("@marcorivas", text(list.getChildAt(1), R.id.comment_username));
        ((EditText) sheet.findViewById(R.id.commentEt)).setText("¡Gran selección!");
        sheet.findViewById(R.id.sendBtnComment).performClick();
        idle();
        assertEquals("Tu comentario fue agregado", ShadowToast.getTextOfLatestToast());
        assertEquals("3 comentarios", count.getText().toString());
        assertEquals("3", text(pub1, R.id.messageCount));
        // Comment keys are generated, so the test searches the string form of the whole
        // Comentarios map for the new content and username.
        String added = String.valueOf(read("Publicaciones/pub1/Comentarios")); 
        assertTrue(added, added.contains("content=¡Gran selección!") && added.contains("uname=marcorivas"));

        // Copying pub3 to pub4 adds a fourth post. The refresh listener is taken from
        // SwipeRefreshLayout's private mListener field and called directly instead of through a
        // swipe gesture.
        FirebaseDatabase.getInstance().getReference("Publicaciones/pub4").setValue(read("Publicaciones/pub3"));
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                main.findViewById(R.id.swipeRefreshLayout), "mListener")).onRefresh();
        idle();
        assertEquals(4, rv.getChildCount());
    }

    /**
     * pub1 allows comments, so its input row shows and the empty notice is hidden. pub2 does not,
     * so both are reversed, while the sheet still counts its one comment.
     */
    @Test
    public void commentsAreOpenOnlyWhenPermitido() {
        openFeed("luna@example.com");
        Dialog open = openComments("Mi estantería de este mes.");
        assertEquals(View.VISIBLE, open.findViewById(R.id.linearComment).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.linearVacio).getVisibility());
        Dialog closed = openComments("Leyendo bajo la lluvia.");
        assertEquals(View.GONE, closed.findViewById(R.id.linearComment).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.linearVacio).getVisibility());
        assertEquals("1 comentarios", ((TextView) closed.findViewById(R.id.comentariosTv)).getText().toString());
    }

    /**
     * Luna wrote pub2. Her own row hides the follow button, and tapping her name starts no
     * activity but shows a toast.
     */
    @Test
    public void ownPostHasNoFollowButtonAndDoesNotOpenTheAuthor() {
        openFeed("luna@example.com");
        View own = row("Leyendo bajo la lluvia.");
        assertEquals(View.GONE, own.findViewById(R.id.imgFollowUserPublicacion).getVisibility());
        own.findViewById(R.id.usernamePublicacion).performClick();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals("Para ver sus datos ingrese a su perfil", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowsAndSheetHearOnlyTheirPostAndLikeWorksBeforeTheReaderLoads() {
        openFeed("marco@example.com");
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        Dialog sheet = openComments("Leyendo bajo la lluvia.");
        sheet.dismiss();
        View pub1 = row("Mi estantería de este mes.");
        // Binds pub1's holder to pub2's position, as recycling would. The database writes that
        // follow must then leave this row with pub2's author and like count, not pub1's.
        adapter.onBindViewHolder(rv.getChildViewHolder(pub1), rv.getChildAdapterPosition(row("Leyendo bajo la lluvia.")));
        idle();
        FirebaseDatabase.getInstance().getReference("Publicaciones/pub1/Likes").setValue(null);
        FirebaseDatabase.getInstance().getReference("Publicaciones/pub2/Comentarios/x/content").setValue("Otro.");
        FirebaseDatabase.getInstance().getReference("Lectores/uidVip/username").setValue("elena");
        idle();
        assertEquals("@lunaprado", text(pub1, R.id.usernamePublicacion));
        assertEquals("1", text(pub1, R.id.likeCount));
        // The dismissed pub2 sheet still reads 1 after the write under pub2's comments.
        assertEquals("1 comentarios", ((TextView) sheet.findViewById(R.id.comentariosTv)).getText().toString());

        // A new adapter over the same list, taken from the private mData field. Its holder is
        // bound and liked with no idle() in between, so the like must work before reader data has
        // loaded, and it ends with likeActive visible.
        PublicacionAdapter fresh = new PublicacionAdapter(main, ReflectionHelpers.getField(adapter, "mData"));
        PublicacionAdapter.MyViewHolderPost holder = fresh.onCreateViewHolder(rv, 0);
        fresh.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.likeAnimationView).performClick();
        idle();
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.likeActive).getVisibility());
    }
}
