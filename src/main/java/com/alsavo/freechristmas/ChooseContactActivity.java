package com.alsavo.freechristmas;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

/**
 * Opened with ACTION_EDIT on a saved sound: the user picks a contact in the system picker, and
 * that contact's custom ringtone becomes the sound. A cancelled pick changes nothing.
 */
public class ChooseContactActivity extends Activity {

    private static final int PICK_CONTACT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri soundUri = getIntent().getData();
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, soundUri.toString());
            getContentResolver().update(data.getData(), values, null, null);
        }
        finish();
    }
}
