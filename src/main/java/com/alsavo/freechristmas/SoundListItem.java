/*
 * Holds one sound entry: its display title, the file name used both for playback and as a
 * preference key, a favorite-status string, an image resource id, a sound resource id, and an
 * edit-mode flag. Instances are built by the list code and stored as JSON by Gson.
 */
package com.alsavo.freechristmas;

public class SoundListItem {
    /**
     * Gson uses these field names as JSON keys in the stored favorite list, so renaming a field
     * changes the saved format.
     */
    private String SoundTitle;
    private String FileName;
    private String FavoriteStatus;
    private int ButtonImage;
    private int SoundFile;
    /**
     * There is no accessor for this flag; the adapter reads it directly to show or hide the remove
     * button.
     */
    boolean editMode;

    /**
     * Leaves every field null or zero; Gson can use this constructor when rebuilding items from
     * saved JSON.
     */
    public SoundListItem() {
    }

    public SoundListItem(String SoundTitle, String FileName, String FavoriteStatus, int ButtonImage, int SoundFile) {
        this.SoundTitle = SoundTitle;
        this.FileName = FileName;
        this.FavoriteStatus = FavoriteStatus;
        this.ButtonImage = ButtonImage;
        this.SoundFile = SoundFile;
    }

    public void setFavoriteStatus(String FavoriteStatus) { this.FavoriteStatus = FavoriteStatus;}

    public String getFavoriteStatus() { return FavoriteStatus; }

    public String getSoundTitle() {
        return SoundTitle;
    }

    public String getFileName() {
        return FileName;
    }

    public int getButtonImage() {
        return ButtonImage;
    }

    public int getSoundFile() { return SoundFile; }

    public void setSoundTitle(String SoundTitle) {
        this.SoundTitle = SoundTitle;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public void setButtonImage(int ButtonImage) {
        this.ButtonImage = ButtonImage;
    }

    public void setSoundFile(int SoundFile) { this.SoundFile = SoundFile; }
}
