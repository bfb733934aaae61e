/*
 * Shows a list of sounds as cards, each with a title, an image button that plays the item's file,
 * and a remove button that is visible only in edit mode. Tapping the image reads the "looping"
 * flag from the "shared preferences" store and then plays the file either once or repeatedly
 * through MyMediaPlayer. Tapping remove clears the item's per-file boolean, deletes the same index
 * from the JSON list kept under "favorite list", saves that list back and drops the row from the
 * adapter's list. The looping flag, the per-file flags and the stored list all live in that one
 * preferences file.
 */
package com.alsavo.freechristmas;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
    /**
     * Elapsed-realtime stamp of the last accepted remove tap, used to ignore repeat taps within
     * one second.
     */
    private long mLastClickTime = 0;
    private Context mContext;
    private List<SoundListItem> mData;
    /**
     * Decoded copy of the stored favorite list; loadFavorites refills it before each removal, so
     * it only matches storage right after that call.
     */
    ArrayList<SoundListItem> favoriteList;
    private MediaPlayer player;
    private Vibrator vibrator;

    public RecyclerViewAdapter(Context mContext, List<SoundListItem> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Initialize MediaPlayer once for this adapter
        if (player == null) {
            player = new MediaPlayer();
        }

        View view;
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        view = mInflater.inflate(R.layout.cardview_item,parent,false);


        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.tv_sound_title.setText(mData.get(position).getSoundTitle());
        holder.imageButton_xml_id.setImageResource(mData.get(position).getButtonImage());
        // Each item's editMode decides whether its remove button shows; GONE also frees the
        // button's layout space.
        holder.favBtn.setVisibility(mData.get(position).editMode ? View.VISIBLE : View.GONE);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    /**
     * Removes the row from storage and from the screen. The same index is removed from both the
     * stored list and mData, so the stored list must hold the same items in the same order as
     * mData.
     */
    private void removeItem(int position) {
        String fileName;

        try{
            fileName = mData.get(position).getFileName();
        } catch (Exception e) {
            e.printStackTrace();

            return;
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("shared preferences", MODE_PRIVATE);

        // commit writes synchronously, so the flag is stored before this method goes on.
        sharedPreferences.edit().putBoolean(fileName, false).commit();
        loadFavorites();

            favoriteList.remove(position);
            saveFavorites();

        mData.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed index onward so their positions stay current for the
        // click handlers.
        notifyItemRangeChanged(position, mData.size());
    }


//----------Saving and Loading Data by JSON SharedPreference
private void loadFavorites() {
    SharedPreferences sharedPreferences = mContext.getSharedPreferences("shared preferences", MODE_PRIVATE);

    Gson gson = new Gson();
    String json = sharedPreferences.getString("favorite list", null);
    Type type = new TypeToken<ArrayList<SoundListItem>>(){}.getType();
    // Gson returns null when nothing has been saved yet (json is null), which the check below
    // turns into an empty list.
    favoriteList = gson.fromJson(json, type);

    if (favoriteList == null) {
        favoriteList = new ArrayList<>();
    }
}
    private void saveFavorites() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("shared preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // Every field of each SoundListItem is serialized, including editMode.
        String json = gson.toJson(favoriteList);
        editor.putString("favorite list", json);
        editor.commit();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener{

        TextView tv_sound_title;
        ImageButton imageButton_xml_id;
        ImageButton favBtn;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_sound_title = itemView.findViewById(R.id.sound_title_id);
            imageButton_xml_id = itemView.findViewById(R.id.sound_xml_button_id);
            favBtn = itemView.findViewById(R.id.remove_btn);


            imageButton_xml_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read on each tap, so a change to looping applies on the next tap
                    // without rebuilding the list.
                    boolean sharedLoop = mContext.getSharedPreferences("shared preferences", MODE_PRIVATE)
                            .getBoolean("looping", false);

                    // This can be NO_POSITION (-1) while the row is being removed or laid out;
                    // mData.get then throws, and the catch returns without playing.
                    int position = getAbsoluteAdapterPosition();

                    SoundListItem soundListItem;
                    try{
                        soundListItem = mData.get(position);

                    } catch (Exception e) {
                        e.printStackTrace();

                        return;
                    }

                    if (!sharedLoop)   {

                        MyMediaPlayer.getInstance(mContext).playSound(soundListItem.getFileName());

                    } else {
                        MyMediaPlayer.getInstance(mContext).playRepeatedSound(soundListItem.getFileName());
                    }

                }
            });


            favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a tap at 5000 ms after an accepted one at 4400 ms gives 600 < 1000,
                    // so it is ignored and the stamp is not updated.
                    if(SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }

                    mLastClickTime = SystemClock.elapsedRealtime();
                    int position = getAbsoluteAdapterPosition();
                    SoundListItem soundListItem = mData.get(position);

                    removeItem(position);

                }
            });
        }


//----------Create Context Menu-----------------
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // All four entries share group 0, order 0 and the view's id as item id, so only their
            // titles tell them apart.
            menu.setHeaderTitle(mContext.getString(R.string.setas_menu));
            menu.add(0, v.getId(), 0, mContext.getString(R.string.setringtone));
            menu.add(0, v.getId(), 0, mContext.getString(R.string.setnotification));
            menu.add(0, v.getId(), 0, mContext.getString(R.string.setalarm));
            menu.add(0, v.getId(), 0, mContext.getString(R.string.setcontact));
        }
    }
}
