package com.ralbetec.jalnoren.android.recommend.album;

import com.ralbetec.jalnoren.core.mvp.BaseModel;

/**
 * One video album of a column. In the recommend column an album also names its own column, the
 * recommendation's tag and the episode to start at (0: where the history left off).
 */
public class AlbumBean extends BaseModel {
    private int ID;
    private String name;
    /** 1 songs, 2 animations. */
    private int type;
    private int columnID;
    private String columnName;
    private String tag;
    private int no;

    public int getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getColumnID() {
        return columnID;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getTag() {
        return tag;
    }

    public int getNo() {
        return no;
    }
}
