/*
 * Shows a grid of sound buttons and lets the user loop, stop or favorite sounds, or install one as
 * the phone's ringtone, notification, alarm or a contact's ringtone. onCreateView rebuilds the
 * 57-entry catalog in soundDB, points lstSound at it and binds a RecyclerView, while
 * refreshAdapter swaps lstSound for a copy of the favorites stored as JSON in the "shared
 * preferences" store. A long press opens a popup whose choice is kept in theSound, soundTitle and
 * RINGTONE_TYPE, because the permission screens and their result launchers finish later and call
 * checkPermissionsAndSave, which reads those fields again. A save copies the raw resource to the
 * app's external files folder, registers it with MediaStore, and then either makes it the default
 * for its type or hands it to a contact picker.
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
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import io.github.muddz.styleabletoast.StyleableToast;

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

/**
 * Fragment whose view, listeners and permission launchers all depend on frs1 being set in
 * onAttach; the looping flag, the favorites list and the per-sound favorite flags persist across
 * sessions through SharedPreferences.
 */
public class Fragment1 extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private Vibrator vibrator;
    private ToggleButton toggle;
    private ImageButton stopBtn;


    private ImageButton editFavsBtn;
    /**
     * Host activity captured in onAttach; nearly every method dereferences it, so the fragment
     * must be attached to a FragmentActivity before its view is created.
     */
    private FragmentActivity frs1;
    /**
     * Latest long-press menu, kept in a field so onPause and dismissThePopUp can close it.
     */
    private PopupMenu popup;
    /**
     * Raw resource id and display title of the sound last picked from the popup; the save methods
     * read soundTitle from this field, so both must stay set while a permission request is
     * pending.
     */
    private int theSound;
    private String soundTitle;
    /**
     * Pending target chosen in the popup: 1 ringtone, 2 contact, 3 notification, 4 alarm; 0 means
     * nothing has been picked yet and makes checkPermissionsAndSave show an error toast.
     */
    private int RINGTONE_TYPE = 0;

    private RecyclerViewAdapter myAdapter;
    private RecyclerView myrv;


    /**
     * Results of the latest permission checks, refreshed just before use; askForModifyPermission
     * reads the two contact flags as last set by the popup or by checkPermissionsAndSave.
     */
    public boolean settingsCanWrite;
    public boolean writeContactCheck;
    public boolean readContactCheck;
    /**
     * Mirror of the "looping" preference, updated by the toggle listener and refreshLoopButton.
     */
    private boolean useLooping = false;
    /**
     * Set by toggleRemoveMode to track whether the items are currently in edit mode.
     */
    private boolean isEditModeOn = false;
    private TextView noFavoritesTxt;

    /**
     * Vibration lengths in milliseconds for a sound tap, a settings or long-press action, and the
     * stop button.
     */
    private int vibrateTimeForSounds = 10;
    private int vibrateTimeForSettings = 20;
    private int vibrateTimeForStop = 30;

    /**
     * Full catalog built by buildSoundDB in sound1 to sound57 order, so sound number N sits at
     * index N-1; setFavorite relies on that order.
     */
    ArrayList<SoundListItem> soundDB;
    /**
     * Favorites as last loaded from or saved to the "favorite list" JSON preference.
     */
    ArrayList<SoundListItem> favoriteList;

    /**
     * List the adapter shows: the same object as soundDB after onCreateView, or a copy of
     * favoriteList after refreshAdapter.
     */
    List<SoundListItem> lstSound;

    /**
     * Set true and not changed in this class, so tapped items get the bounce animation.
     */
    private boolean useAnimatedSoundButtons = true;
    /**
     * One-shot flag that tells the toggle listener to ignore the next change because
     * refreshLoopButton made it from code.
     */
    private boolean refreshingToggle = false;

    /**
     * Keeps the host only when it is a FragmentActivity; otherwise frs1 stays null and later calls
     * on it fail.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            frs1 = (FragmentActivity) context;
        }
    }


    /**
     * Factory that stores the two strings as fragment arguments, which the system restores when it
     * recreates the fragment.
     */
    public static Fragment1 newInstance(String param1, String param2) {
        Fragment1 fragment = new Fragment1();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads back the factory arguments when present; a fragment built with the plain constructor
     * leaves both fields null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Favorites are loaded and the catalog rebuilt before inflation so lstSound is ready when
        // the adapter is created below; buildSoundDB clears soundDB before refilling it, so
        // running this on every view creation does not grow the list.
        loadFavorites();
        buildSoundDB();

        View rootView = inflater.inflate(R.layout.fragment_1, container, false);

        // The listeners below call this vibrator without a null check.
        vibrator = (Vibrator) frs1.getSystemService(Context.VIBRATOR_SERVICE);

        frs1.getString(R.string.publisher);

        // Hands the rating prompt its localized texts, an accent color and numeric settings; this
        // call runs every time the view is created.
        SmartRate.Rate(
                frs1,
                getString(R.string.rate_this_app),
                getString(R.string.rate_tell_others),
                getString(R.string.continue_txt),
                getString(R.string.please_take),
                getString(R.string.click_here),
                getString(R.string.ask_later),
                getString(R.string.never),
                getString(R.string.cancel),
                getString(R.string.thanks),
                Color.parseColor("#3bccff"),
                3,
                360,
                72);


        myrv = rootView.findViewById(R.id.recyclerview_id);
        // The adapter receives lstSound itself, which here is the soundDB object, so later changes
        // to that list reach the grid once the adapter is notified.
        myAdapter = new RecyclerViewAdapter(getActivity(), lstSound);
        // Column count comes from an integer resource, so it can differ by screen configuration.
        myrv.setLayoutManager(new GridLayoutManager(getActivity(), frs1.getResources().getInteger(R.integer.spancount)));
        myrv.setAdapter(myAdapter);

        toggle = rootView.findViewById(R.id.toggle);
        // Initial toggle state comes from the stored "looping" flag; this runs before the listener
        // is attached, so setting it here does not fire the listener.
        SharedPreferences prefHelp2 = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        boolean loopStatus = prefHelp2.getBoolean("looping", false);
        if (loopStatus) {
            toggle.setChecked(true);
            useLooping = true;
        } else {
            toggle.setChecked(false);
            useLooping = false;
        }

        // The stored preference, not isChecked, decides the new state: the listener reads the
        // flag, flips it and writes it back. Example: stored false, user taps, the "looping
        // enabled" toast shows, "looping" becomes true and useLooping true. Calling setChecked
        // with the value the button already holds fires no second change, so the listener does not
        // loop.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Animation goTranslate = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                toggle.startAnimation(goTranslate);
                vibrator.vibrate(vibrateTimeForSettings);

                SharedPreferences prefs = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
                // The stored value is reloaded before the guard, so even a skipped, code-driven
                // change leaves useLooping matching the preference.
                useLooping = prefs.getBoolean("looping", false);

                // a setChecked() call made from code also fires this listener;
                // refreshingToggle marks that call so it is skipped once
                if(refreshingToggle){
                    refreshingToggle = false;
                    return;
                }

                if(!useLooping){
                    StyleableToast.makeText(frs1, getString(R.string.looping_enabled), Toast.LENGTH_SHORT, R.style.toast_normal).show();
                    // commit writes synchronously, so the new flag is stored before any later read
                    // in this fragment.
                    prefs.edit().putBoolean("looping", true).commit();
                    toggle.setChecked(true);
                    useLooping = true;
                } else {
                    StyleableToast.makeText(frs1, getString(R.string.looping_disabled), Toast.LENGTH_SHORT, R.style.toast_normal).show();
                    prefs.edit().putBoolean("looping", false).commit();
                    toggle.setChecked(false);
                    useLooping = false;
                }
                // Any playing sound is paused on every loop change, in both branches.
                MyMediaPlayer.getInstance(getActivity()).pauseSound();
            }
        });

        // Stop pauses the shared MyMediaPlayer instance after the bounce and a 30 ms buzz.
        stopBtn = rootView.findViewById(R.id.stopBtn);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation goTranslate = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                stopBtn.startAnimation(goTranslate);
                vibrator.vibrate(vibrateTimeForStop);
                MyMediaPlayer.getInstance(getActivity()).pauseSound();
            }
        });

        // This button, bound to the help view, opens the about box rather than editing favorites.
        editFavsBtn = rootView.findViewById(R.id.help);
        editFavsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation goTranslate = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                editFavsBtn.startAnimation(goTranslate);
                AboutBox.Show(getActivity());
                vibrator.vibrate(vibrateTimeForSettings);
            }
        });

        // Short taps only give feedback here; long taps open the action menu and pause playback.
        myrv.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), myrv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {

                vibrator.vibrate(vibrateTimeForSounds);
                if (useAnimatedSoundButtons) {
                    Animation goTranslate = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                    view.startAnimation(goTranslate);
                }

            }

            // Playback is paused even when showMenu returns early because another tab is showing.
            @Override public void onItemLongClick(View view, int position) {
                vibrator.vibrate(vibrateTimeForSettings);
                showMenu(view, position);
                MyMediaPlayer.getInstance(getActivity()).pauseSound();
            }

            private void showMenu(View v, int position) {
                // The menu is offered only when the host reports tab 0; on any other tab a long
                // press gives just the vibration and the pause.
                if (((MainActivity) requireActivity()).TabPosition() != 0) {
                    return;
                }
                // A new PopupMenu replaces the field each time, so only the latest menu can be
                // dismissed later.
                popup = new PopupMenu(getActivity(), v);
                //inflating menu from xml resource
                popup.inflate(R.menu.main_menu);

                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Title and resource are read from lstSound when a menu item is chosen,
                        // not when the menu opens, and stay in fields for permission callbacks
                        // that may run much later.
                        theSound = lstSound.get(position).getSoundFile();
                        soundTitle = lstSound.get(position).getSoundTitle();
                        switch (menuItem.getItemId()) {
                            case R.id.setringtone:
                                // Below Android 6 there is no runtime grant, so saving runs at
                                // once; from 6 on it needs the write-settings grant and, before
                                // Android 10, storage permission.
                                RINGTONE_TYPE = 1; //ring

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    saveasring(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                    // canWrite reports whether the user has let the app modify
                                    // system settings, which setActualDefaultRingtoneUri needs.
                                    settingsCanWrite =  Settings.System.canWrite(getActivity());
                                    if (settingsCanWrite && StoragePermissionGranted()){
                                        saveasring(theSound);
                                    } else {
                                        // When a grant is missing the save is deferred:
                                        // askForModifyPermission starts the grant chain, and
                                        // checkPermissionsAndSave later re-reads RINGTONE_TYPE and
                                        // theSound.
                                        askForModifyPermission();
                                    }
                                }
                                return true;
                            case R.id.setnotification:
                                RINGTONE_TYPE = 3; //not

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    saveasnot(theSound);

                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    settingsCanWrite =  Settings.System.canWrite(getActivity());
                                    if (settingsCanWrite && StoragePermissionGranted()){
                                        saveasnot(theSound);
                                    } else {
                                        askForModifyPermission();
                                    }
                                }
                                return true;
                            case R.id.setcontact:
                                RINGTONE_TYPE = 2; //con

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    saveascontact(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                    settingsCanWrite =  Settings.System.canWrite(getActivity());
                                    // Contact ringtones also need both contact permissions,
                                    // checked here and again in checkPermissionsAndSave.
                                    writeContactCheck = ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                                    readContactCheck = ContextCompat.checkSelfPermission(frs1, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                                    if (settingsCanWrite && StoragePermissionGranted() && writeContactCheck && readContactCheck){
                                        saveascontact(theSound);
                                    } else {
                                        askForModifyPermission();
                                    }
                                }
                                return true;
                            case R.id.setalarm:
                                RINGTONE_TYPE = 4; //alarm

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    saveasalarm(theSound);
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                    settingsCanWrite =  Settings.System.canWrite(getActivity());
                                    if (settingsCanWrite && StoragePermissionGranted()){
                                        saveasalarm(theSound);
                                    } else {
                                        askForModifyPermission();
                                    }
                                }
                                return true;
                            // This item calls setFavorite, which adds the sound to favorites if
                            // its flag is not yet set and otherwise shows the already-favorite
                            // toast.
                            case R.id.removefav:
                                setFavorite(theSound);
                                return true;

                            // Unknown ids return false so the menu framework handles them.
                            default:
                                return false;
                        }
                    }
                });
                //displaying the popup
                popup.show();
            }
        }));


        return rootView;
    }

    /**
     * Maps a raw resource id to its "soundN" key, uses that key as the per-sound favorite flag,
     * and appends the catalog entry to favoriteList when the flag is unset.
     */
    private void setFavorite(int sound){
        // An id that matches none of the 57 branches keeps "sound1", so it falls back to the first
        // catalog entry.
        String attrib = "sound1"; //default val, wont be used unless theSound check fails
        SharedPreferences prefHelp = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        if (sound == R.raw.sound1){ attrib = "sound1"; }
        else if (sound == R.raw.sound2){ attrib = "sound2"; }
        else if (sound == R.raw.sound3){ attrib = "sound3"; }
        else if (sound == R.raw.sound4){ attrib = "sound4"; }
        else if (sound == R.raw.sound5){ attrib = "sound5"; }
        else if (sound == R.raw.sound6){ attrib = "sound6"; }
        else if (sound == R.raw.sound7){ attrib = "sound7"; }
        else if (sound == R.raw.sound8){ attrib = "sound8"; }
        else if (sound == R.raw.sound9){ attrib = "sound9"; }
        else if (sound == R.raw.sound10){ attrib = "sound10"; }
        else if (sound == R.raw.sound11){ attrib = "sound11"; }
        else if (sound == R.raw.sound12){ attrib = "sound12"; }
        else if (sound == R.raw.sound13){ attrib = "sound13"; }
        else if (sound == R.raw.sound14){ attrib = "sound14"; }
        else if (sound == R.raw.sound15){ attrib = "sound15"; }
        else if (sound == R.raw.sound16){ attrib = "sound16"; }
        else if (sound == R.raw.sound17){ attrib = "sound17"; }
        else if (sound == R.raw.sound18){ attrib = "sound18"; }
        else if (sound == R.raw.sound19){ attrib = "sound19"; }
        else if (sound == R.raw.sound20){ attrib = "sound20"; }
        else if (sound == R.raw.sound21){ attrib = "sound21"; }
        else if (sound == R.raw.sound22){ attrib = "sound22"; }
        else if (sound == R.raw.sound23){ attrib = "sound23"; }
        else if (sound == R.raw.sound24){ attrib = "sound24"; }
        else if (sound == R.raw.sound25){ attrib = "sound25"; }
        else if (sound == R.raw.sound26){ attrib = "sound26"; }
        else if (sound == R.raw.sound27){ attrib = "sound27"; }
        else if (sound == R.raw.sound28){ attrib = "sound28"; }
        else if (sound == R.raw.sound29){ attrib = "sound29"; }
        else if (sound == R.raw.sound30){ attrib = "sound30"; }
        else if (sound == R.raw.sound31){ attrib = "sound31"; }
        else if (sound == R.raw.sound32){ attrib = "sound32"; }
        else if (sound == R.raw.sound33){ attrib = "sound33"; }
        else if (sound == R.raw.sound34){ attrib = "sound34"; }
        else if (sound == R.raw.sound35){ attrib = "sound35"; }
        else if (sound == R.raw.sound36){ attrib = "sound36"; }
        else if (sound == R.raw.sound37){ attrib = "sound37"; }
        else if (sound == R.raw.sound38){ attrib = "sound38"; }
        else if (sound == R.raw.sound39){ attrib = "sound39"; }
        else if (sound == R.raw.sound40){ attrib = "sound40"; }
        else if (sound == R.raw.sound41){ attrib = "sound41"; }
        else if (sound == R.raw.sound42){ attrib = "sound42"; }
        else if (sound == R.raw.sound43){ attrib = "sound43"; }
        else if (sound == R.raw.sound44){ attrib = "sound44"; }
        else if (sound == R.raw.sound45){ attrib = "sound45"; }
        else if (sound == R.raw.sound46){ attrib = "sound46"; }
        else if (sound == R.raw.sound47){ attrib = "sound47"; }
        else if (sound == R.raw.sound48){ attrib = "sound48"; }
        else if (sound == R.raw.sound49){ attrib = "sound49"; }
        else if (sound == R.raw.sound50){ attrib = "sound50"; }
        else if (sound == R.raw.sound51){ attrib = "sound51"; }
        else if (sound == R.raw.sound52){ attrib = "sound52"; }
        else if (sound == R.raw.sound53){ attrib = "sound53"; }
        else if (sound == R.raw.sound54){ attrib = "sound54"; }
        else if (sound == R.raw.sound55){ attrib = "sound55"; }
        else if (sound == R.raw.sound56){ attrib = "sound56"; }
        else if (sound == R.raw.sound57){ attrib = "sound57"; }

        // The key is "sound" followed by a number, so dropping its first five characters leaves
        // the number. Example: R.raw.sound12 gives "sound12", then "12", pos 12 and soundDB index
        // 11.
        String num = attrib.substring(5);
        int pos = Integer.parseInt(num);


        // The boolean preference named by the key prevents duplicates in favoriteList; removeItem
        // clears it again.
        boolean in = prefHelp.getBoolean(attrib, false);
        if (!in) {
            // pos is 1 to 57, so pos-1 stays within the 57 entries buildSoundDB adds.
            SoundListItem item = soundDB.get(pos -1); ///// because indexes start at 0

            favoriteList.add(item);
            // The list is saved before the flag is set; both writes use commit.
            saveFavorites();

            StyleableToast.makeText(frs1, getString(R.string.added_to_favs), Toast.LENGTH_SHORT, R.style.toast_fav).show();
            prefHelp.edit().putBoolean(attrib, true).commit();

        } else {
            StyleableToast.makeText(frs1, getString(R.string.is_already_fav), Toast.LENGTH_SHORT, R.style.toast_fav).show();
        }
    }

    /**
     * Flips editMode on every item in lstSound and redraws the whole grid.
     */
    private void toggleRemoveMode() {
        if (!isEditModeOn) {
            for (SoundListItem item : lstSound) {
                item.editMode = true;
                // The mode flag is set inside the loop, so with an empty lstSound it keeps its old
                // value.
                isEditModeOn = true;
            }
            myAdapter.notifyDataSetChanged();
        } else {
            for (SoundListItem item : lstSound) {
                item.editMode = false;
                isEditModeOn = false;
            }
            myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Un-favorites the item at position: clears its flag by file name, reloads favorites, then
     * removes that index from both favoriteList and lstSound, so the two lists must be in the same
     * order, as they are right after refreshAdapter.
     */
    private void removeItem(int position){
        String attrib = lstSound.get(position).getFileName();

        SharedPreferences prefHelp = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        prefHelp.edit().putBoolean(attrib, false).commit();

        // Reloading first makes the removal act on the stored list rather than an in-memory one
        // that may be out of date.
        loadFavorites();
        favoriteList.remove(position);
        saveFavorites();

        lstSound.remove(position);
        myAdapter.notifyItemRemoved(position);
        // After notifyItemRemoved, rebinding from position onward updates the items that shifted
        // up one place.
        myAdapter.notifyItemRangeChanged(position, lstSound.size());
    }

    /**
     * Serializes favoriteList with Gson and stores it under "favorite list"; commit blocks until
     * written.
     */
    private void saveFavorites() {
        SharedPreferences prefHelp = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefHelp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(favoriteList);
        prefsEditor.putString("favorite list", json);
        prefsEditor.commit();
    }

    /**
     * Inverse of saveFavorites; the TypeToken keeps the element type so Gson builds SoundListItem
     * objects instead of maps.
     */
    private void loadFavorites() {
        SharedPreferences prefHelp = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefHelp.getString("favorite list", null);
        Type type = new TypeToken<ArrayList<SoundListItem>>() {}.getType();
        favoriteList = gson.fromJson(json, type);

        // With no stored JSON, fromJson returns null, so an empty list is substituted and callers
        // never see null.
        if (favoriteList == null) {
            favoriteList = new ArrayList<>();
        }
    }

    /**
     * lstSound becomes the same list object as soundDB, not a copy, so clearing soundDB also
     * empties the grid's list.
     */
    private void loadAllSounds(){
        lstSound = soundDB;
        if (lstSound == null) {
            lstSound = new ArrayList<>();
        }
    }

    /**
     * Reuses the existing list when present and clears it first, so repeated view creation keeps
     * exactly 57 entries in order.
     */
    private void buildSoundDB() {
        if (soundDB == null){
            soundDB = new ArrayList<>();
        }
        soundDB.clear(); // <-- erase database first before adding all sounds

        // Each entry gets a localized title, a "soundN" key, the string "0", a button drawable and
        // the raw audio; the key number must equal the list position plus one for setFavorite.
        soundDB.add(new SoundListItem(getString(R.string.sound1), "sound1", "0", R.drawable.button_1, R.raw.sound1));
        soundDB.add(new SoundListItem(getString(R.string.sound2), "sound2", "0", R.drawable.button_2, R.raw.sound2));
        soundDB.add(new SoundListItem(getString(R.string.sound3), "sound3", "0", R.drawable.button_3, R.raw.sound3));
        soundDB.add(new SoundListItem(getString(R.string.sound4), "sound4", "0", R.drawable.button_4, R.raw.sound4));
        soundDB.add(new SoundListItem(getString(R.string.sound5), "sound5", "0", R.drawable.button_5, R.raw.sound5));
        soundDB.add(new SoundListItem(getString(R.string.sound6), "sound6", "0", R.drawable.button_6, R.raw.sound6));
        soundDB.add(new SoundListItem(getString(R.string.sound7), "sound7", "0", R.drawable.button_7, R.raw.sound7));
        soundDB.add(new SoundListItem(getString(R.string.sound8), "sound8", "0", R.drawable.button_8, R.raw.sound8));
        soundDB.add(new SoundListItem(getString(R.string.sound9), "sound9", "0", R.drawable.button_9, R.raw.sound9));
        soundDB.add(new SoundListItem(getString(R.string.sound10), "sound10", "0", R.drawable.button_10, R.raw.sound10));
        soundDB.add(new SoundListItem(getString(R.string.sound11), "sound11", "0", R.drawable.button_11, R.raw.sound11));
        soundDB.add(new SoundListItem(getString(R.string.sound12), "sound12", "0", R.drawable.button_12, R.raw.sound12));
        soundDB.add(new SoundListItem(getString(R.string.sound13), "sound13", "0", R.drawable.button_13, R.raw.sound13));
        soundDB.add(new SoundListItem(getString(R.string.sound14), "sound14", "0", R.drawable.button_14, R.raw.sound14));
        soundDB.add(new SoundListItem(getString(R.string.sound15), "sound15", "0", R.drawable.button_15, R.raw.sound15));
        soundDB.add(new SoundListItem(getString(R.string.sound16), "sound16", "0", R.drawable.button_16, R.raw.sound16));
        soundDB.add(new SoundListItem(getString(R.string.sound17), "sound17", "0", R.drawable.button_17, R.raw.sound17));
        soundDB.add(new SoundListItem(getString(R.string.sound18), "sound18", "0", R.drawable.button_18, R.raw.sound18));
        soundDB.add(new SoundListItem(getString(R.string.sound19), "sound19", "0", R.drawable.button_19, R.raw.sound19));
        soundDB.add(new SoundListItem(getString(R.string.sound20), "sound20", "0", R.drawable.button_20, R.raw.sound20));
        soundDB.add(new SoundListItem(getString(R.string.sound21), "sound21", "0", R.drawable.button_21, R.raw.sound21));
        soundDB.add(new SoundListItem(getString(R.string.sound22), "sound22", "0", R.drawable.button_22, R.raw.sound22));
        soundDB.add(new SoundListItem(getString(R.string.sound23), "sound23", "0", R.drawable.button_23, R.raw.sound23));
        soundDB.add(new SoundListItem(getString(R.string.sound24), "sound24", "0", R.drawable.button_24, R.raw.sound24));
        soundDB.add(new SoundListItem(getString(R.string.sound25), "sound25", "0", R.drawable.button_25, R.raw.sound25));
        soundDB.add(new SoundListItem(getString(R.string.sound26), "sound26", "0", R.drawable.button_26, R.raw.sound26));
        soundDB.add(new SoundListItem(getString(R.string.sound27), "sound27", "0", R.drawable.button_27, R.raw.sound27));
        soundDB.add(new SoundListItem(getString(R.string.sound28), "sound28", "0", R.drawable.button_28, R.raw.sound28));
        soundDB.add(new SoundListItem(getString(R.string.sound29), "sound29", "0", R.drawable.button_29, R.raw.sound29));
        soundDB.add(new SoundListItem(getString(R.string.sound30), "sound30", "0", R.drawable.button_30, R.raw.sound30));
        soundDB.add(new SoundListItem(getString(R.string.sound31), "sound31", "0", R.drawable.button_31, R.raw.sound31));
        soundDB.add(new SoundListItem(getString(R.string.sound32), "sound32", "0", R.drawable.button_32, R.raw.sound32));
        soundDB.add(new SoundListItem(getString(R.string.sound33), "sound33", "0", R.drawable.button_33, R.raw.sound33));
        soundDB.add(new SoundListItem(getString(R.string.sound34), "sound34", "0", R.drawable.button_34, R.raw.sound34));
        soundDB.add(new SoundListItem(getString(R.string.sound35), "sound35", "0", R.drawable.button_35, R.raw.sound35));
        soundDB.add(new SoundListItem(getString(R.string.sound36), "sound36", "0", R.drawable.button_36, R.raw.sound36));
        soundDB.add(new SoundListItem(getString(R.string.sound37), "sound37", "0", R.drawable.button_37, R.raw.sound37));
        soundDB.add(new SoundListItem(getString(R.string.sound38), "sound38", "0", R.drawable.button_38, R.raw.sound38));
        soundDB.add(new SoundListItem(getString(R.string.sound39), "sound39", "0", R.drawable.button_39, R.raw.sound39));
        soundDB.add(new SoundListItem(getString(R.string.sound40), "sound40", "0", R.drawable.button_40, R.raw.sound40));
        soundDB.add(new SoundListItem(getString(R.string.sound41), "sound41", "0", R.drawable.button_41, R.raw.sound41));
        soundDB.add(new SoundListItem(getString(R.string.sound42), "sound42", "0", R.drawable.button_42, R.raw.sound42));
        soundDB.add(new SoundListItem(getString(R.string.sound43), "sound43", "0", R.drawable.button_43, R.raw.sound43));
        soundDB.add(new SoundListItem(getString(R.string.sound44), "sound44", "0", R.drawable.button_44, R.raw.sound44));
        soundDB.add(new SoundListItem(getString(R.string.sound45), "sound45", "0", R.drawable.button_45, R.raw.sound45));
        soundDB.add(new SoundListItem(getString(R.string.sound46), "sound46", "0", R.drawable.button_46, R.raw.sound46));
        soundDB.add(new SoundListItem(getString(R.string.sound47), "sound47", "0", R.drawable.button_47, R.raw.sound47));
        soundDB.add(new SoundListItem(getString(R.string.sound48), "sound48", "0", R.drawable.button_48, R.raw.sound48));
        soundDB.add(new SoundListItem(getString(R.string.sound49), "sound49", "0", R.drawable.button_49, R.raw.sound49));
        soundDB.add(new SoundListItem(getString(R.string.sound50), "sound50", "0", R.drawable.button_50, R.raw.sound50));
        soundDB.add(new SoundListItem(getString(R.string.sound51), "sound51", "0", R.drawable.button_51, R.raw.sound51));
        soundDB.add(new SoundListItem(getString(R.string.sound52), "sound52", "0", R.drawable.button_52, R.raw.sound52));
        soundDB.add(new SoundListItem(getString(R.string.sound53), "sound53", "0", R.drawable.button_53, R.raw.sound53));
        soundDB.add(new SoundListItem(getString(R.string.sound54), "sound54", "0", R.drawable.button_54, R.raw.sound54));
        soundDB.add(new SoundListItem(getString(R.string.sound55), "sound55", "0", R.drawable.button_55, R.raw.sound55));
        soundDB.add(new SoundListItem(getString(R.string.sound56), "sound56", "0", R.drawable.button_56, R.raw.sound56));
        soundDB.add(new SoundListItem(getString(R.string.sound57), "sound57", "0", R.drawable.button_57, R.raw.sound57));

        loadAllSounds();
    }

    /**
     * Switches the grid to favorites: hides the empty-state text, reloads favorites, copies them
     * into a fresh lstSound and binds a new adapter. Views are found through the activity, so the
     * fragment's layout must already be in the activity's hierarchy.
     */
    public void refreshAdapter() {
        if (lstSound != null) {
            noFavoritesTxt = frs1.findViewById(R.id.no_favorites_text);
            noFavoritesTxt.setVisibility(View.GONE);
            loadFavorites();
            // A copy, so removing from lstSound does not change favoriteList; removeItem updates
            // both.
            lstSound = new ArrayList<>(favoriteList);

            myrv = frs1.findViewById(R.id.recyclerview_id);
            myAdapter = new RecyclerViewAdapter(frs1, lstSound);
            myrv.setLayoutManager(new GridLayoutManager(frs1, frs1.getResources().getInteger(R.integer.spancount)));
            myrv.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();
        }
        // After the reload, an empty list shows the text that was hidden above.
        if (lstSound.size() == 0) {
            noFavoritesTxt = frs1.findViewById(R.id.no_favorites_text);
            noFavoritesTxt.setVisibility(View.VISIBLE);
        }
    }



    /**
     * First link of the grant chain on Android 6+: without write-settings it opens the system
     * screen for this package; with it, it asks for storage permission if needed, or for contact
     * permissions when the target is a contact.
     */
    private void askForModifyPermission(){
        Context context = frs1.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(context);
            if (!settingsCanWrite) {
                // The "package:" URI opens the write-settings screen for this app directly.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
                // The result arrives in someActivityResultLauncher, which re-checks the grant
                // instead of using the result code.
                someActivityResultLauncher.launch(intent);
            } else {
                // Storage is asked before contacts; on Android 10+ StoragePermissionGranted
                // returns true, so this branch is skipped there.
                if (!StoragePermissionGranted()){
                    askForRingtonePermission(); // asks for writer storage permissions
                } else if ((!writeContactCheck || !readContactCheck) && RINGTONE_TYPE == 2) {
                    askForContactPermission(); // asks for contact permissions
                }
            }
        }
    }

    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The settings screen returns no grant result, so canWrite is checked again
                    // here.
                    if (ModifySystemSettingsGranted()){
                        checkPermissionsAndSave();
                    } else {
                        Toast.makeText(frs1, frs1.getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                    }
                }
            });

    /**
     * Common end point of the permission callbacks: re-checks the grants and, when they hold, runs
     * the save chosen by RINGTONE_TYPE on theSound; otherwise it restarts askForModifyPermission.
     */
    private void checkPermissionsAndSave() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite =  Settings.System.canWrite(frs1);
        } else {
            // Below Android 6 there is no runtime write-settings grant, so the check counts as
            // passed.
            settingsCanWrite = true;
        }

        if (settingsCanWrite && StoragePermissionGranted()){
            switch (RINGTONE_TYPE) {
                case 0:
                    // RINGTONE_TYPE is still 0 only if no menu target was ever chosen.
                    Toast.makeText(frs1, "Ringtone type not set error, try again, please contact support", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    saveasring(theSound);
                    break;
                case 3:
                    saveasnot(theSound);
                    break;
                case 4:
                    saveasalarm(theSound);
                    break;
                // Contact targets need both contact permissions; if either is missing the
                // multiple-permission request runs and its callback returns here.
                case 2:
                    writeContactCheck = ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                    readContactCheck = ContextCompat.checkSelfPermission(frs1, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                    if (writeContactCheck && readContactCheck){
                        saveascontact(theSound);
                    } else {
                        askForContactPermission(); // asks for contact permissions
                    }
                    break;
                default:
                    Toast.makeText(frs1, "Unknown ringtone type error, try again", Toast.LENGTH_SHORT).show();
                    break;
            }
        } else {
            // Not granted yet: askForModifyPermission and the launchers call back into this method
            // once the user answers.
            askForModifyPermission(); // asks for modify settings, and on the next completion runs this function
        }
    }

    /**
     * Shows a message with OK, which runs okListener, and Cancel, which has no listener and just
     * closes the dialog.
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
     * True below Android 6 and from Android 10 on; in between it reflects the
     * WRITE_EXTERNAL_STORAGE grant.
     */
    private boolean StoragePermissionGranted() {
        boolean permissionGranted = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            permissionGranted = true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            permissionGranted = true;
        } else {
            if (ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            }
        }
        return permissionGranted;
    }

    /**
     * Same write-settings check as the popup uses, also refreshing settingsCanWrite as a side
     * effect.
     */
    private boolean ModifySystemSettingsGranted() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(frs1);
            canWrite = settingsCanWrite;
        } else {
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Requests both contact permissions together; the answer goes to
     * requestMultiplePermissionsLauncher.
     */
    private void askForContactPermission() {
        String[] permissions = new String[] {Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS};
        requestMultiplePermissionsLauncher.launch(permissions);
    }

    /**
     * On Android 10+ it saves directly for ring, notification and alarm targets; a contact target
     * matches no case there and nothing happens. Below 10 it saves as ringtone if storage is
     * already granted, or else requests storage permission.
     */
    private void askForRingtonePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ does not use storage permission for assigning ringtone
            switch (RINGTONE_TYPE){
                case 1:
                    saveasring(theSound);
                    break;
                case 3:
                    saveasnot(theSound);
                    break;
                case 4:
                    saveasalarm(theSound);
                    break;
            }
        } else {
            // Android 6+ permission.
            if (ContextCompat.checkSelfPermission(frs1, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveasring(theSound);
            } else {
                // The rationale toast appears only when the system reports it should; the same
                // request is launched in both branches.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // ASK FOR PERMISSION EXPLANATION
                    Toast.makeText(frs1, getString(R.string.permissions_rationale), Toast.LENGTH_SHORT).show();
                    requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE); //ASK FOR PERMISSION
                } else {
                    requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE); //ASK FOR PERMISSION
                }
            }
        }
    }
    /**
     * Storage permission result: on grant, contact targets go on to request contact permissions
     * and the others go back to checkPermissionsAndSave; a denial only shows a toast.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
                if (isGranted) {
                    if (RINGTONE_TYPE != 2) {
                        checkPermissionsAndSave();
                    } else {
                        askForContactPermission();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * Combines the per-permission results; the flag starts true and any false value clears it, so
     * an empty map also counts as granted and runs checkPermissionsAndSave.
     */
    private ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            permissions -> {
                boolean allPermissionsGranted = true;
                for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                    if (!entry.getValue()){
                        allPermissionsGranted = false;
                    }
                }
                if (allPermissionsGranted){
                    checkPermissionsAndSave();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                }
            });


    /**
     * Copies the raw sound into the app's external files folder as soundTitle plus ".mp3" and
     * registers it as the default ringtone; any read or write error returns without a toast.
     */
    public void saveasring(int theSound) {

        InputStream in;
        byte[] buffer = null;
        try {
            in = frs1.getBaseContext().getResources().openRawResource(theSound);
            // The buffer is sized from available() and filled by a single read, then written out
            // whole.
            int size = in.available();
            buffer = new byte[size];
            in.read(buffer);
            in.close();
        } catch (IOException e) {
            return;
        }

        // Example: title "Bells" gives <external files dir>/Bells.mp3; setting the same title
        // again overwrites the earlier copy.
        String path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        String filename = soundTitle + ".mp3";
        File file = new File(path, filename);

        File folder = new File(path);
        // mkdirs creates the folder and any missing parents before the stream is opened.
        if (!folder.exists()){
            folder.mkdirs();
        }

        try {
            FileOutputStream outs = new FileOutputStream(file);
            outs.write(buffer);
            outs.flush();
            outs.close();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }

        /**********************set as ringtone ********************************************/
        boolean success = SetAsRingtoneOrNotification(file, RingtoneManager.TYPE_RINGTONE);
        // The host's full-screen ad is shown only after a successful set; failures show a plain
        // toast instead.
        if (success){
            StyleableToast.makeText(frs1, soundTitle + " " +
                    getString(R.string.setasringtone), Toast.LENGTH_SHORT, R.style.toast_ringtone).show();
            showFullScreenAd();
        } else {
            Toast.makeText(frs1, "Storage error, unable to save, try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same copy as saveasring, then registers the file as the notification sound.
     */
    public void saveasnot(int theSound) {

        InputStream in;
        byte[] buffer = null;
        try {
            in = frs1.getBaseContext().getResources().openRawResource(theSound);
            int size = in.available();
            buffer = new byte[size];
            in.read(buffer);
            in.close();
        } catch (IOException e) {
            return;
        }

        String path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        String filename = soundTitle + ".mp3";
        File file = new File(path, filename);

        File folder = new File(path);
        if (!folder.exists()){
            folder.mkdirs();
        }

        try {
            FileOutputStream outs = new FileOutputStream(file);
            outs.write(buffer);
            outs.flush();
            outs.close();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }

        /**********************set as notification ********************************************/
        boolean success = SetAsRingtoneOrNotification(file, RingtoneManager.TYPE_NOTIFICATION);
        if (success){
            StyleableToast.makeText(frs1, soundTitle + " " +
                    getString(R.string.setasnotification), Toast.LENGTH_SHORT, R.style.toast_notification).show();
            showFullScreenAd();

        } else {
            Toast.makeText(frs1, "Storage error, unable to save, try again", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Registers the copied file k in MediaStore, flagged as ringtone (TYPE_RINGTONE) or
     * notification (TYPE_NOTIFICATION), and makes it the default of that type. Returns false only
     * when the byte copy on API 29+ fails.
     */
    private boolean SetAsRingtoneOrNotification(File k, int sortType) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        // Only the flag for the requested type is set; any other sortType gets neither flag.
        if (RingtoneManager.TYPE_RINGTONE == sortType) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == sortType) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }

        // On Android 10+ a MediaStore row with RELATIVE_PATH is inserted and the bytes are
        // streamed into it through the content resolver; below 10 the row points at the copied
        // file's path through DATA instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            if (RingtoneManager.TYPE_RINGTONE == sortType) {
                // Example: "Ringtones/" followed by the English app name, so copies land in a
                // per-app subfolder of Ringtones.
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Ringtones/" + getString(R.string.app_name_in_english));
            } else if (RingtoneManager.TYPE_NOTIFICATION == sortType){
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Notifications/" + getString(R.string.app_name_in_english));
            }

            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values
            );

            try {
                // try-with-resources closes the output stream even when the copy throws; every
                // failure ends in a catch that returns false.
                try (OutputStream os = frs1.getApplicationContext().getContentResolver().openOutputStream(newUri)) {
                    int size = (int) k.length();
                    byte[] bytes = new byte[size];

                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(k));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                        os.write(bytes);
                        os.close();
                        os.flush();
                    } catch (IOException e) {
                        return false;
                    }
                } catch (IOException e) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            // sortType goes straight to setActualDefaultRingtoneUri, so saveasnot passes
            // TYPE_NOTIFICATION even though RINGTONE_TYPE is 3 for notifications.
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), sortType, newUri);
        } else {
            // Pre-10 rows name the file by absolute path, and the content URI is derived from that
            // same path.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            // Deleting any row with the same DATA path first leaves one MediaStore entry for the
            // copied file when a title is set again.
            frs1.getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(uri, values);
            // The insert result goes straight to setActualDefaultRingtoneUri, with sortType
            // choosing which default changes.
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), sortType, newUri);
        }
        return true;
    }

    /**
     * Same copy as saveasring, then registers the file as the alarm sound.
     */
    public void saveasalarm(int theSound) {

        InputStream in;
        byte[] buffer = null;
        try {
            in = frs1.getBaseContext().getResources().openRawResource(theSound);
            int size = in.available();
            buffer = new byte[size];
            in.read(buffer);
            in.close();
        } catch (IOException e) {
            return;
        }

        String path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        String filename = soundTitle + ".mp3";
        File file = new File(path, filename);

        File folder = new File(path);
        if (!folder.exists()){
            folder.mkdirs();
        }

        try {
            FileOutputStream outs = new FileOutputStream(file);
            outs.write(buffer);
            outs.flush();
            outs.close();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }

        /**********************set as alarm ********************************************/
        boolean success = SetAsAlarm(file, RingtoneManager.TYPE_ALARM);
        if (success){
            StyleableToast.makeText(frs1, soundTitle + " " +
                    getString(R.string.setasalarm), Toast.LENGTH_SHORT, R.style.toast_alarm).show();
            showFullScreenAd();
        } else {
            Toast.makeText(frs1, "Unknown alarm error, please report : code 4", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Delegates to MainActivity; requireActivity throws if the fragment is detached.
     */
    private void showFullScreenAd() {
        ((MainActivity) requireActivity()).showFullScreenAd();
    }

    /**
     * Same steps as SetAsRingtoneOrNotification, but always flags IS_ALARM and uses the
     * "Alarms/" relative path.
     */
    private boolean SetAsAlarm(File k, int sortType) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            // Alarm copies go under "Alarms/" plus the English app name, and saveasalarm passes
            // TYPE_ALARM as sortType.
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Alarms/" + getString(R.string.app_name_in_english));

            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values
            );

            try {
                try (OutputStream os = frs1.getApplicationContext().getContentResolver().openOutputStream(newUri)) {
                    int size = (int) k.length();
                    byte[] bytes = new byte[size];

                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(k));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                        os.write(bytes);
                        os.close();
                        os.flush();
                    } catch (IOException e) {
                        return false;
                    }
                } catch (IOException e) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), sortType, newUri);

        } else {
            // Same delete-then-insert by file path as the ringtone helper below Android 10.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            frs1.getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(frs1.getApplicationContext(), sortType, newUri);
        }
        return true;
    }


    /**
     * Same copy as saveasring, then hands the registered file to a contact picker; unlike the
     * other saves it shows no success toast and no ad, only a failure toast.
     */
    public void saveascontact(int theSound) {
        InputStream in;
        byte[] buffer = null;
        try {
            in = frs1.getBaseContext().getResources().openRawResource(theSound);
            int size = in.available();
            buffer = new byte[size];
            in.read(buffer);
            in.close();
        } catch (IOException e) {
            return;
        }

        String path = frs1.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/";
        String filename = soundTitle + ".mp3";
        File file = new File(path, filename);

        File folder = new File(path);
        if (!folder.exists()){
            folder.mkdirs();
        }

        try {
            FileOutputStream outs = new FileOutputStream(file);
            outs.write(buffer);
            outs.flush();
            outs.close();
        } catch (FileNotFoundException e) {
            return;
        } catch (IOException e) {
            return;
        }


        /**********************set as contact ringtone ********************************************/
        boolean success = SetAsContact(file, RingtoneManager.TYPE_RINGTONE);
        // Success here means only that the picker started; the contact assignment itself happens
        // in that activity.
        if (!success) {
            Toast.makeText(frs1, "Contact Failed, try again, try reinstalling app if this message continues", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers the file as a ringtone in MediaStore, then starts an ACTION_EDIT intent carrying
     * the new uri, addressed to a ChooseContactActivity class in the package named by
     * R.string.package_url; returns false if the copy fails or the activity cannot be started.
     */
    private boolean SetAsContact(File k, int sortType) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            // Stored in the same Ringtones subfolder as regular ringtones, but the default
            // ringtone is not changed.
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Ringtones/" + getString(R.string.app_name_in_english));

            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    values
            );

            try {
                try (OutputStream os = frs1.getApplicationContext().getContentResolver().openOutputStream(newUri)) {
                    int size = (int) k.length();
                    byte[] bytes = new byte[size];

                    try {
                        BufferedInputStream buf = new BufferedInputStream(new FileInputStream(k));
                        buf.read(bytes, 0, bytes.length);
                        buf.close();
                        os.write(bytes);
                        os.close();
                        os.flush();
                    } catch (IOException e) {
                        return false;
                    }
                } catch (IOException e) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

            try {
                Intent intent = new Intent(Intent.ACTION_EDIT, newUri);
                // The explicit class name is built from the package string, so the intent targets
                // that one activity and startActivity throws if it is not found.
                intent.setClassName(getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
                startActivity(intent);
            } catch (Exception e) {
                return false;
            }

        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            // Same delete-then-insert as the other helpers, but only the picker receives the new
            // uri.
            frs1.getApplicationContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});

            Uri newUri = frs1.getApplicationContext().getContentResolver().insert(uri, values);


            try {
                Intent intent = new Intent(Intent.ACTION_EDIT, newUri);
                intent.setClassName(getString(R.string.package_url), getString(R.string.package_url) + ".ChooseContactActivity");
                startActivity(intent);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }



    /**
     * Reloads favorites and resyncs the loop toggle with the stored flag before the superclass
     * resume.
     */
    @Override
    public void onResume() {
        loadFavorites();
        refreshLoopButton();
        super.onResume();
    }

    /**
     * Brings the toggle in line with the "looping" preference; refreshingToggle is set only when
     * the state actually differs, because setChecked with an unchanged value fires no listener and
     * would leave the flag set to swallow the user's next tap.
     */
    private void refreshLoopButton() {
        SharedPreferences prefHelp2 = frs1.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        boolean loopStatus = prefHelp2.getBoolean("looping", false);
        if (loopStatus) {
            if (!toggle.isChecked()) { // looping is on but the toggle is off, update to on.
                refreshingToggle = true;
                toggle.setChecked(true); // <-- this triggers the onToggle, so we must not be triggered to stop later
                useLooping = true;
            }
        } else if (!loopStatus) {
            if (toggle.isChecked()) { // looping is off but the toggle is on, update to off.
                refreshingToggle = true;
                toggle.setChecked(false); // <-- this triggers the onToggle, so we must not be triggered to stop later
                useLooping = false;
            }
        }
    }


    /**
     * Lets the host close an open popup; exceptions from dismiss are printed, not rethrown.
     */
    public void dismissThePopUp() {
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing the popup and pausing playback when the fragment leaves the foreground keep the menu
     * and the sound from outliving it.
     */
    @Override
    public void onPause() {
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same shared player instance that the stop button and the loop toggle pause.
        MyMediaPlayer.getInstance(frs1).pauseSound();
        super.onPause();
    }

}
