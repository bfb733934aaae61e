/*
 * Shows the user's saved favorite sounds in a grid, and a long press lets the user make one the
 * ringtone, notification sound, alarm or a contact's ringtone. Favorites come from a Gson JSON
 * list in the "shared preferences" store, which also holds the loop setting and the rewarded-ad
 * unlock flag. onResume rebuilds the grid, or hides it behind a rewarded-ad panel until that flag
 * is set. A menu choice records the sound, its title and a numeric RINGTONE_TYPE in fields, then
 * either saves at once or walks a chain of permission requests (write settings, storage, contacts)
 * whose callbacks re-enter checkPermissionsAndSave. Each save copies the raw resource to the app's
 * external files directory, registers it with MediaStore, and then either sets it as a system
 * default or opens a contact picker.
 */
package com.alsavo.freechristmas;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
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

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.RewardedVideoAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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
 * Every call into the host casts requireActivity() to MainActivity (tab position, rewarded and
 * full-screen ads), so this fragment has to be shown inside that activity.
 */
public class Fragment2 extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host activity captured in onAttach. Preferences, the vibrator, toasts and every MediaStore
     * call go through it, so those calls need the fragment to be attached.
     */
    private FragmentActivity frs;
    ArrayList<SoundListItem> favoriteList;
    /**
     * Raw resource id and title of the sound picked from the long-press menu. They are kept in
     * fields because the save may run later, from a permission result callback rather than from
     * the menu click.
     */
    private int theSound;
    private String soundTitle;
    private Vibrator vibrator;

    private RecyclerViewAdapter myAdapter;
    private LottieAnimationView lottieAnimationView;
    private RewardedVideoAd mRewardedVideoAd;

    private ImageButton stopBtn, editFavsBtn;

    // settings to configure
    private boolean usingRewardedAds = true;
    /**
     * Mirror of the stored "looping" preference. The toggle listener and refreshLoopButton keep it
     * in step with the saved value.
     */
    private boolean useLooping = false;
    /**
     * Cached result of Settings.System.canWrite. It is re-read before each decision instead of
     * being trusted from an earlier check.
     */
    public boolean settingsCanWrite;
    /**
     * Pending action for the permission chain: 0 none chosen, 1 ringtone, 2 contact ringtone, 3
     * notification, 4 alarm. The long-press menu sets it, and checkPermissionsAndSave and the
     * permission callbacks dispatch on it.
     */
    private int RINGTONE_TYPE = 0;
    /**
     * Whether the grid is in edit mode. It is flipped together with each item's editMode field by
     * the edit button and by toggleRemoveMode.
     */
    private boolean isEditModeOn = false;

    private boolean useAnimatedSoundButtons = true;
    /**
     * Contact permission results from the last check, made either in the menu or in
     * checkPermissionsAndSave. Both start false, and askForModifyPermission reads them to decide
     * whether to ask for contacts.
     */
    public boolean readContactCheck;
    public boolean writeContactCheck;
    /**
     * Set by refreshLoopButton just before it changes the toggle from code. The change listener
     * uses it to tell that call apart from a user tap and skips the toast and the preference
     * write.
     */
    private boolean refreshingToggle = false;

    /**
     * Items shown by the grid. Each loadFavorites call assigns a new list instead of filling this
     * one, so an adapter built on an older list must be rebuilt after a reload.
     */
    List<SoundListItem> lstSound;


    /**
     * Opens the system write-settings screen. That screen gives no useful result code, so the
     * callback re-checks canWrite itself and continues with checkPermissionsAndSave on success. It
     * is registered as a field initializer because the Activity Result API needs registration
     * before the fragment starts.
     */
    ActivityResultLauncher<Intent> someActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    //there are no request codes
                    if (ModifySystemSettingsGranted()) {
                        checkPermissionsAndSave();
                    } else {
                        Toast.makeText(frs, frs.getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                    }
                }
            });

    /**
     * Single storage permission request, launched from askForRingtonePermission. On a grant, a
     * contact ringtone (type 2) still needs contact access, so it goes on to that request instead
     * of saving.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    if (RINGTONE_TYPE != 2) {
                        checkPermissionsAndSave();
                    } else {
                        // Contact ringtone: storage is now granted, so ask for both contact
                        // permissions next; that callback finishes the save.
                        askForContactPermission();
                    }
                } else {
                    // the permission was denied: ask the user to try again and allow it
                    Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                }
            });

    /**
     * Result of the combined contacts request from askForContactPermission.
     */
    private ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    permissions -> {
                        // Starts true and is cleared by any denied entry, so an empty result map
                        // counts as all granted.
                        boolean allPermissionsGranted = true;
                        for (Map.Entry<String, Boolean> entry : permissions.entrySet()) {
                            if (!entry.getValue()) {
                                allPermissionsGranted = false;
                            }
                        }
                        // Both contacts granted: checkPermissionsAndSave re-confirms write
                        // settings and storage before it saves.
                        if (allPermissionsGranted) {
                            checkPermissionsAndSave();
                        } else {
                            // at least one permission was denied: ask the user to try again and allow it
                            Toast.makeText(getActivity(), getString(R.string.pleasetryagainandallow), Toast.LENGTH_SHORT).show();
                        }
                    });

    private RecyclerView myrv;
    private Button rewardedBtn;
    private ToggleButton toggle;
    /**
     * Vibration lengths in milliseconds: 10 for a sound tap, 20 for the setting buttons, 30 for
     * stop. A long press doubles the sound value, so it vibrates for 20.
     */
    private final int
            vibrateTimeForSounds = 10,
            vibrateTimeForSettings = 20,
            vibrateTimeForStop = 30;

    private String mParam1;
    private String mParam2;

    /**
     * Last long-press menu shown, kept so onPause and dismissThePopUp can close it.
     */
    private PopupMenu popup;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // frs stays null when the host is not a FragmentActivity, and the later calls through it
        // would then throw.
        if (context instanceof FragmentActivity) {
            frs = (FragmentActivity) context;
        }
    }

    public Fragment2() {
        // required empty constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Fragment2.
     */
    public static Fragment2 newInstance(String param1, String param2) {
        Fragment2 fragment = new Fragment2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments are stored in a Bundle rather than passed to a constructor because the
        // framework recreates fragments through the empty constructor and restores only the
        // arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //loading sounds and add to list
        loadFavorites();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_2, container, false);

        // Vibrator used for the short tap feedback on every button and grid item below.
        vibrator = (Vibrator) frs.getSystemService(Context.VIBRATOR_SERVICE);

        myrv = view.findViewById(R.id.recyclerview_id);
        // The adapter holds the same list object as lstSound. Edit-mode changes to its items
        // therefore appear after notifyDataSetChanged without building a new adapter.
        myAdapter = new RecyclerViewAdapter(frs, lstSound);
        // The column count comes from an integer resource, so it can differ by configuration
        // qualifiers.
        myrv.setLayoutManager(new GridLayoutManager(frs, getContext().getResources().getInteger(R.integer.spancount)));
        myrv.setAdapter(myAdapter);

        // Until "didUserWatchAd" is stored, the grid starts invisible. refreshAdapter, run from
        // onResume, then decides whether to reveal it or show the rewarded-ad panel.
        if (usingRewardedAds) {
            SharedPreferences shr = frs.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
            boolean didUserWatchAd = shr.getBoolean("didUserWatchAd", false);
            if (didUserWatchAd == false) {
                //hide the recycler view
                myrv.setVisibility(View.INVISIBLE);
            }
        }

        toggle = view.findViewById(R.id.toggle);
        // The toggle starts from the stored "looping" value. This setChecked runs before the
        // listener is attached, so it triggers no toast or preference write.
        SharedPreferences sharedpreferences = frs.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        boolean isLooping = sharedpreferences.getBoolean("looping", false);
        if (isLooping) {
            toggle.setChecked(true);
            useLooping = true;
        } else {
            toggle.setChecked(false);
            useLooping = false;
        }
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Vibration and bounce run before the refreshingToggle check, so a change made
                // from code by refreshLoopButton still vibrates and animates the toggle.
                vibrator.vibrate(vibrateTimeForSettings);
                Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                toggle.startAnimation(myAnim);

                SharedPreferences sharedpreferences = frs.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);

                //grabbing the stored loop state
                useLooping = sharedpreferences.getBoolean("looping", false);

                // A change made by refreshLoopButton: clear the flag and stop, leaving the
                // preference untouched. useLooping was already reloaded from storage above.
                if (refreshingToggle) {
                    refreshingToggle = false;
                    return;
                }

                if (!useLooping) {
                    StyleableToast.makeText(frs, getString(R.string.looping_enabled), Toast.LENGTH_SHORT, R.style.toast_normal).show();
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // commit writes synchronously, so the next read of "looping" sees the new
                    // value. Setting the toggle to the state the user just chose is no change, so
                    // the listener is not called a second time.
                    editor.putBoolean("looping", true).commit();
                    toggle.setChecked(true);
                    useLooping = true;
                } else {
                    StyleableToast.makeText(frs, getString(R.string.looping_disabled), Toast.LENGTH_SHORT, R.style.toast_normal).show();
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("looping", false).commit();
                    toggle.setChecked(false);
                    useLooping = false;
                }
                // Any playing sound is paused whenever the loop mode changes.
                MyMediaPlayer.getInstance(frs).pauseSound();
            }
        });

        stopBtn = view.findViewById(R.id.stopBtn);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                stopBtn.startAnimation(myAnim);
                vibrator.vibrate(vibrateTimeForStop);
                MyMediaPlayer.getInstance(frs).pauseSound();
            }
        });

        // The view with id help serves as the edit-favorites switch.
        editFavsBtn = view.findViewById(R.id.help);
        editFavsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                editFavsBtn.startAnimation(myAnim);
                vibrator.vibrate(vibrateTimeForSettings);

                // editMode is set on every item, then the whole grid is redrawn so each cell picks
                // up the new state.
                if (!isEditModeOn) {
                    for (SoundListItem sound : lstSound) {
                        sound.editMode = true;
                        isEditModeOn = true;
                    }
                } else {
                    for (SoundListItem sound : lstSound) {
                        sound.editMode = false;
                        isEditModeOn = false;
                    }
                }
                myAdapter.notifyDataSetChanged();
            }
        });

        // A tap only gives vibration and an optional bounce here. A long press opens the action
        // menu and then pauses playback.
        myrv.addOnItemTouchListener(new RecyclerItemClickListener(frs, myrv, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                vibrator.vibrate(vibrateTimeForSounds);
                if (useAnimatedSoundButtons) {
                    Animation myAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.bounce);
                    view.startAnimation(myAnim);
                }
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // 10 ms doubled, so a long press vibrates for 20 ms.
                vibrator.vibrate(vibrateTimeForSounds*2);
                showMenu(view, position);
                MyMediaPlayer.getInstance(frs).pauseSound();
            }

            private void showMenu(View v, final int position) {
                // The menu opens only while MainActivity reports tab position 1. At any other
                // position the long press only vibrates and pauses the sound.
                int currentTabPosition = ((MainActivity) requireActivity()).TabPosition();
                if (currentTabPosition != 1) {
                    return;
                }

                // Each long press builds a new PopupMenu and overwrites the stored one, so only
                // the latest menu can be dismissed later.
                popup = new PopupMenu(frs, v);
                popup.inflate(R.menu.favs_menu);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        // The sound at the pressed position is read when an item is chosen, not
                        // when the menu opened. The values go into fields so the permission
                        // callbacks can still save it.
                        theSound = lstSound.get(position).getSoundFile();
                        soundTitle = lstSound.get(position).getSoundTitle();
                        if (id == R.id.setringtone) {
                            RINGTONE_TYPE = 1;
                            // Below API 23 there are no runtime permissions or write-settings
                            // grants, so the save runs at once. From API 23, write settings and
                            // storage must both hold, or askForModifyPermission starts the request
                            // chain. StoragePermissionGranted counts storage as granted from API
                            // 29.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                saveasring(theSound);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                settingsCanWrite = Settings.System.canWrite(frs);
                                if (settingsCanWrite && StoragePermissionGranted()) {
                                    saveasring(theSound);
                                } else {
                                    askForModifyPermission();
                                }
                            }
                            return true;
                        } else if (id == R.id.setnotification) {
                            RINGTONE_TYPE = 3;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                saveasnot(theSound);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                settingsCanWrite = Settings.System.canWrite(frs);
                                if (settingsCanWrite && StoragePermissionGranted()) {
                                    saveasnot(theSound);
                                } else {
                                    askForModifyPermission();
                                }
                            }
                            return true;
                        } else if (id == R.id.setcontact) {
                            RINGTONE_TYPE = 2;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                saveascontact(theSound);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                settingsCanWrite = Settings.System.canWrite(frs);
                                writeContactCheck = ContextCompat.checkSelfPermission(frs, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                                readContactCheck = ContextCompat.checkSelfPermission(frs, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                                // A contact ringtone saves directly only when write settings,
                                // storage and both contact permissions are all granted.
                                if (settingsCanWrite && StoragePermissionGranted() && writeContactCheck && readContactCheck) {
                                    saveascontact(theSound);
                                } else {
                                    askForModifyPermission();
                                }
                            }
                            return true;
                        } else if (id == R.id.setalarm) {
                            RINGTONE_TYPE = 4;
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                saveasalarm(theSound);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                settingsCanWrite = Settings.System.canWrite(frs);
                                if (settingsCanWrite && StoragePermissionGranted()) {
                                    saveasalarm(theSound);
                                } else {
                                    askForModifyPermission();
                                }
                            }
                            return true;
                        } else if (id == R.id.removefav) {
                            // Remove switches the whole grid into or out of edit mode; it does not
                            // remove the pressed item here.
                            toggleRemoveMode();
                            return true;
                        }

                        return false;
                    }
                });
                popup.show();
            }
        }));

        return view;
    }

    /**
     * Same flip as the edit-favorites button, without its vibration and animation.
     */
    private void toggleRemoveMode() {
        if (!isEditModeOn) {
            for (SoundListItem sound : lstSound) {
                sound.editMode = true;
                isEditModeOn = true;
            }

            myAdapter.notifyDataSetChanged();
        } else {
            for (SoundListItem sound : lstSound) {
                sound.editMode = false;
                isEditModeOn = false;
            }

            myAdapter.notifyDataSetChanged();
        }
    }

    private void removeItem(int position) {
        String favorite = lstSound.get(position).getFileName();
        SharedPreferences sp = frs.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        // The per-sound flag uses the file name as its preference key. commit writes it before the
        // list is reloaded from preferences.
        sp.edit().putBoolean(favorite, false).commit();
        loadFavorites();
        // now remove the item from the list
        lstSound.remove(position);
        // now save list to shared preferences
        saveFavorites();
        lstSound.remove(position);
        // now notify that change was made
        myAdapter.notifyItemRemoved(position);
        myAdapter.notifyItemRangeChanged(position, lstSound.size());
    }

    private void saveFavorites() {
        SharedPreferences sharedpreferences = frs.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        Gson gson = new Gson();
        // Serialized as JSON under "favorite list", the same key loadFavorites reads back.
        String json = gson.toJson(favoriteList);
        editor.putString("favorite list", json);
        editor.commit();
    }

    private void loadFavorites() {
        SharedPreferences sharedpreferences = frs.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key yields a null string, and Gson returns null for it, which the check below
        // turns into an empty list.
        String json = sharedpreferences.getString("favorite list", null);
        // The TypeToken keeps the ArrayList<SoundListItem> element type that erasure would
        // otherwise lose, so entries come back as SoundListItem objects rather than generic maps.
        Type type = new TypeToken<ArrayList<SoundListItem>>() {
        }.getType();
        lstSound = gson.fromJson(json, type);
        if (lstSound == null) {
            // nothing saved yet, start with an empty list
            lstSound = new ArrayList<>();
        }
    }

    /**
     * Runs from onResume once the view exists, since requireView throws otherwise. It covers three
     * cases: ads in use and still locked, ads unlocked, and ads unused. Each case ends with the
     * rewarded panel shown or the list reloaded, with the empty message matched to the list.
     */
    public void refreshAdapter() {
        boolean adIsReady = ((MainActivity) requireActivity()).RewardedAdIsReady();

        if (usingRewardedAds) {
            SharedPreferences shrprefs = frs.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
            boolean didUserWatchAd = shrprefs.getBoolean("didUserWatchAd", false);

            // the user has not watched a rewarded ad yet
            if (!didUserWatchAd) {
                //if an ad is ready
                if (adIsReady) {
                    // hide the no sounds message
                    TextView noSoundsMessage = requireView().findViewById(R.id.no_favorites_text);
                    // An ad is ready and has not been watched. The panel takes the place of the
                    // empty message while the grid stays invisible from onCreateView. The
                    // animation and the button both ask MainActivity to show the ad.
                    noSoundsMessage.setVisibility(View.GONE);
                    // show the rewarded ad layout
                    RelativeLayout rewardedAd = requireView().findViewById(R.id.rewarded_ad);
                    rewardedAd.setVisibility(View.VISIBLE);
                    lottieAnimationView = requireView().findViewById(R.id.animationView);
                    lottieAnimationView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) requireActivity()).ShowRewardedAd();
                        }
                    });

                    Button rewardedBtn = requireView().findViewById(R.id.rewarded_button);
                    rewardedBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) requireActivity()).ShowRewardedAd();
                        }
                    });
                } else {
                    // no rewarded ad available
                    // show recyclerview
                    myrv.setVisibility(View.VISIBLE);
                    // hide the rewarded ad layout
                    RelativeLayout rewardedAd = requireView().findViewById(R.id.rewarded_ad);
                    // No ad can be shown, so favorites are unlocked for good by storing the
                    // watched flag. Every later resume then takes the watched branch.
                    rewardedAd.setVisibility(View.GONE);
                    // unlock the favorites as if the ad was watched
                    SharedPreferences sharedPreferences = frs.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putBoolean("didUserWatchAd", true);
                    edit.commit();
                    // reload the favorites
                    if (lstSound != null) {
                        //hide no sounds message
                        TextView noSoundsMessage = requireView().findViewById(R.id.no_favorites_text);
                        noSoundsMessage.setVisibility(View.GONE);

                        // clear empties the list the current adapter holds, then loadFavorites
                        // assigns a fresh list. A new adapter is built on that fresh list, which
                        // is why the adapter is replaced instead of just notified.
                        lstSound.clear();
                        loadFavorites();
                        myrv = requireView().findViewById(R.id.recyclerview_id);
                        myAdapter = new RecyclerViewAdapter(frs, lstSound);
                        myrv.setLayoutManager(new GridLayoutManager(frs, requireContext().getResources().getInteger(R.integer.spancount)));
                        myrv.setAdapter(myAdapter);
                        myAdapter.notifyDataSetChanged();
                    }

                    // After the reload, an empty list brings back the no-favorites message that
                    // was hidden a few lines above.
                    if (lstSound.size() == 0) {
                        //show the no favorites message
                        TextView noSoundsMessage = requireView().findViewById(R.id.no_favorites_text);
                        noSoundsMessage.setVisibility(View.VISIBLE);
                    }

                }
            } else {
                // if the user has watched an ad
                // show the recycler view
                myrv.setVisibility(View.VISIBLE);
                if (lstSound != null) {
                    // hide the rewarded ad layout
                    RelativeLayout rewardedAd = requireView().findViewById(R.id.rewarded_ad);
                    rewardedAd.setVisibility(View.GONE);
                    //hide no sounds message
                    TextView noSoundsMessage = requireView().findViewById(R.id.no_favorites_text);
                    noSoundsMessage.setVisibility(View.GONE);
                    // reload the favorites
                    lstSound.clear();
                    // Reload from preferences, then bind a new adapter to the new list object.
                    loadFavorites();
                    myAdapter = new RecyclerViewAdapter(frs, lstSound);
                    myrv.setLayoutManager(new GridLayoutManager(frs, requireContext().getResources().getInteger(R.integer.spancount)));
                    myrv.setAdapter(myAdapter);
                    myAdapter.notifyDataSetChanged();
                }

                if (lstSound.size() == 0) {
                    //show the no favorites message
                    TextView noSoundsMessage = requireView().findViewById(R.id.no_favorites_text);
                    noSoundsMessage.setVisibility(View.VISIBLE);
                }
            }

        } else {
            // rewarded ads are not used
            // show the recycler view
            myrv.setVisibility(View.VISIBLE);
            // hide the rewarded ad layout
            RelativeLayout rewardedAd = requireView().findViewById(R.id.rewarded_ad);
            rewardedAd.setVisibility(View.GONE);
            if (lstSound != null) {
                //hide no sounds message
                TextView noSoundsMessage = requireView().findViewById(R.id.no_favorites_text);
                noSoundsMessage.setVisibility(View.GONE);
                // reload the favorites
                lstSound.clear();
                loadFavorites();
                myrv = requireView().findViewById(R.id.recyclerview_id);
                myAdapter = new RecyclerViewAdapter(frs, lstSound);
                myrv.setLayoutManager(new GridLayoutManager(frs, requireContext().getResources().getInteger(R.integer.spancount)));
                myrv.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
            }

            if (lstSound.size() == 0) {
                //show the no favorites message
                TextView noSoundsMessage = requireView().findViewById(R.id.no_favorites_text);
                noSoundsMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Takes one step of the permission chain per call: write settings first, then storage, then
     * contacts for a contact ringtone. Each request's callback re-enters checkPermissionsAndSave
     * or the next request, so a full grant can take several rounds. Below API 23 it does nothing.
     */
    private void askForModifyPermission() {
        // only works in SDK 23 and up

        Context context = frs.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(context);
            if (!settingsCanWrite) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                // Opens the settings screen for this package only. The registered callback
                // re-checks the grant and continues.
                someActivityResultLauncher.launch(intent);
            } else {
                // now check if storage permission is granted
                if (!(StoragePermissionGranted())) {
                    // Example on API 28, contact ringtone, write settings granted, storage
                    // missing: this requests storage. The grant callback sees type 2 and requests
                    // contacts, and that callback calls checkPermissionsAndSave, which reaches
                    // saveascontact.
                    askForRingtonePermission();
                } else {
                    // Both flags hold the values from the most recent check in the menu or in
                    // checkPermissionsAndSave. Contacts are requested here when either was
                    // denied and the pending action is a contact ringtone.
                    if (!writeContactCheck || !readContactCheck) {
                        // ask for contacts only when setting a contact ringtone
                        if (RINGTONE_TYPE == 2) {
                            askForContactPermission();
                        }
                    }
                }
            }
        }
    }

    /**
     * Final gate before saving. It re-reads write settings (treated as granted below API 23) and
     * storage, then dispatches on RINGTONE_TYPE. A missing permission sends control back to
     * askForModifyPermission for the next request.
     */
    private void checkPermissionsAndSave() {
        //writing settings needs no permission below SDK 23

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsCanWrite = Settings.System.canWrite(frs);
        } else {
            settingsCanWrite = true;
        }
        if (settingsCanWrite && StoragePermissionGranted()) {
            // get the ring tone type to check if permissions for contacts need checking
            switch (RINGTONE_TYPE) {
                // Type 0 means no menu choice set the pending action before this was reached.
                case 0:
                    //should never be set to 0
                    Toast.makeText(frs, "Ringtone type not set error, try again, please contact support", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    saveasring(theSound);
                    break;
                case 2:
                    //if setting as a contact check the contact permission
                    //expects write and read contact permissions
                    writeContactCheck = ContextCompat.checkSelfPermission(frs, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                    readContactCheck = ContextCompat.checkSelfPermission(frs, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                    if (writeContactCheck && readContactCheck) {
                        //contact write permissions have been granted, do your save
                        saveascontact(theSound);
                    } else {
                        askForContactPermission();
                    }
                    break;
                case 3:
                    saveasnot(theSound);
                    break;
                case 4:
                    saveasalarm(theSound);
                    break;
                default:
                    Toast.makeText(frs, "Unknown ringtone type error, try again", Toast.LENGTH_SHORT).show();
            }
        } else {
            askForModifyPermission();
        }
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(frs)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Storage permission is checked only on API 23 to 28. Below 23 it is granted at install. From
     * 29 the saves write through MediaStore with a RELATIVE_PATH, and this method reports it as
     * granted.
     */
    private boolean StoragePermissionGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(frs,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Also refreshes settingsCanWrite as a side effect, which later checks may read.
     */
    private boolean ModifySystemSettingsGranted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            settingsCanWrite = Settings.System.canWrite(frs);
            return settingsCanWrite;
        }
    }

    /**
     * Both contact permissions go in one request, and its callback saves only when every entry is
     * granted.
     */
    private void askForContactPermission() {
        requestMultiplePermissionsLauncher.launch(new String[]{
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CONTACTS
        });
    }

    /**
     * Reached from askForModifyPermission when write settings is granted but storage is not.
     */
    private void askForRingtonePermission() {
        // for sdk 29 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // no storage permission is needed, just save the file
            switch (RINGTONE_TYPE) {
                // Type 2 has no case here and falls to default, so contact ringtones do nothing on
                // this path.
                case 1:
                    saveasring(theSound);
                    break;
                case 3:
                    saveasnot(theSound);
                    break;
                case 4:
                    saveasalarm(theSound);
                    break;
                default:
                    break;
            }
        } else {
            // below android 10 the storage permission is required
            if (ContextCompat.checkSelfPermission(this.frs, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                saveasring(theSound);
            } else if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // explain why the permission is needed, then ask for it
                Toast.makeText(frs, frs.getString(R.string.permissions_rationale), Toast.LENGTH_SHORT).show();
                requestPermissionLauncher.launch(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

            } else {
                // You can directly ask for the permission.
                // The registered ActivityResultCallback gets the result of this request.
                requestPermissionLauncher.launch(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }


    public void saveasring(int rawsound) {
        // Copies the raw sound to <external files dir>/<title>.mp3, then registers it as the
        // ringtone. Any IO error returns from the method without a message.
        InputStream file = frs.getBaseContext().getResources().openRawResource(rawsound);

        byte[] data = null;
        try {
            // The buffer is sized from available() and filled by a single read, so the whole raw
            // resource is held in memory at once.
            data = new byte[file.available()];
            file.read(data);
            file.close();
        } catch (IOException e) {
            return;
        }

        //Get the app's external files directory
        String path = frs.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() +  "/";
        // The title alone names the file, so saving two sounds with the same title overwrites the
        // earlier copy; FileOutputStream truncates an existing file.
        String fileName = soundTitle + ".mp3";         //Name of the user's audio

        File newFile = new File(path, fileName);  //This will set the location and the name of the new file

        //Copy the raw audio file
        if (!new File(path).exists()) {
            // mkdirs creates the directory along with any missing parents.
            new File(path).mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e1) {
            return;
        } catch (IOException e) {
            return;
        }

        // TYPE_RINGTONE selects the ringtone path and the RingtoneManager ringtone slot.
        if (SetAsRingtoneOrNotification(newFile, RingtoneManager.TYPE_RINGTONE)) {
            // The success toast and the full-screen ad follow only when the MediaStore step
            // returns true.
            StyleableToast.makeText(frs, soundTitle + " " + getString(R.string.setasringtone), Toast.LENGTH_SHORT, R.style.toast_ringtone).show();
            // also show ad when a ringtone assignment is made
            showFullScreenAd();
        } else {
            // Reached when SetAsRingtoneOrNotification returns false, which only its API 29+
            // branch can do.
            Toast.makeText(frs, "Storage error, unable to save, try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same copy step as saveasring, but registers the file as the notification sound and uses the
     * notification toast style.
     */
    public void saveasnot(int rawsound) {
        InputStream file = frs.getBaseContext().getResources().openRawResource(rawsound);

        byte[] data = null;
        try {
            data = new byte[file.available()];
            file.read(data);
            file.close();
        } catch (IOException e) {
            return;
        }

        //Get the app's external files directory
        String path = frs.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() +  "/";
        String fileName = soundTitle + ".mp3";         //Name of the user's audio

        File newFile = new File(path, fileName);  //This will set the location and the name of the new file

        //Copy the raw audio file
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e1) {
            return;
        } catch (IOException e) {
            return;
        }

        // TYPE_NOTIFICATION selects the notification path and the RingtoneManager notification
        // slot.
        if (SetAsRingtoneOrNotification(newFile, RingtoneManager.TYPE_NOTIFICATION)) {
            StyleableToast.makeText(frs, soundTitle + " " + getString(R.string.setasnotification), Toast.LENGTH_SHORT, R.style.toast_notification).show();
            // also show ad when a notification assignment is made
            showFullScreenAd();
        } else {
            Toast.makeText(frs, "Storage error, unable to save, try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only TYPE_RINGTONE and TYPE_NOTIFICATION set an IS_ flag. Any other value still gets saved
     * with only a title and display name.
     */
    private boolean SetAsRingtoneOrNotification(File k, int type) {
        // Builds one MediaStore row for the copied file and makes it the default sound for type.
        // Title and display name are both the sound title.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        if (RingtoneManager.TYPE_RINGTONE == type) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (RingtoneManager.TYPE_NOTIFICATION == type) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }
        // now only for api 29+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the row gets a RELATIVE_PATH, and the bytes are written through the
            // content resolver instead of a file path. For example, a ringtone lands under
            // Ringtones/ followed by the English app name.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            if (RingtoneManager.TYPE_RINGTONE == type) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones/" + getString(R.string.app_name_in_english));
            } else if (RingtoneManager.TYPE_NOTIFICATION == type) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Notifications/" + getString(R.string.app_name_in_english));
            }
            ContentResolver resolver = frs.getApplicationContext().getContentResolver();
            // insert creates the entry and returns its Uri, and openOutputStream writes the audio
            // into that entry.
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                try (OutputStream outputStream = frs.getApplicationContext().getContentResolver().openOutputStream(uri)) {
                    // Copy the content of the file to the output stream
                    try {
                        // The copied file is read into one buffer sized from its length and
                        // written in a single call.
                        byte[] buffer = new byte[(int) k.length()];
                        InputStream in = new BufferedInputStream(new FileInputStream(k));
                        in.read(buffer, 0, buffer.length);
                        in.close();
                        outputStream.write(buffer);

                        outputStream.close();
                        outputStream.flush();
                    } catch (IOException e) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // Any failure while opening or writing returns false before
                // setActualDefaultRingtoneUri runs, so the system default stays as it was.
                return false;
            }

            // The type passed in goes straight to RingtoneManager.
            RingtoneManager.setActualDefaultRingtoneUri(frs.getApplicationContext(), type, uri);
            return true;
        } else {
            // Before API 29 the row points at the copied file through the DATA column instead of
            // receiving bytes.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());

            Uri mCurrentSoundUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

            ContentResolver contentResolver = frs.getApplicationContext().getContentResolver();
            // Any existing row for the same path is deleted first, so saving one title again
            // leaves a single entry rather than duplicates.
            contentResolver.delete(mCurrentSoundUri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            Uri newSoundUri = contentResolver.insert(mCurrentSoundUri, values);

            // The new row's Uri becomes the system default for the given type.
            RingtoneManager.setActualDefaultRingtoneUri(frs.getApplicationContext(), type, newSoundUri);
            return true;
        }
    }

    /**
     * Same copy step as the other saves, then SetAsAlarm makes the file the default alarm sound.
     */
    public void saveasalarm(int rawsound) {
        InputStream file = frs.getBaseContext().getResources().openRawResource(rawsound);

        byte[] data = null;
        try {
            data = new byte[file.available()];
            file.read(data);
            file.close();
        } catch (IOException e) {
            return;
        }

        //Get the app's external files directory
        String path = frs.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() +  "/";
        String fileName = soundTitle + ".mp3";         //Name of the user's audio

        File newFile = new File(path, fileName);  //This will set the location and the name of the new file

        //Copy the raw audio file
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e1) {
            return;
        } catch (IOException e) {
            return;
        }

        if (SetAsAlarm(newFile, RingtoneManager.TYPE_ALARM)) {
            StyleableToast.makeText(frs, soundTitle + " " + getString(R.string.setasalarm), Toast.LENGTH_SHORT, R.style.toast_alarm).show();
            // also show ad when an alarm assignment is made
            showFullScreenAd();
        } else {
            Toast.makeText(frs, "Unknown alarm error, please report : code 4", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Alarm version of the MediaStore step. It always sets IS_ALARM, files the row under Alarms/
     * plus the English app name from API 29, and passes type to RingtoneManager unchanged.
     */
    private boolean SetAsAlarm(File k, int type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Alarms/" + getString(R.string.app_name_in_english));
            ContentResolver resolver = frs.getApplicationContext().getContentResolver();
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                try (OutputStream outputStream = frs.getApplicationContext().getContentResolver().openOutputStream(uri)) {
                    // Copy the content of the file to the output stream
                    try {
                        byte[] buffer = new byte[(int) k.length()];
                        InputStream in = new BufferedInputStream(new FileInputStream(k));
                        in.read(buffer, 0, buffer.length);
                        in.close();
                        outputStream.write(buffer);

                        outputStream.close();
                        outputStream.flush();
                    } catch (IOException e) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }

            RingtoneManager.setActualDefaultRingtoneUri(frs.getApplicationContext(), type, uri);
            return true;
        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());

            Uri mCurrentSoundUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

            ContentResolver contentResolver = frs.getApplicationContext().getContentResolver();
            contentResolver.delete(mCurrentSoundUri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            Uri newSoundUri = contentResolver.insert(mCurrentSoundUri, values);

            RingtoneManager.setActualDefaultRingtoneUri(frs.getApplicationContext(), type, newSoundUri);
            return true;
        }
    }

    /**
     * Copies the sound like the other saves, then SetAsContact opens a contact picker. No success
     * toast and no full-screen ad follow this one.
     */
    public void saveascontact(int rawsound) {
        InputStream file = frs.getBaseContext().getResources().openRawResource(rawsound);

        byte[] data = null;
        try {
            data = new byte[file.available()];
            file.read(data);
            file.close();
        } catch (IOException e) {
            return;
        }

        //Get the app's external files directory
        String path = frs.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() +  "/";
        String fileName = soundTitle + ".mp3";         //Name of the user's audio

        File newFile = new File(path, fileName);  //This will set the location and the name of the new file

        //Copy the raw audio file
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e1) {
            return;
        } catch (IOException e) {
            return;
        }

        // Only failure gives a message here, since success hands control to the picker activity.
        if (!SetAsContact(newFile, RingtoneManager.TYPE_RINGTONE)) {
            Toast.makeText(frs, "Contact Failed, try again, try reinstalling app if this message continues", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers the file as a ringtone in MediaStore without changing any system default. It then
     * opens an ACTION_EDIT intent on the new Uri aimed at ChooseContactActivity in the package
     * named by the package_url string, and returns false if writing fails or that activity cannot
     * be started.
     */
    private boolean SetAsContact(File k, int type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, soundTitle);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundTitle);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Ringtones/" + getString(R.string.app_name_in_english));
            ContentResolver resolver = frs.getApplicationContext().getContentResolver();
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try {
                try (OutputStream outputStream = frs.getApplicationContext().getContentResolver().openOutputStream(uri)) {
                    // Copy the content of the file to the output stream
                    try {
                        byte[] buffer = new byte[(int) k.length()];
                        InputStream in = new BufferedInputStream(new FileInputStream(k));
                        in.read(buffer, 0, buffer.length);
                        in.close();
                        outputStream.write(buffer);

                        outputStream.close();
                        outputStream.flush();
                    } catch (IOException e) {
                        return false;
                    }
                }
            } catch (Exception e) {
                return false;
            }
            // let the user pick the contact for the saved sound
            try {
                // The intent carries the new MediaStore Uri, so the picker receives the saved
                // sound's entry rather than the file path.
                Intent editIntent = new Intent(Intent.ACTION_EDIT, uri);
                editIntent.setClassName(getString(R.string.package_url), getString(R.string.package_url)+".ChooseContactActivity");
                startActivity(editIntent);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());

            Uri mCurrentSoundUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

            ContentResolver contentResolver = frs.getApplicationContext().getContentResolver();
            contentResolver.delete(mCurrentSoundUri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            Uri newSoundUri = contentResolver.insert(mCurrentSoundUri, values);
            // let the user pick the contact for the saved sound
            try {
                Intent editIntent = new Intent(Intent.ACTION_EDIT, newSoundUri);
                editIntent.setClassName(getString(R.string.package_url), getString(R.string.package_url)+".ChooseContactActivity");
                startActivity(editIntent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Delegates to MainActivity. It is called only after a successful ringtone, notification or
     * alarm assignment.
     */
    private void showFullScreenAd(){
        ((MainActivity)requireActivity()).showFullScreenAd();
    }

    /**
     * refreshAdapter and refreshLoopButton run before super.onResume, so the stored ad-unlock flag
     * and loop setting are re-applied on every return to this fragment.
     */
    @Override
    public void onResume() {
        refreshAdapter();
        refreshLoopButton();

        super.onResume();
    }

    /**
     * Brings the toggle in line with the stored "looping" value. refreshingToggle is set only when
     * the state really changes, because setChecked to the current state calls no listener and a
     * flag left set would swallow the next user tap.
     */
    private void refreshLoopButton() {
        SharedPreferences sharedpreferences = frs.getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        boolean isLooping = sharedpreferences.getBoolean("looping", false);
        if (isLooping) {
            if (!toggle.isChecked()) {
                refreshingToggle = true;
                toggle.setChecked(true);
                useLooping = true;
            }
        } else {
            if (!isLooping) {
                if (toggle.isChecked()) {
                    refreshingToggle = true;
                    toggle.setChecked(false);
                    useLooping = false;
                }
            }
        }
    }


    /**
     * Public so the host can close the long-press menu. Errors from dismiss are printed and
     * ignored.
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

    @Override
    public void onPause() {
        // Playback is paused whenever the fragment leaves the foreground, and the open menu is
        // closed with it.
        MyMediaPlayer.getInstance(frs).pauseSound();
        //trying to prevent popup from continuing to show when minimized
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Resetting the flag makes the next edit toggle start by turning edit mode on.
        isEditModeOn = false;
        super.onPause();
    }


}
