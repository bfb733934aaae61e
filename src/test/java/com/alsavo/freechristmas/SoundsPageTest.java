/*
 * Robolectric tests of the first page of MainActivity, driven through the Ui helpers. They check
 * the MediaPlayer that MyMediaPlayer holds, the "shared preferences" store, toasts, vibration and
 * the about dialog. Each test starts its own MainActivity. The prefs field opens the same store
 * that the toggle and the favourites menu write, so the tests can both seed it and read it back.
 */
package com.alsavo.freechristmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Page 0: play, loop toggle, stop, about, add to favourites. */
@RunWith(RobolectricTestRunner.class)
public class SoundsPageTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);

    @Before
    public void registerSounds() {
        // Gives every data source a 1000 ms duration and no preparation delay, so whichever raw
        // sound the app sets can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The player is fetched anew on each call because a new tap replaces it; a local variable such
     * as first keeps the old one.
     */
    private MediaPlayer player() {
        return MyMediaPlayer.getInstance(context).player;
    }

    /**
     * The assertions expect the app to load each sound by an android.resource URI of this form, so
     * equal DataSources mean the same raw file.
     */
    private DataSource raw(int resId) {
        return DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
    }

    @Test
    public void tapPlaysTheSoundOfThatCardAndANewTapReplacesIt() {
        MainActivity main = Ui.startMain();
        RecyclerView grid = Ui.grid(main);

        Ui.tapSound(grid, 0);
        MediaPlayer first = player();
        // Card position 0 plays sound1.
        assertEquals(raw(R.raw.sound1), shadowOf(first).getDataSource());
        assertTrue(first.isPlaying());
        assertFalse(first.isLooping());
        assertEquals(10, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Looping is stored before the tap to show that the player reads the setting when a sound
        // starts, not when the page opens.
        prefs.edit().putBoolean("looping", true).commit();
        // Position 56 is sound57, the last of the 57 cards.
        Ui.tapSound(grid, 56);
        assertEquals(raw(R.raw.sound57), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        // The replaced player has reached END, so the old player is released and not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void loopToggleFlipsTheSettingAndPausesAndFollowsAChangeMadeElsewhere() {
        MainActivity main = Ui.startMain();
        Ui.tapSound(Ui.grid(main), 1);
        ToggleButton toggle = Ui.page(main).findViewById(R.id.toggle);

        // Turning looping on also pauses the sound that is playing.
        toggle.performClick();
        assertTrue(prefs.getBoolean("looping", false));
        assertTrue(toggle.isChecked());
        assertEquals(context.getString(R.string.looping_enabled), ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());

        toggle.performClick();
        assertFalse(prefs.getBoolean("looping", true));
        assertEquals(context.getString(R.string.looping_disabled), ShadowToast.getTextOfLatestToast());

        // the page 1 toggle turns looping on while page 0 is away
        Ui.swipeTo(main, 1);
        ((ToggleButton) Ui.page(main).findViewById(R.id.toggle)).performClick();
        assertTrue(prefs.getBoolean("looping", false));
        Ui.swipeTo(main, 0);
        // The same toggle view is checked again, so page 0 must re-read the stored setting when it
        // is shown again.
        assertTrue(toggle.isChecked());
        assertTrue(prefs.getBoolean("looping", false));

        // Starting from the setting made on page 1, one click turns it off, so the toggle flips
        // the stored value and not a stale copy.
        toggle.performClick();
        assertFalse(prefs.getBoolean("looping", true));
        assertFalse(toggle.isChecked());
    }

    @Test
    public void stopPausesWhatIsPlaying() {
        MainActivity main = Ui.startMain();
        Ui.tapSound(Ui.grid(main), 2);
        assertTrue(player().isPlaying());

        Ui.page(main).findViewById(R.id.stopBtn).performClick();
        assertFalse(player().isPlaying());
    }

    @Test
    public void helpShowsTheAboutBoxWithVersionAndLinks() {
        MainActivity main = Ui.startMain();
        Ui.page(main).findViewById(R.id.help).performClick();

        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView text = about.findViewById(R.id.aboutText);
        // The text starts with the version, a blank line, then about_text1, and it carries two
        // links.
        assertTrue(text.getText().toString().startsWith("Version 7.8\n\n" + context.getString(R.string.about_text1)));
        assertEquals(2, text.getUrls().length);
    }

    @Test
    public void addToFavouritesAddsOnceThenSaysItIsAlreadyThere() {
        MainActivity main = Ui.startMain();
        RecyclerView grid = Ui.grid(main);

        // A long press on the card title opens the popup menu; on this page the removefav item is
        // the one that adds a favourite.
        Ui.choose(Ui.longPress(grid, 56), R.id.removefav);
        assertEquals(context.getString(R.string.added_to_favs), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("sound57", false));
        assertTrue(prefs.getString("favorite list", "").contains("\"FileName\":\"sound57\""));

        Ui.choose(Ui.longPress(grid, 56), R.id.removefav);
        assertEquals(context.getString(R.string.is_already_fav), ShadowToast.getTextOfLatestToast());
        // Splitting on "FileName" gives one more piece than there are matches, for example 2
        // pieces for one entry, so the second add stored no duplicate.
        assertEquals(1, prefs.getString("favorite list", "").split("FileName").length - 1);

        // the page's refreshAdapter shows the saved favourites
        ((Fragment1) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).refreshAdapter();
        // After the refresh the grid lists only the one saved favourite, titled sound57.
        grid = Ui.grid(main);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.sound57), ((TextView) Ui.item(grid, 0).findViewById(R.id.sound_title_id)).getText().toString());
    }
}
