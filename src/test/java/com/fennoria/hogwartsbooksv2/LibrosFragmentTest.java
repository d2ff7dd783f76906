/*
 * Exercises the book grid. It checks price badges per account type and buying a book with
 * Galeones, including a refusal for too small a balance. It also checks that grids stay frozen
 * while the activity is stopped, and that a recycled row keeps one reader listener. badges,
 * confirm and reboundRowShowsOnlyItsLastItem are static and package-visible so that other grid
 * tests can reuse them.
 */
package com.fennoria.hogwartsbooksv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LibrosFragmentTest extends TestSupport {

    /** Lays the grid out and returns its rows' badges (idled so the readers' listeners answer). */
    static List<String> badges(RecyclerView grid, int badgeId) {
        // A RecyclerView binds no rows until measured and laid out; without this
        // findViewByPosition returns null. A 1080×1920 box is large enough for every row here.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView badge = grid.getLayoutManager().findViewByPosition(i).findViewById(badgeId);
            // A hidden badge is recorded as null, so callers can tell "no badge" apart from an
            // empty text.
            texts.add(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null);
        }
        return texts;
    }

    /**
     * Clicks the positive button of whichever dialog was shown last, then idles so the database
     * work behind it completes before assertions.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens the grid for the given reader, lays it out, taps the row and returns the intent the
     * tap started, normally PostDetailActivity.
     */
    private static Intent bookIntent(String email, int row) {
        MainActivity main = mainOnTab(email, R.id.iconContainer);
        RecyclerView grid = main.findViewById(R.id.postRV);
        badges(grid, R.id.priceNotetv);
        grid.getLayoutManager().findViewByPosition(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void freeReaderSeesBalanceThenPaysToReadABook() {
        MainActivity main = mainOnTab("luna@example.com", R.id.iconContainer);
        RecyclerView grid = main.findViewById(R.id.postRV);
        badges(grid, R.id.priceNotetv);
        assertEquals("100 G", ((TextView) main.findViewById(R.id.solarisHome)).getText().toString());

        // Row 1 is the 25 G book; buying it takes the balance from 100 to 100 − 25 = 75.
        grid.getLayoutManager().findViewByPosition(1).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, detail).setup().get();
        idle();
        assertEquals("La torre de cristal", ((TextView) activity.findViewById(R.id.post_detail_title)).getText().toString());
        assertEquals("25 G", ((TextView) activity.findViewById(R.id.post_detail_precio)).getText().toString());

        activity.findViewById(R.id.btnLeer).performClick();
        confirm();
        assertEquals(75L, read("Lectores/uidFree/money"));
        // After paying, the book opens as an ACTION_VIEW intent on its PDF URL rather than inside
        // the app.
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, read.getAction());
        assertEquals("https://example.com/libros/libro2.pdf", read.getDataString());
    }

    @Test
    public void badgesShowPricesToFreeReadersExceptPriceZeroAndGratisToProAndVip() {
        // For the free reader the first book shows GRATIS because its price is zero; the pro and
        // VIP readers see GRATIS on all three rows.
        assertEquals(List.of("GRATIS", "25 G", "150 G"),
                badges(mainOnTab("luna@example.com", R.id.iconContainer).findViewById(R.id.postRV), R.id.priceNotetv));
        assertEquals(List.of("GRATIS", "GRATIS", "GRATIS"),
                badges(mainOnTab("marco@example.com", R.id.iconContainer).findViewById(R.id.postRV), R.id.priceNotetv));
        assertEquals(List.of("GRATIS", "GRATIS", "GRATIS"),
                badges(mainOnTab("elena@example.com", R.id.iconContainer).findViewById(R.id.postRV), R.id.priceNotetv));
    }

    @Test
    public void tooFewGaleonesRefusesTheBook() {
        // Row 2 costs 150 G, more than the free reader's 100.
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class,
                bookIntent("luna@example.com", 2)).setup().get();
        idle();
        activity.findViewById(R.id.btnLeer).performClick();
        confirm();
        assertEquals("Tus Galeones son insuficientes", ShadowToast.getTextOfLatestToast());
        // The refusal must leave the balance untouched and start nothing.
        assertEquals(100L, read("Lectores/uidFree/money"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void stoppedBooksAndFilmsWaitForTheRestart() {
        signIn("luna@example.com");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        ((BottomNavigationView) screen.get().findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.iconContainer);
        idle();
        RecyclerView books = screen.get().findViewById(R.id.postRV), films = screen.get().findViewById(R.id.pelisRV);
        RecyclerView.Adapter<?> shownBooks = books.getAdapter(), shownFilms = films.getAdapter();
        // Stopping the activity is expected to detach the list listeners, so the writes below must
        // not reach the grids until it restarts.
        screen.pause().stop();
        // New keys are filled with copies of existing records read from the fixture, so the new
        // book and film have every field the adapters need.
        FirebaseDatabase.getInstance().getReference("Libros/libro4").setValue(read("Libros/libro1"));
        FirebaseDatabase.getInstance().getReference("Peliculas/peli3").setValue(read("Peliculas/peli1"));
        idle();
        // The same adapter instances prove no listener rebuilt the lists while stopped.
        assertSame(shownBooks, books.getAdapter());
        assertSame(shownFilms, films.getAdapter());
        screen.start().resume();
        idle();
        // After restart the grids reload: 3 books plus the added one gives 4.
        assertEquals(4, books.getAdapter().getItemCount());
        assertEquals(3, films.getAdapter().getItemCount());
    }

    /**
     * Binds row 0's holder to each later position, as scrolling does; one change of the reader then
     * writes its badge once, with the last item's price.
     */
    static void reboundRowShowsOnlyItsLastItem(RecyclerView grid, int badgeId, String lastBadge) {
        badges(grid, badgeId);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(0);
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            ((RecyclerView.Adapter) grid.getAdapter()).onBindViewHolder(holder, i);
        }
        idle();
        TextView badge = holder.itemView.findViewById(badgeId);
        // A one-element array acts as a mutable counter that the anonymous watcher can increment.
        int[] writes = {0};
        badge.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable s) { writes[0]++; }
        });
        // Changing the reader's balance fires whatever reader listeners the row's bindings
        // registered.
        FirebaseDatabase.getInstance().getReference("Lectores/uidFree/money").setValue(90);
        idle();
        // Exactly one write proves each rebind dropped the previous binding's listener; stale
        // listeners would write once per earlier position.
        assertEquals(1, writes[0]);
        assertEquals(lastBadge, badge.getText().toString());
    }

    @Test
    public void aReboundRowKeepsOneReaderListener() {
        // The free reader sees prices, and the last of the three books is the 150 G one.
        reboundRowShowsOnlyItsLastItem(mainOnTab("luna@example.com", R.id.iconContainer).findViewById(R.id.postRV),
                R.id.priceNotetv, "150 G");
    }
}
