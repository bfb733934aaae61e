/*
 * Drives the rate prompt by starting MainActivity again and again, moving the stored nextShow time
 * back to count as hours passed. Each start clears the dialog record first, so a dialog found
 * afterwards came from that start; the helpers then rate by touching a star and press the dialog's
 * buttons.
 */
package com.alsavo.freechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rate prompt that page 0 opens (delay 72 hours, interval 360 hours, store from 3 stars),
 * on a screen wide enough for the dialog to hold more than five stars.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp")
public class RatePromptTest {

    private static final long HOUR = 60L * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The prompt's own preference file; its nextShow entry holds when the prompt may show next.
     */
    private final SharedPreferences rate = context.getSharedPreferences("SmartRate", Context.MODE_PRIVATE);
    private MainActivity main;

    /** Opens page 0 as if the given hours had passed since the prompt last set its next time. */
    private AlertDialog openPageAfter(long hours) {
        if (rate.contains("nextShow")) {
            // Before the first start there is no nextShow to move; that start writes it. Example:
            // openPageAfter(0), then (71) moves it back 71 hours, still short of 72, then (2)
            // makes 73 and the prompt shows.
            rate.edit().putLong("nextShow", rate.getLong("nextShow", 0) - hours * HOUR).commit();
        }
        ShadowDialog.reset();
        main = Ui.startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Touches the given star as drawn, one star image wide each, and continues. */
    private static void rateAndContinue(AlertDialog dialog, int stars) {
        ViewGroup custom = dialog.findViewById(android.R.id.custom);
        RatingBar bar = (RatingBar) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        // The centre of the chosen star: for 5 stars, the left padding plus 4.5 star widths.
        float x = bar.getPaddingLeft() + bar.getProgressDrawable().getIntrinsicWidth() * (stars - 0.5f);
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        assertEquals(stars, bar.getRating(), 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
    }

    @Test
    public void promptWaitsForItsDelayAndAHighRatingLeadsToTheStore() {
        assertNull(openPageAfter(0));
        assertNull(openPageAfter(71));
        AlertDialog dialog = openPageAfter(2);
        assertEquals(context.getString(R.string.rate_tell_others),
                shadowOf(dialog).getMessage().toString());

        // Five stars is at least three, so continuing leads to the store dialog, whose positive
        // button opens the market link.
        rateAndContinue(dialog, 5);
        AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.alsavo.freechristmas", intent.getDataString());

        // Once the store was offered, even 10000 hours later no prompt shows.
        assertNull(openPageAfter(10000));
    }

    @Test
    public void lowRatingThanksLaterWaitsTheIntervalAndNeverStops() {
        // A nextShow of 0 is already past, so the first start shows the prompt.
        rate.edit().putLong("nextShow", 0).commit();
        AlertDialog dialog = openPageAfter(0);
        // The neutral button postpones by the 360-hour interval: 359 hours is too soon, 2 more is
        // past it.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNull(openPageAfter(359));
        dialog = openPageAfter(2);
        // Two stars is below three: a thanks toast, the dialog closes, and the prompt never
        // returns.
        rateAndContinue(dialog, 2);
        assertEquals(context.getString(R.string.thanks), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(openPageAfter(10000));

        rate.edit().clear().putLong("nextShow", 0).commit();
        openPageAfter(0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(openPageAfter(10000));
    }
}
