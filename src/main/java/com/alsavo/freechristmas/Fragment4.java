/*
 * Shows a grid of the user's favorite sounds and lets a long press set one as ringtone,
 * notification sound, alarm or contact ringtone, or add it to favorites. Favorites live in the
 * "shared preferences" file as a Gson JSON list under "favorite list", plus one boolean flag per
 * sound keyed by its resource entry name. A menu choice stores the sound, its title and
 * RINGTONE_TYPE in fields, then either saves at once or starts a chain of permission requests
 * whose callbacks re-enter checkPermissionsAndSave. Saving copies the raw resource into the app's
 * external files folder, registers it with MediaStore and sets it as the system default, or opens
 * a contact picker for a contact ringtone. A looping toggle persists its state in the same
 * preferences file and is synced on resume.
 */
package com.alsavo.freechristmas;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import guy4444.smartrate.SmartRate;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Fragment4 extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private int RINGTONE_TYPE=0; //0 is undefined, 1 is ringtone, 2 is contact, 3 is notification and 4 is alarm
    /**
     * Cached permission results, refreshed before each save decision; writeContactCheck and
     * readContactCheck only matter for the contact type.
     */
    public boolean settingsCanWrite, writeContactCheck, readContactCheck;

    /**
     * Host activity captured in onAttach; nearly every method reads preferences, resources and
     * services through it, so they work only after attach.
     */
    private FragmentActivity frs1;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity){
            frs1 = (FragmentActivity) context;
        }
    }

    private MediaPlayer player;
    private Vibrator vibrator;
    List<SoundListItem> lstSound;
    ArrayList<SoundListItem> favoriteList;
    ArrayList<SoundListItem> soundDB;
    private RecyclerView myrv;
    private RecyclerViewAdapter myAdapter;
    private ToggleButton toggle;
    private TextView noFavoritesTxt;
    private ImageButton stopBtn, editFavsBtn;
    /**
     * Raw resource id and title of the sound picked in the long-press menu; kept in fields so the
     * save can run later from a permission callback without the menu position.
     */
    private int theSound;
    private String soundTitle;
    /**
     * Callback for the system "modify settings" screen; the result code is ignored and the
     * permission is checked again, and a grant continues the save chosen before the screen opened.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result)
                {
                    if(ModifySystemSettingsGranted()){
                        checkPermissionsAndSave();
                    } else {
                        Toast.makeText(frs1, frs1.getString(R.string.pleasetryagainandallow),Toast.LENGTH_SHORT).show();
                    }
                }
            });

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the fragment is started; this one handles the single WRITE_EXTERNAL_STORAGE request.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    // A contact ringtone needs the contact permissions too, so a grant for type 2
                    // moves on to that request instead of saving.
                    if (RINGTONE_TYPE!=2){
                        checkPermissionsAndSave();
                    } else {
                        askForContactPermission();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * Requests WRITE_CONTACTS and READ_CONTACTS together; checkPermissionsAndSave checks both
     * again before saving the contact ringtone.
     */
    private ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> {
                // Granted only if every returned entry is true; one denied permission shows the
                // retry toast.
                boolean granted = true;
                for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                    if (!entry.getValue()) {
                        granted = false;
                    }
                }
                if (granted) {
                    checkPermissionsAndSave();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                }
            });
    private boolean useLooping = false;
    private boolean isClicked=false;
    /**
     * isClicked and isSwiping let the swipe listener and the long-press handler suppress each
     * other; both are reset on every touch of the root view.
     */
    private boolean isSwiping=false;
    private boolean isEditModeOn=false;
    /**
     * Vibration lengths in milliseconds for taps on sounds, settings controls and the stop button.
     */
    private int vibrateTimeForSounds=10;
    private int vibrateTimeForSettings=20;
    private int vibrateTimeForStop=30;
    private boolean refreshingToggle = false; //if we are refreshing the toggle button, ignore its changed listener

    /**
     * Packs the two strings into the arguments bundle so they survive fragment recreation;
     * onCreate reads them back.
     */
    public static Fragment4 newInstance(String param1, String param2) {
        Fragment4 fragment = new Fragment4();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both loads must run before the adapter is built below, because the adapter is handed
        // lstSound.
        loadFavorites();
        buildSoundDB();
        View view = inflater.inflate(R.layout.fragment_1, container, false);
        vibrator = (Vibrator) frs1.getSystemService(Context.VIBRATOR_SERVICE);
        frs1.getString(R.string.publisher);
        // Called on every view creation with the localized dialog strings, a highlight color and
        // numeric settings passed straight to the library.
        SmartRate.Rate(frs1, getString(R.string.rate_this_app), getString(R.string.rate_tell_others), getString(R.string.continue_txt), getString(R.string.please_take), getString(R.string.click_here), getString(R.string.ask_later), getString(R.string.never), getString(R.string.cancel), getString(R.string.thanks), Color.parseColor("#3bccff"), 3, 360, 72);
        myrv = view.findViewById(R.id.recyclerview_id);
        // buildSoundDB leaves lstSound pointing at the freshly cleared soundDB, so the grid starts
        // empty until refreshAdapter fills it with favorites.
        myAdapter = new RecyclerViewAdapter(getActivity(), lstSound);
        // Column count comes from an integer resource, so it can differ per screen configuration.
        myrv.setLayoutManager(new GridLayoutManager(getActivity(), frs1.getResources().getInteger(R.integer.spancount)));
        myrv.setAdapter(myAdapter);
        toggle = view.findViewById(R.id.toggle);
        // Restores the saved looping choice before the listener is attached, so setting the
        // initial state here does not trigger a write or a toast.
        boolean looping  = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE).getBoolean("looping", false);
        if (looping){
            toggle.setChecked(true);
            useLooping=true;
        } else {
            toggle.setChecked(false);
            useLooping=false;
        }
        // Flips the stored looping flag on each user change and stops any sound currently playing.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vibrator.vibrate(vibrateTimeForSettings);
                SharedPreferences pref = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
                // The stored value, not isChecked, decides the new state: stored false becomes
                // true and stored true becomes false.
                useLooping = pref.getBoolean("looping", false);
                // Set by refreshLoopButton when it changes the toggle from code; the flag is
                // cleared and the event ignored so the stored value is not flipped back.
                if (refreshingToggle){
                    refreshingToggle=false;
                    return;
                }
                // For example, stored false and a tap to checked writes true; the following
                // setChecked(true) matches the current state, so the listener does not fire again.
                if (!useLooping) {
                    Toast.makeText(frs1, getString(R.string.looping_enabled), Toast.LENGTH_SHORT).show();
                    pref.edit().putBoolean("looping", true).commit();
                    toggle.setChecked(true);
                    useLooping=true;
                }
                else {
                    Toast.makeText(frs1, getString(R.string.looping_disabled), Toast.LENGTH_SHORT).show();
                    pref.edit().putBoolean("looping", false).commit();
                    toggle.setChecked(false);
                    useLooping=false;
                }
                MyMediaPlayer.getInstance(getActivity()).pauseSound();
            }
        });
        stopBtn = view.findViewById(R.id.stopBtn);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(vibrateTimeForStop);
                // Stop only pauses the shared player instance; the sound can be started again
                // later.
                MyMediaPlayer.getInstance(getActivity()).pauseSound();
            }
        });
        editFavsBtn = view.findViewById(R.id.help);
        editFavsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(vibrateTimeForSettings);
                AboutBox.Show(getActivity());
            }
        });
        // A short tap only vibrates here; the long press opens the save and favorite menu.
        myrv.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), myrv, new RecyclerItemClickListener.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                vibrator.vibrate(vibrateTimeForSounds);
            }
            @Override
            public void onItemLongClick(View view, int position) {
                // A long press that arrives during a swipe is dropped, so dragging across the grid
                // does not open a menu.
                if (!isSwiping) {
                    vibrator.vibrate(vibrateTimeForSettings);
                    isClicked = true;
                    showMenu(view, position);
                    MyMediaPlayer.getInstance(getActivity()).pauseSound();
                }
            }
            // Builds a popup anchored on the pressed cell; each menu item records its save type in
            // RINGTONE_TYPE before any permission request, because the callbacks dispatch on that
            // field.
            private void showMenu(View view, int position){
                if (!isSwiping){
                    PopupMenu menu = new PopupMenu(getActivity(), view);
                    menu.inflate(R.menu.main_menu);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            int id = menuItem.getItemId();
                            // The position is read when the item is clicked, not when the menu
                            // opens, so it indexes lstSound as it is at click time.
                            theSound = lstSound.get(position).getSoundFile();
                            soundTitle = lstSound.get(position).getSoundTitle();
                            if (id==R.id.setringtone) {
                                RINGTONE_TYPE=1;
                                // Below API 23 write-settings and storage permissions are granted
                                // at install time, so the save runs directly.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                    saveasring(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // On newer releases both the write-settings grant and, before
                                    // API 29, storage permission are needed; if either is missing
                                    // the request chain starts and the save happens from a
                                    // callback.
                                    settingsCanWrite = Settings.System.canWrite(getActivity());
                                    if (!settingsCanWrite || !StoragePermissionGranted()) {
                                        askForModifyPermission();
                                    } else {
                                        saveasring(theSound);
                                    }
                                }
                                return true;
                            }
                            else if (id==R.id.setnotification) {
                                RINGTONE_TYPE=3;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                    saveasnot(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    settingsCanWrite = Settings.System.canWrite(getActivity());
                                    if (!settingsCanWrite || !StoragePermissionGranted()) {
                                        askForModifyPermission();
                                    } else {
                                        saveasnot(theSound);
                                    }
                                }
                                return true;
                            }
                            else if (id==R.id.setcontact) {
                                RINGTONE_TYPE=2;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                    saveascontact(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    settingsCanWrite = Settings.System.canWrite(getActivity());
                                    // The contact ringtone also needs both contact permissions;
                                    // askForModifyPermission handles the settings and storage
                                    // grants first, then the contact request.
                                    writeContactCheck = (ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);
                                    readContactCheck = (ContextCompat.checkSelfPermission(frs1, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
                                    if (!settingsCanWrite || !StoragePermissionGranted() || !writeContactCheck || !readContactCheck) {
                                        askForModifyPermission();
                                    } else {
                                        saveascontact(theSound);
                                    }
                                }
                                return true;
                            }
                            else if (id==R.id.setalarm) {
                                RINGTONE_TYPE=4;
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                                    saveasalarm(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    settingsCanWrite = Settings.System.canWrite(getActivity());
                                    if (!settingsCanWrite || !StoragePermissionGranted()) {
                                        askForModifyPermission();
                                    } else {
                                        saveasalarm(theSound);
                                    }
                                }
                                return true;
                            }
                            else if (id==R.id.removefav) {
                                // The removefav item calls setFavorite, which adds the sound to
                                // favorites if its flag is not yet set.
                                setFavorite(theSound);
                                return true;
                            }
                            else {
                                return false;
                            }
                        }
                    });
                    menu.show();
                }
            }

        }));
        // Touches on the root view track swiping: each touch resets both flags, and a swipe
        // callback marks a swipe unless a long press already happened during this gesture.
        view.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft() {
                if (!isClicked)
                    isSwiping=true;
            }
            @Override
            public void onSwipeRight() {
                if (!isClicked)
                    isSwiping=true;
                super.onSwipeRight();
            }
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isClicked=false;
                isSwiping=false;
                return super.onTouch(v, event);
            }
        });
        return view;
    }
    /**
     * Adds a sound to favorites once, using its per-sound preference flag to reject duplicates.
     */
    private void setFavorite(int soundFile) {
        final SharedPreferences pref = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        String fileName = frs1.getResources().getResourceEntryName(soundFile);
        // Drops the first five characters of the resource entry name and parses the rest as the
        // sound number, so an entry named "abcde7" gives 7 and picks soundDB index 6; a
        // non-numeric remainder throws NumberFormatException.
        String replace = fileName.substring(5);
        int soundNumber = Integer.parseInt(replace);
        // The flag is keyed by the entry name itself; it is set only after the list has been
        // saved.
        boolean favoriteChecked = pref.getBoolean(fileName, false);
        if (!favoriteChecked){
            SoundListItem soundItem = soundDB.get(soundNumber-1);
            favoriteList.add(soundItem);
            saveFavorites();
            Toast.makeText(frs1, getString(R.string.added_to_favs), Toast.LENGTH_SHORT).show();
            pref.edit().putBoolean(fileName, true).commit();
        } else {
            Toast.makeText(frs1, getString(R.string.is_already_fav), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Switches every item's editMode on or off together and redraws the whole grid so each cell
     * can show or hide its edit state.
     */
    private void toggleRemoveMode() {
        if(!isEditModeOn) { //if editing is off, turn it on
            for (SoundListItem thisSound : lstSound) {
                thisSound.editMode = true;
                isEditModeOn = true;
            }
            myAdapter.notifyDataSetChanged();
        } else {
            for (SoundListItem thisSound : lstSound) {
                thisSound.editMode = false;
                isEditModeOn = false;
            }
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes one favorite by position from both the stored list and the grid; this works only
     * while lstSound and the stored favorites list have the same order, as after refreshAdapter.
     */
    private void removeItem(int position) {
        String fileName = lstSound.get(position).getFileName();
        SharedPreferences pref = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        // Clearing the flag lets setFavorite add this sound again later.
        pref.edit().putBoolean(fileName, false).commit();
        loadFavorites();
        // The list is reloaded from preferences first, so the position is applied to the stored
        // order, then saved back.
        favoriteList.remove(position);
        saveFavorites();
        lstSound.remove(position);
        myAdapter.notifyItemRemoved(position);
        // Rebinds the cells after the removed one, because their positions each shifted down by
        // one.
        myAdapter.notifyItemRangeChanged(position, lstSound.size());
    }

    /**
     * Serializes the whole favorites list with Gson and commits it synchronously, replacing the
     * previous JSON.
     */
    private void saveFavorites() {
        SharedPreferences pref = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String jsonFavorite = gson.toJson(favoriteList);
        editor.putString("favorite list", jsonFavorite);
        editor.commit();
    }

    /**
     * A missing key gives null JSON, which Gson turns into null; that case and any null result
     * fall back to an empty list, so favoriteList is never null afterwards.
     */
    private void loadFavorites() {
        SharedPreferences pref = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = pref.getString("favorite list", null);
        Type type = new TypeToken<ArrayList<SoundListItem>>(){}.getType();
        favoriteList = gson.fromJson(json, type);
        if (favoriteList == null)
            favoriteList = new ArrayList<>();
    }
    /**
     * Makes lstSound the same list object as soundDB, not a copy, so later changes to one show in
     * the other until lstSound is reassigned.
     */
    private void loadAllSounds() {
        lstSound = soundDB;
        if (lstSound == null)
            lstSound = new ArrayList<>();
    }
    /**
     * Reuses an existing soundDB but always empties it, then points lstSound at it.
     */
    private void buildSoundDB() {
        if (soundDB == null){
            soundDB = new ArrayList<>();
        }
        soundDB.clear();
        loadAllSounds();
    }
    /**
     * Rebuilds the grid from the stored favorites with a new adapter, and shows the no-favorites
     * text when the list ends up empty; views are looked up through the activity, so the
     * fragment's layout must be attached.
     */
    public void refreshAdapter() {
        if (lstSound != null){
            noFavoritesTxt = frs1.findViewById(R.id.no_favorites_text);
            noFavoritesTxt.setVisibility(View.GONE);
            loadFavorites();
            // A copy, so removals from lstSound do not change favoriteList directly.
            lstSound = new ArrayList<>(favoriteList);
            myrv = frs1.findViewById(R.id.recyclerview_id);
            myAdapter = new RecyclerViewAdapter(frs1, lstSound);
            myrv.setLayoutManager(new GridLayoutManager(frs1, frs1.getResources().getInteger(R.integer.spancount)));
            myrv.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();
        }
        if (lstSound.size() == 0){
            noFavoritesTxt = frs1.findViewById(R.id.no_favorites_text);
            noFavoritesTxt.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Asks for one missing grant at a time, in order: write-settings, then storage, then contacts
     * for type 2; each callback returns through checkPermissionsAndSave, which calls here again
     * for the next one.
     */
    private void askForModifyPermission() {
        Context context = frs1.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(context);
            // Write-settings cannot be requested with a dialog; it opens the system screen for
            // this package and waits for someActivityResultLauncher.
            if(!settingsCanWrite) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                someActivityResultLauncher.launch(intent);
            }
            else if (!StoragePermissionGranted()){
                askForRingtonePermission();
            }
            else if ((!writeContactCheck || !readContactCheck) && RINGTONE_TYPE==2) {
                askForContactPermission();
            }
        }
    }
    /**
     * Single re-entry point after any grant: re-checks write-settings and storage, then saves
     * according to RINGTONE_TYPE, or asks again if something is still missing.
     */
    private void checkPermissionsAndSave() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            settingsCanWrite=true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(frs1);
        }
        if (!settingsCanWrite || !StoragePermissionGranted()) {
            askForModifyPermission();
        } else {
            // Type 0 means no menu choice was recorded; 1, 3 and 4 save directly and 2 first needs
            // both contact permissions.
            switch (RINGTONE_TYPE) {
                case 0:
                    Toast.makeText(frs1, "Ringtone type not set error, try again, please contact support", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    saveasring(theSound);
                    break;
                case 2:
                    writeContactCheck = (ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED);
                    readContactCheck = (ContextCompat.checkSelfPermission(frs1, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
                    if (!writeContactCheck || !readContactCheck) {
                        askForContactPermission();
                    } else {saveascontact(theSound);}
                    break;
                case 3:
                    saveasnot(theSound);
                    break;
                case 4:
                    saveasalarm(theSound);
                    break;
                default:
                    Toast.makeText(frs1, "Unknown ringtone type error, try again", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }
    /**
     * Shows a simple OK/Cancel dialog; Cancel only closes it and OK runs the given listener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(frs1)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }
    /**
     * True below API 23, where permissions are granted at install, and from API 29, where
     * MediaStore inserts do not need this permission; between them it checks
     * WRITE_EXTERNAL_STORAGE.
     */
    private boolean StoragePermissionGranted() {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            return true;
        }
        else if (ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else return false;
    }
    /**
     * Same version split as above for write-settings; also refreshes the cached settingsCanWrite.
     */
    private boolean ModifySystemSettingsGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        } else {
            settingsCanWrite = Settings.System.canWrite(frs1);
            return settingsCanWrite;
        }
    }
    /**
     * Both contact permissions are requested in one dialog; the result goes to
     * requestMultiplePermissionsLauncher.
     */
    private void askForContactPermission() {
        requestMultiplePermissionsLauncher.launch(new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS});
    }

    /**
     * Requests storage permission for releases that need it; from API 29 it saves directly for
     * ringtone, notification or alarm and does nothing for the other types.
     */
    private void askForRingtonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            switch (RINGTONE_TYPE) {
                case 1:
                    saveasring(theSound);
                    break;
                case 3:
                    saveasnot(theSound);
                    break;
                case 4:
                    saveasalarm(theSound);
                    break;
                default: return;
            }
        }
        else {
            if (ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                //they have permission already, skip to save
                saveasring(theSound);
            }
            else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(frs1, getString(R.string.permissions_rationale), Toast.LENGTH_SHORT).show();
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            else
                requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }
    /**
     * Copies the raw sound into the app's external files folder as "<soundTitle>.mp3", then
     * registers that copy as the default phone ringtone; read or write errors end the method
     * without a message.
     */
    public void saveasring(int soundID) {
        InputStream fIn = frs1.getBaseContext().getResources().openRawResource(soundID);
        int size = 0;
        byte[] buffer;
        try {
            // The buffer is sized by available(), so the copy holds the whole resource only when
            // the stream reports its full length.
            size = fIn.available();
            buffer = new byte[size];
            fIn.read(buffer);
            fIn.close();
        } catch (IOException e) {
            return;
        }
        // An app-specific external folder, so writing the copy here does not need storage
        // permission; a file with the same title is overwritten.
        String path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        String fileName = soundTitle + ".mp3";
        boolean exists = (new File(path)).exists();
        File file = new File(path, fileName);
        if (!exists) {
            new File(path).mkdirs();
        }
        FileOutputStream save;
        try {
            save = new FileOutputStream(file);
            save.write(buffer);
            save.flush();
            save.close();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }
        // The toast reports success or failure of the MediaStore step only.
        if (SetAsRingtoneOrNotification(file, RingtoneManager.TYPE_RINGTONE)== true) {
            Toast.makeText(frs1, soundTitle + " " + getString(R.string.setasringtone),Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(frs1, "Storage error, unable to save, try again",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same copy steps as saveasring, registered as the default notification sound instead.
     */
    public void saveasnot(int soundID) {
        InputStream fIn = frs1.getBaseContext().getResources().openRawResource(soundID);
        int size = 0;
        byte[] buffer;
        try {
            size = fIn.available();
            buffer = new byte[size];
            fIn.read(buffer);
            fIn.close();
        } catch (IOException e) {
            return;
        }
        String path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        String fileName = soundTitle + ".mp3";
        boolean exists = (new File(path)).exists();
        File file = new File(path, fileName);
        if (!exists) {
            new File(path).mkdirs();
        }
        FileOutputStream save;
        try {
            save = new FileOutputStream(file);
            save.write(buffer);
            save.flush();
            save.close();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }
        if (SetAsRingtoneOrNotification(file, RingtoneManager.TYPE_NOTIFICATION)== true) {
            Toast.makeText(frs1, soundTitle + " " + getString(R.string.setasnotification),Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(frs1, "Storage error, unable to save, try again",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Puts the saved file into MediaStore flagged as ringtone or notification, then makes the new
     * entry the system default of that type; returns false only when copying bytes into MediaStore
     * fails.
     */
    private boolean SetAsRingtoneOrNotification(File file, int ringtoneOrNot) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        if (RingtoneManager.TYPE_RINGTONE == ringtoneOrNot) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == ringtoneOrNot) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }
        // Before API 29 the entry points at the file path through the DATA column; an existing row
        // with the same path is deleted first so the insert does not fail or duplicate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            frs1.getApplicationContext().getContentResolver().delete(
                    uri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), ringtoneOrNot, newUri);
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            if (RingtoneManager.TYPE_RINGTONE == ringtoneOrNot) {values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones/" + getString(R.string.app_name_in_english));}
            else if (RingtoneManager.TYPE_NOTIFICATION == ringtoneOrNot) {values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Notifications/" + getString(R.string.app_name_in_english));}
            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // Any exception while opening the output, including a null Uri from a failed insert,
            // is caught and reported as false.
            try (OutputStream outputStream = frs1.getApplicationContext().getContentResolver().openOutputStream(newUri)) {
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            // The default is set only after the bytes are written, so the system never points at
            // an empty entry.
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), ringtoneOrNot, newUri);
        }
        return true;
    }
    /**
     * Same copy steps as saveasring, registered as the default alarm sound; failure shows a
     * numbered error toast.
     */
    public void saveasalarm(int soundID) {
        InputStream fIn = frs1.getBaseContext().getResources().openRawResource(soundID);
        int size = 0;
        byte[] buffer;
        try {
            size = fIn.available();
            buffer = new byte[size];
            fIn.read(buffer);
            fIn.close();
        } catch (IOException e) {
            return;
        }
        String path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        String fileName = soundTitle + ".mp3";
        boolean exists = (new File(path)).exists();
        File file = new File(path, fileName);
        if (!exists) {
            new File(path).mkdirs();
        }
        FileOutputStream save;
        try {
            save = new FileOutputStream(file);
            save.write(buffer);
            save.flush();
            save.close();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }
        if (SetAsAlarm(file, RingtoneManager.TYPE_ALARM)== true) {
            Toast.makeText(frs1, soundTitle + " " + getString(R.string.setasalarm),Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(frs1, "Unknown alarm error, please report : code 4",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Alarm version of SetAsRingtoneOrNotification: flags IS_ALARM and, from API 29, stores the
     * entry under the Alarms folder.
     */
    private boolean SetAsAlarm(File file, int alarm) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            frs1.getApplicationContext().getContentResolver().delete(
                    uri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), alarm, newUri);
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Alarms/" + getString(R.string.app_name_in_english));
            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outputStream = frs1.getApplicationContext().getContentResolver().openOutputStream(newUri)) {
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), alarm, newUri);
        }
        return true;
    }
    /**
     * Copies the sound like the other save methods, then hands it to a contact picker; only a
     * failure shows a message, as the picker activity takes over on success.
     */
    public void saveascontact(int soundID) {
        InputStream fIn = frs1.getBaseContext().getResources().openRawResource(soundID);
        int size = 0;
        byte[] buffer;
        try {
            size = fIn.available();
            buffer = new byte[size];
            fIn.read(buffer);
            fIn.close();
        } catch (IOException e) {
            return;
        }
        String path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        String fileName = soundTitle + ".mp3";
        boolean exists = (new File(path)).exists();
        File file = new File(path, fileName);
        if (!exists) {
            new File(path).mkdirs();
        }
        FileOutputStream save;
        try {
            save = new FileOutputStream(file);
            save.write(buffer);
            save.flush();
            save.close();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }
        if (SetAsContact(file, RingtoneManager.TYPE_RINGTONE)== false) {
            Toast.makeText(frs1, "Contact Failed, try again, try reinstalling app if this message continues",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Registers the file as a ringtone in MediaStore and starts ChooseContactActivity, in the
     * package named by the package_url string, with the new entry's Uri so a contact can be
     * picked; returns false if the insert copy or the activity start fails.
     */
    private boolean SetAsContact(File file, int ringtoneOrNot) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            frs1.getApplicationContext().getContentResolver().delete(
                    uri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(uri, values);
            try {
                // ACTION_EDIT with an explicit class name sends the Uri only to that activity,
                // never to a chooser.
                Intent createContact = new Intent(Intent.ACTION_EDIT, newUri);
                createContact.setClassName(getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
                startActivity(createContact);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones/" + getString(R.string.app_name_in_english));
            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outputStream = frs1.getApplicationContext().getContentResolver().openOutputStream(newUri)) {
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                try {
                    BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
                    buf.read(bytes, 0, bytes.length);
                    buf.close();
                    outputStream.write(bytes);
                    outputStream.close();
                    outputStream.flush();
                } catch (IOException e) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            try {
                Intent createContact = new Intent(Intent.ACTION_EDIT, newUri);
                createContact.setClassName(getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
                startActivity(createContact);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
    /**
     * Favorites are reloaded in case another screen changed them, a leftover swipe flag is
     * cleared, and the toggle is resynced with the stored looping flag.
     */
    @Override
    public void onResume() {
        loadFavorites();
        isSwiping = false;
        refreshLoopButton();
        super.onResume();
    }
    /**
     * Brings the toggle in line with the stored flag without firing the listener's flip logic.
     */
    private void refreshLoopButton() {
        SharedPreferences pref = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        boolean looping  = pref.getBoolean("looping", false);
        if (looping){
            // refreshingToggle is set only when the state really changes, because setChecked calls
            // the listener only on a change; setting it otherwise would leave it true and swallow
            // the user's next tap.
            if (!toggle.isChecked()){
                refreshingToggle=true;
                toggle.setChecked(true);
                useLooping=true;
            }
        } else if (!looping){
            if (toggle.isChecked()){
                refreshingToggle=true;
                toggle.setChecked(false);
                useLooping=false;
            }
        }
    }

    /**
     * Pauses the shared player so sound does not keep playing while the fragment is not visible.
     */
    @Override
    public void onPause() {
        MyMediaPlayer.getInstance(frs1).pauseSound();
        super.onPause();
    }
}
