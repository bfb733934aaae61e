/*
 * Helpers that act on the running MainActivity through its real views. After each action they
 * advance the main looper by 100 ms, so work posted by the app runs before the test checks the
 * result. page treats the resumed fragment as the page on screen, and grid, item, tapSound and
 * longPress build on it. tapSound and longPress differ only in which child is touched and how long
 * it is held: 50 ms for a tap, 700 ms for a long press.
 */
package com.alsavo.freechristmas;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** Drives the app as a user does: taps, long presses and swipes on the real views. */
final class Ui {

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The page shown: the one fragment resumed. */
    static View page(MainActivity main) {
        // Returns the first resumed fragment; if none is resumed the test fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isResumed()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    static RecyclerView grid(MainActivity main) {
        return page(main).findViewById(R.id.recyclerview_id);
    }

    static void swipeTo(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(page, false);
        idle();
    }

    static View item(RecyclerView grid, int position) {
        // A RecyclerView binds only the rows near the screen, and findViewHolderForAdapterPosition
        // gives null for an unbound one. Scrolling and idling first makes the row exist.
        grid.scrollToPosition(position);
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tapSound(RecyclerView grid, int position) {
        View item = item(grid, position);
        touch(grid, item, item.findViewById(R.id.sound_xml_button_id), 50);
    }

    static PopupMenu longPress(RecyclerView grid, int position) {
        View item = item(grid, position);
        touch(grid, item, item.findViewById(R.id.sound_title_id), 700);
        // Returns the most recent popup, which is an earlier one if this press opened none.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static void choose(PopupMenu menu, int id) {
        // Calls the menu's listener directly with the chosen item instead of clicking a menu row.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(id));
        idle();
    }

    private static void touch(RecyclerView grid, View item, View target, long holdMillis) {
        // The grid coordinate is the item's offset in the grid plus the target's offset in its
        // parent, plus half its size. For example, an item at top 200 and a 40 px high target at
        // top 10 give y = 230.
        float x = item.getLeft() + target.getLeft() + target.getWidth() / 2f;
        float y = item.getTop() + target.getTop() + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock between down and up is what makes 700 ms count as a long press and
        // 50 ms as a tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
