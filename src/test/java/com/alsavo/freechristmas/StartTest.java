/*
 * Robolectric test of a first launch as the user meets it. On a first run LoadActivity sends the
 * user to LegalNotice. Accepting the notice stores isFirstRun as false and starts LoadActivity
 * again. That screen waits for the stubbed ads and then shows Start, which opens MainActivity with
 * its 57 sounds. Native graphics mode lets save draw real pixels, so each screen can be written
 * out as a PNG.
 */
package com.alsavo.freechristmas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, from the launcher as a user meets it. It also saves a picture of each screen
 * that it passes under target/screens (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void firstRunShowsNoticeThenLoadingThenStartOpensMainScreen() throws Exception {
        // setup runs create, start and resume. With no stored isFirstRun, the launcher goes
        // straight to the notice and finishes itself.
        LoadActivity launcher = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent noticeIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LegalNotice.class.getName(), noticeIntent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        LegalNotice notice = Robolectric.buildActivity(LegalNotice.class, noticeIntent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        save(dialog.getWindow().getDecorView(), "1-notice");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click, so the stored flag and the next activity can
        // be checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(notice.getSharedPreferences("localPreferences", Context.MODE_PRIVATE)
                .getBoolean("isFirstRun", true));
        Intent loadIntent = shadowOf(notice).getNextStartedActivity();
        assertEquals(LoadActivity.class.getName(), loadIntent.getComponent().getClassName());

        // later starts skip the notice: the loading screen waits for the ads, which fail twice
        LoadActivity loading = Robolectric.buildActivity(LoadActivity.class, loadIntent).setup().get();
        // The loading screen starts nothing by itself; it waits for the user to press Start.
        assertEquals(null, shadowOf(loading).getNextStartedActivity());
        Button start = loading.findViewById(R.id.start);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.loadingText).getVisibility());
        assertEquals(View.INVISIBLE, start.getVisibility());
        // Three seconds of simulated time run the ad callbacks posted to the main looper, after
        // which Start becomes visible.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, start.getVisibility());
        save(loading.getWindow().getDecorView(), "2-loading");

        start.performClick();
        Intent mainIntent = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Lets the ViewPager attach its fragments so the grid has its adapter.
        shadowOf(getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.recyclerview_id);
        assertEquals(57, grid.getAdapter().getItemCount());
        save(main.getWindow().getDecorView(), "3-page0");
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Lets page 1 settle before it is drawn.
        shadowOf(getMainLooper()).idle();
        save(main.getWindow().getDecorView(), "4-page1");
    }

    /**
     * Measures and lays out the view at exactly 480 by 800 px, so every picture has the same size
     * whatever the window reports. It then draws the view into a bitmap and writes it to
     * target/screens/<name>.png.
     */
    private static void save(View view, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs does nothing when the folder already exists, and a picture with the same name is
        // overwritten on each run.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
