/*
 * Checks that MainActivity creates both pager pages at start and that the resumed state follows
 * the current page as the test swipes to page 1 and back.
 */
package com.alsavo.freechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The main screen: two swipeable pages, each resumed only while shown. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void swipingResumesThePageShownAndPausesTheOther() {
        MainActivity main = Ui.startMain();
        // Both fragments already exist because the pager keeps the page next to the current one
        // alive; they are found by type, not by index.
        List<Fragment> pages = main.getSupportFragmentManager().getFragments();
        Fragment1 sounds = (Fragment1) pages.stream().filter(f -> f instanceof Fragment1).findFirst().get();
        Fragment2 favourites = (Fragment2) pages.stream().filter(f -> f instanceof Fragment2).findFirst().get();
        assertEquals(0, main.TabPosition());
        assertTrue(sounds.isResumed());
        assertFalse(favourites.isResumed());
        // Page 0's grid lists sound1 to sound57.
        assertEquals(57, Ui.grid(main).getAdapter().getItemCount());

        Ui.swipeTo(main, 1);
        assertEquals(1, main.TabPosition());
        assertFalse(sounds.isResumed());
        assertTrue(favourites.isResumed());

        Ui.swipeTo(main, 0);
        assertEquals(0, main.TabPosition());
        assertTrue(sounds.isResumed());
        assertFalse(favourites.isResumed());
    }
}
