/*
 * Tests the seasons screen, KrEpis, which each test opens from Home's seasons view. One test
 * checks that the pager shows four season pages and that a buy tap stays on those pages without a
 * store. The other feeds purchase results straight into onPurchasesUpdated and checks that only an
 * OK result swaps the season pager for the chosen season's episode adapter.
 */
package com.ralretec.realkitt_conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.ralretec.realkitt_conversations.Internal.EpAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KrEpisTest extends HostTest {

    private static KrEpis openFromHome() {
        Home home = launch();
        tap(home.findViewById(R.id.seasons));
        // KrEpis is built from the intent Home started, so it gets the extras Home put there.
        KrEpis seasons = Robolectric.buildActivity(KrEpis.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle(100);
        return seasons;
    }

    private static String title(KrEpis seasons, int position) {
        // instantiateItem builds the page view for a position directly, so a title can be read
        // without scrolling the pager.
        View page = (View) seasons.pager.getAdapter().instantiateItem(seasons.pager, position);
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void seasonsArePagedAndNothingIsBoughtWithoutAStore() {
        KrEpis seasons = openFromHome();
        PagerAdapter adapter = seasons.pager.getAdapter();
        assertEquals(4, adapter.getCount());
        for (int i = 0; i < 4; i++) assertEquals("Knight Rider Season " + (i + 1), title(seasons, i));

        View page = (View) adapter.instantiateItem(seasons.pager, 1);
        tap(page.findViewById(R.id.get_season));
        // The tap on page 1 stores its product id in cur_se: position 1 becomes "kr2".
        assertEquals("kr2", seasons.cur_se);
        assertFalse(seasons.isFinishing());
        // Without a store, the tap must neither close the screen nor swap the season adapter.
        assertSame(adapter, seasons.pager.getAdapter());
    }

    @Test
    public void onlyTheStoresOkShowsTheSeasonsEpisodes() {
        KrEpis seasons = openFromHome();
        PagerAdapter adapter = seasons.pager.getAdapter();
        // onPurchasesUpdated reads the season from cur_se, so it is set before the result arrives.
        seasons.cur_se = "kr3";
        // A cancelled result with no purchase list must leave the season pages in place.
        seasons.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertSame(adapter, seasons.pager.getAdapter());

        // An OK result with a null purchase list still opens the episodes.
        seasons.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), null);
        assertTrue(seasons.pager.getAdapter() instanceof EpAdapter);
        // Season "kr3" gives three episode pages, and each title ends with the season number.
        assertEquals(3, seasons.pager.getAdapter().getCount());
        assertEquals("Pilot part 3", title(seasons, 0));
        assertEquals("Third episode 3", title(seasons, 2));
    }
}
