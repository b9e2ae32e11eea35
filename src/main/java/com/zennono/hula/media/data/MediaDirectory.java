/*
 * Groups media items under one directory name with a cover and a play flag. It can be passed in a
 * Parcel, though only dir, cover and play are written.
 */
package com.zennono.hula.media.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaDirectory implements Parcelable {

    private String dir;
    private String cover;
    private List<MediaData> list;
    /**
     * Starts true and is cleared by addItem as soon as an item whose type is not 2 is added.
     */
    private boolean play;

    public MediaDirectory(String dir) {
        this.dir = dir;
        play = true;
        list = new ArrayList<>();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: dir, cover, then play as a
     * byte.
     */
    private MediaDirectory(Parcel in) {
        dir = in.readString();
        cover = in.readString();
        play = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dir);
        dest.writeString(cover);
        dest.writeByte((byte) (play ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaDirectory> CREATOR = new Creator<MediaDirectory>() {

        @Override
        public MediaDirectory createFromParcel(Parcel in) {
            return new MediaDirectory(in);
        }

        @Override
        public MediaDirectory[] newArray(int size) {
            return new MediaDirectory[size];
        }
    };

    public void setPlay(boolean play) {
        this.play = play;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        // The first non-null cover is kept and later calls are ignored; passing null leaves the
        // slot open for a later value.
        if (this.cover == null) {
            this.cover = cover;
        }
    }

    public List<MediaData> getList() {
        return list;
    }

    public void addItem(MediaData data) {
        if (data.getType() != 2) {
            play = false;
        }
        list.add(data);
    }

    public MediaData getItem(int position) {
        return list.get(position);
    }

    public List<MediaData> getAfter(int position) {
        // Returns a subList view backed by the directory's list, so later changes to the list show
        // through it.
        return list.subList(position, list.size());
    }

    public int getCount() {
        return list.size();
    }

    public boolean isPlay() {
        return play;
    }

    public void sortList() {
        // Sorts newest first by addTime: times 5, 9, 7 become 9, 7, 5. Equal times compare as 0.
        Collections.sort(list, (o1, o2) -> {
            if (o2.getAddTime() > o1.getAddTime()) {
                return 1;
            } else if (o1.getAddTime() > o2.getAddTime()) {
                return -1;
            } else {
                return 0;
            }
        });
    }
}
