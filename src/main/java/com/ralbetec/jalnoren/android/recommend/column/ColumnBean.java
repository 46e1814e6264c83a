package com.ralbetec.jalnoren.android.recommend.column;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One column of the home tab, as the server lists it: a recommend page, an audio album or a list
 * of video albums. Flags are 1 for yes.
 */
public class ColumnBean implements Parcelable {
    private int ID;
    private String name;
    private int isRecommend;
    private int isAudioColumn;
    private int isRedHint4First;
    private int isMixture;
    private long audioAlbumID;

    public ColumnBean() {
    }

    protected ColumnBean(Parcel in) {
        ID = in.readInt();
        name = in.readString();
        isRecommend = in.readInt();
        isAudioColumn = in.readInt();
        isRedHint4First = in.readInt();
        isMixture = in.readInt();
        audioAlbumID = in.readLong();
    }

    public static final Creator<ColumnBean> CREATOR = new Creator<ColumnBean>() {
        @Override
        public ColumnBean createFromParcel(Parcel in) {
            return new ColumnBean(in);
        }

        @Override
        public ColumnBean[] newArray(int size) {
            return new ColumnBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(name);
        dest.writeInt(isRecommend);
        dest.writeInt(isAudioColumn);
        dest.writeInt(isRedHint4First);
        dest.writeInt(isMixture);
        dest.writeLong(audioAlbumID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    /** 1: the column's page shows the recommended albums of the other columns. */
    public int getIsRecommend() {
        return isRecommend;
    }

    /** 1: the column is the audio album {@link #getAudioAlbumID()}. */
    public int getIsAudioColumn() {
        return isAudioColumn;
    }

    /** 1: the column's tab shows a red dot until it is first opened. */
    public int getIsRedHint4First() {
        return isRedHint4First;
    }

    /** 1: the column mixes albums of songs and of animations. */
    public int getIsMixture() {
        return isMixture;
    }

    public long getAudioAlbumID() {
        return audioAlbumID;
    }
}
