/*
 * Tests the films tab that the main screen's container pager shows. Paid films carry a price
 * badge, and buying one deducts Galeones from the reader's stored money before the player opens. A
 * reader who is short of money gets a refusal toast, and a VIP reader sees every film as free and
 * plays it at once. filmsTab turns the pager to the films page and returns the grid. Each test
 * clicks a row through the layout manager, then checks the toast, the stored money and the next
 * activity started.
 */
package com.fennoria.hogwartsbooksv2;

import static com.fennoria.hogwartsbooksv2.LibrosFragmentTest.badges;
import static com.fennoria.hogwartsbooksv2.LibrosFragmentTest.confirm;
import static com.fennoria.hogwartsbooksv2.LibrosFragmentTest.reboundRowShowsOnlyItsLastItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class OrdenFragmentTest extends TestSupport {

    /** The films grid: the second tab of ContainerFragment's pager. */
    private static RecyclerView filmsTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        return main.findViewById(R.id.pelisRV);
    }

    @Test
    public void freeReaderPaysForAFilmThatPlays() {
        MainActivity main = mainOnTab("luna@example.com", R.id.iconContainer);
        RecyclerView grid = filmsTab(main);
        // The free reader's badges show prices of 30 and 150. The refused purchase in the next
        // test leaves the balance at 100, so buying row 0 here leaves 100 - 30 = 70.
        assertEquals(List.of("30 G", "150 G"), badges(grid, R.id.priceNotetvPeli));

        grid.getLayoutManager().findViewByPosition(0).performClick();
        confirm();
        assertEquals(70L, read("Lectores/uidFree/money"));
        Intent play = shadowOf(main).getNextStartedActivity();
        // The intent the click started is fed to the player activity, so the URL its WebView loads
        // can be checked against the first film.
        ViewPeliActivity peli = Robolectric.buildActivity(ViewPeliActivity.class, play).setup().get();
        assertEquals("https://example.com/pelis/peli1.mp4",
                shadowOf((WebView) peli.findViewById(R.id.webviewPeli)).getLastLoadedUrl());
    }

    @Test
    public void tooFewGaleonesRefusesTheFilmWhileVipPlaysAtOnce() {
        MainActivity main = mainOnTab("luna@example.com", R.id.iconContainer);
        RecyclerView grid = filmsTab(main);
        badges(grid, R.id.priceNotetvPeli);
        // Row 1 costs 150 against a balance of 100. The confirm step therefore ends in the refusal
        // toast, the balance stays at 100 and no activity starts.
        grid.getLayoutManager().findViewByPosition(1).performClick();
        confirm();
        assertEquals("Tus Galeones son insuficientes", ShadowToast.getTextOfLatestToast());
        assertEquals(100L, read("Lectores/uidFree/money"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The same grid seen by the VIP reader shows both films as free.
        main = mainOnTab("elena@example.com", R.id.iconContainer);
        grid = filmsTab(main);
        assertEquals(List.of("GRATIS", "GRATIS"), badges(grid, R.id.priceNotetvPeli));
        // For the VIP reader the click plays the film with no confirm step, passes the film URL as
        // the "url" extra, and leaves the balance at 500.
        grid.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("Disfruta la película ♥", ShadowToast.getTextOfLatestToast());
        assertEquals("https://example.com/pelis/peli2.mp4", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        assertEquals(500L, read("Lectores/uidVip/money"));
    }

    @Test
    public void aReboundFilmRowKeepsOneReaderListener() {
        // The shared rebinding check runs against the films grid, and the expected badge is the
        // one for the second film, 150.
        reboundRowShowsOnlyItsLastItem(filmsTab(mainOnTab("luna@example.com", R.id.iconContainer)),
                R.id.priceNotetvPeli, "150 G");
    }
}
