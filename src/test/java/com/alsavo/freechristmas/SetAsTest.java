/*
 * Each test starts MainActivity, long-presses a grid item and picks a set-as menu entry, then
 * checks what lands in MediaRows: one row with title, type, the right flag and folder, and the
 * sound's bytes both in the row's file and in an .mp3 copy in the app's external files folder. The
 * system setting then points at that row. Write-settings and contacts permissions are granted or
 * refused first, and the contact path ends in ChooseContactActivity writing the contact's custom
 * ringtone.
 */
package com.alsavo.freechristmas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** A sound as ringtone, notification, alarm or contact ringtone, with the permission steps. */
@RunWith(RobolectricTestRunner.class)
public class SetAsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MediaRows media;

    @Before
    public void phoneProviders() {
        // Registering MediaRows under the MediaStore authority makes the app's media inserts and
        // file writes land in it.
        media = Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
    }

    private void allowWriteSettings(boolean allowed) {
        // Sets this app's WRITE_SETTINGS app op to allowed or errored, which is how these tests
        // grant or withhold the write-settings permission.
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), context.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private byte[] raw(int resId) throws Exception {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            return in.readAllBytes();
        }
    }

    /** The MediaStore row that the save made, checked against what the save must give. */
    private Uri assertSaved(String title, int rawId, String flag, String folder) throws Exception {
        assertEquals(1, media.rows.size());
        Uri uri = Uri.parse("content://media/external/audio/media/1");
        ContentValues row = media.row(uri);
        assertEquals(title, row.getAsString(MediaStore.MediaColumns.TITLE));
        assertEquals("audio/mpeg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertTrue(row.getAsBoolean(flag));
        assertEquals(folder + "/" + context.getString(R.string.app_name_in_english),
                row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertArrayEquals(raw(rawId), Files.readAllBytes(media.file(uri).toPath()));
        assertArrayEquals(raw(rawId), Files.readAllBytes(new File(context.getExternalFilesDir(null), title + ".mp3").toPath()));
        return uri;
    }

    private static void assertDefault(String setting, Uri uri) {
        // Only the last segment, the row id, is compared, so the check holds whatever form of
        // media uri the setting stores.
        assertEquals(uri.getLastPathSegment(), Uri.parse(Settings.System.getString(
                RuntimeEnvironment.getApplication().getContentResolver(), setting)).getLastPathSegment());
    }

    @Test
    public void ringtoneWaitsForWriteSettingsThenSavesAndBecomesTheDefault() throws Exception {
        allowWriteSettings(false);
        MainActivity main = Ui.startMain();
        // Position 4 is Sound 5; with the permission withheld the app sends the user to this app's
        // write-settings screen and saves nothing yet.
        Ui.choose(Ui.longPress(Ui.grid(main), 4), R.id.setringtone);

        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.alsavo.freechristmas", settings.intent.getDataString());
        assertTrue(media.rows.isEmpty());

        allowWriteSettings(true);
        // The result code is 0 and no data comes back; after it the app checks the permission
        // again, now allowed, and does the save.
        shadowOf(main).receiveResult(settings.intent, 0, null);
        Ui.idle();
        Uri uri = assertSaved("Sound 5", R.raw.sound5, MediaStore.Audio.Media.IS_RINGTONE, "Ringtones");
        assertDefault(Settings.System.RINGTONE, uri);
        assertEquals("Sound 5 " + context.getString(R.string.setasringtone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void comingBackWithoutWriteSettingsAsksToAllowAndSavesNothing() {
        allowWriteSettings(false);
        MainActivity main = Ui.startMain();
        // Same path with the alarm entry, but the permission is still withheld on return.
        Ui.choose(Ui.longPress(Ui.grid(main), 4), R.id.setalarm);

        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 0, null);
        Ui.idle();
        assertEquals(context.getString(R.string.pleasetryagainandallow), ShadowToast.getTextOfLatestToast());
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void notificationFromTheFavouritesPage() throws Exception {
        MainActivity main = Ui.startMain();
        // Position 9, Sound 10, is added on page 0 so it is the only favourite, index 0 on page 1.
        Ui.choose(Ui.longPress(Ui.grid(main), 9), R.id.removefav);
        Ui.swipeTo(main, 1);
        Ui.choose(Ui.longPress(Ui.grid(main), 0), R.id.setnotification);

        Uri uri = assertSaved("Sound 10", R.raw.sound10, MediaStore.Audio.Media.IS_NOTIFICATION, "Notifications");
        assertDefault(Settings.System.NOTIFICATION_SOUND, uri);
        assertEquals("Sound 10 " + context.getString(R.string.setasnotification), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarm() throws Exception {
        MainActivity main = Ui.startMain();
        // Position 56 is the last sound, Sound 57.
        Ui.choose(Ui.longPress(Ui.grid(main), 56), R.id.setalarm);

        Uri uri = assertSaved("Sound 57", R.raw.sound57, MediaStore.Audio.Media.IS_ALARM, "Alarms");
        assertDefault(Settings.System.ALARM_ALERT, uri);
        assertEquals("Sound 57 " + context.getString(R.string.setasalarm), ShadowToast.getTextOfLatestToast());
    }

    private MainActivity askForContactRingtone() {
        MainActivity main = Ui.startMain();
        // Position 1 is Sound 2; the contact entry first asks for permissions.
        Ui.choose(Ui.longPress(Ui.grid(main), 1), R.id.setcontact);
        return main;
    }

    private static void answerContactsRequest(MainActivity main, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The app asks for two permissions at once; the same answer is given for both.
        assertEquals(2, request.requestedPermissions.length);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow application makes later permission checks pass too, not just
            // this callback.
            shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // Robolectric shows no permission dialog, so the answer is delivered by calling the
        // callback directly.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        Ui.idle();
    }

    @Test
    public void contactRingtoneAsksForContactsThenTheChosenContactGetsTheSound() throws Exception {
        MainActivity main = askForContactRingtone();
        answerContactsRequest(main, PackageManager.PERMISSION_GRANTED);

        Uri uri = assertSaved("Sound 2", R.raw.sound2, MediaStore.Audio.Media.IS_RINGTONE, "Ringtones");
        // After saving, the app opens ChooseContactActivity with ACTION_EDIT and the new row's uri
        // as data.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(uri, edit.getData());
        assertEquals("com.alsavo.freechristmas.ChooseContactActivity", edit.getComponent().getClassName());

        // setup runs onCreate with no saved state, which starts the contact pick.
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, edit).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // A picked contact with id 7 comes back; the chooser updates that contact's
        // CUSTOM_RINGTONE to the saved sound's uri and finishes.
        shadowOf(chooser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));

        ShadowContentResolver.UpdateStatement update = shadowOf(context.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals(uri.toString(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void contactRingtoneWithContactsDeniedAsksToAllow() {
        MainActivity main = askForContactRingtone();
        answerContactsRequest(main, PackageManager.PERMISSION_DENIED);

        assertEquals(context.getString(R.string.pleasetryagainandallow), ShadowToast.getTextOfLatestToast());
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void aCancelledContactPickChangesNothing() {
        // No saving happens here; the chooser only needs a sound uri in its intent.
        Intent edit = new Intent(Intent.ACTION_EDIT, Uri.parse("content://media/external/audio/media/1"));
        ChooseContactActivity chooser = Robolectric.buildActivity(ChooseContactActivity.class, edit).setup().get();
        // RESULT_CANCELED with no data fails the chooser's check, so no update is issued, yet it
        // still finishes.
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);

        assertTrue(shadowOf(context.getContentResolver()).getUpdateStatements().isEmpty());
        assertTrue(chooser.isFinishing());
    }
}
