/*
 * Robolectric tests that start MainActivity through the Ui helpers, add favourites from page 0,
 * swipe to page 1 and check its grid, its empty text, the rewarded-ad gate and the edit mode,
 * reading back the "shared preferences" file the app writes. One test swaps in
 * ReadyRewardedVideoAd, a shadow whose ad is always loaded and whose show completes the video at
 * once.
 */
package com.alsavo.freechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Page 1: the favourites list, its ad gate, edit and remove. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesPageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same file MainActivity writes didUserWatchAd to; the tests also read the per-sound flags
     * and the saved list from it.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);

    private static void addFavourite(MainActivity main, int position) {
        // On page 0 the long-press menu item with id removefav adds the sound to the favourites;
        // on page 1 the same id is titled edit_favs.
        Ui.choose(Ui.longPress(Ui.grid(main), position), R.id.removefav);
    }

    private static String title(RecyclerView grid, int position) {
        return ((TextView) Ui.item(grid, position).findViewById(R.id.sound_title_id)).getText().toString();
    }

    private static View removeButton(RecyclerView grid, int position) {
        return Ui.item(grid, position).findViewById(R.id.remove_btn);
    }

    @Test
    public void withoutAnAdReadyThePageUnlocksAndSaysWhenThereAreNoFavourites() {
        MainActivity main = Ui.startMain();
        Ui.swipeTo(main, 1);

        assertTrue(prefs.getBoolean("didUserWatchAd", false));
        assertEquals(View.VISIBLE, Ui.page(main).findViewById(R.id.no_favorites_text).getVisibility());
        assertEquals(View.GONE, Ui.page(main).findViewById(R.id.rewarded_ad).getVisibility());
        assertEquals(0, Ui.grid(main).getAdapter().getItemCount());
    }

    @Test
    public void favouritesAddedOnPage0ShowInOrderAndEditRemovesThem() {
        MainActivity main = Ui.startMain();
        // Grid positions 2, 56 and 0 are Sound 3, Sound 57 and Sound 1; the favourites grid keeps
        // the order they were added, not grid order.
        addFavourite(main, 2);
        addFavourite(main, 56);
        addFavourite(main, 0);
        Ui.swipeTo(main, 1);

        RecyclerView grid = Ui.grid(main);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, Ui.page(main).findViewById(R.id.no_favorites_text).getVisibility());
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Sound 3", title(grid, 0));
        assertEquals("Sound 57", title(grid, 1));
        assertEquals("Sound 1", title(grid, 2));
        assertEquals(View.GONE, removeButton(grid, 0).getVisibility());

        // The help button toggles the remove buttons; Ui.idle lets queued main-thread work run
        // before the check.
        Ui.page(main).findViewById(R.id.help).performClick();
        Ui.idle();
        assertEquals(View.VISIBLE, removeButton(grid, 0).getVisibility());
        assertEquals(View.VISIBLE, removeButton(grid, 2).getVisibility());

        removeButton(grid, 0).performClick();
        Ui.idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Sound 57", title(grid, 0));
        assertEquals("Sound 1", title(grid, 1));
        // Removing Sound 3 clears its sound3 flag and drops it from the saved list while the other
        // two keep their relative order.
        assertFalse(prefs.getBoolean("sound3", true));
        String saved = prefs.getString("favorite list", "");
        assertFalse(saved.contains("\"sound3\""));
        assertTrue(saved.indexOf("\"sound57\"") < saved.indexOf("\"sound1\""));

        Ui.page(main).findViewById(R.id.help).performClick();
        Ui.idle();
        assertEquals(View.GONE, removeButton(grid, 0).getVisibility());

        // the menu's edit item shows the remove buttons too
        PopupMenu menu = Ui.longPress(grid, 0);
        assertEquals(context.getString(R.string.edit_favs), menu.getMenu().findItem(R.id.removefav).getTitle());
        Ui.choose(menu, R.id.removefav);
        assertEquals(View.VISIBLE, removeButton(grid, 1).getVisibility());

        // page 0 can add the removed sound again
        Ui.swipeTo(main, 0);
        addFavourite(main, 2);
        assertEquals(context.getString(R.string.added_to_favs), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = FavouritesPageTest.ReadyRewardedVideoAd.class, instrumentedPackages = "com.facebook.ads")
    public void withAnAdReadyTheRewardedLayoutOffersItAndAWatchedAdShowsTheList() {
        MainActivity main = Ui.startMain();
        addFavourite(main, 4);
        Ui.swipeTo(main, 1);

        View page = Ui.page(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rewarded_ad).getVisibility());
        assertEquals(View.INVISIBLE, Ui.grid(main).getVisibility());
        assertFalse(prefs.getBoolean("didUserWatchAd", false));

        // The button goes through ShowRewardedAd to the shadow's show, whose completion callback
        // writes the flag and refreshes this page without any swipe.
        page.findViewById(R.id.rewarded_button).performClick();
        assertTrue(prefs.getBoolean("didUserWatchAd", false));
        assertEquals(View.GONE, page.findViewById(R.id.rewarded_ad).getVisibility());
        assertEquals(View.VISIBLE, Ui.grid(main).getVisibility());
        assertEquals("Sound 5", title(Ui.grid(main), 0));
    }

    /** A rewarded ad that has loaded and, when shown, is watched to the end. */
    @Implements(RewardedVideoAd.class)
    public static class ReadyRewardedVideoAd {
        private RewardedVideoAdListener listener;

        @Implementation
        protected void setAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void loadAd() {
        }

        @Implementation
        protected boolean isAdLoaded() {
            return true;
        }

        @Implementation
        protected boolean show() {
            // Completion runs before the close callback, so the flag is written by the time the ad
            // counts as closed.
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoClosed();
            return true;
        }
    }
}
