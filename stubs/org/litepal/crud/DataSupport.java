package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Stand-in for LitePal's record base (the library is not served), on Android's own SQLite: a
 * record is a row of the table that {@link Connector} made for its class; {@link #save} inserts it
 * or, once saved, updates it, {@link #delete} removes it. The static queries take their values as
 * parameters ({@code "videoId = ?", "42"}).
 */
public class DataSupport {
    transient long baseObjId;

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    public static ClusterQuery order(String column) {
        return where().order(column);
    }

    public static <T> List<T> findAll(Class<T> type) {
        return where().find(type);
    }

    public static int deleteAll(Class<?> type, String... conditions) {
        return Connector.getDatabase().delete(type.getSimpleName(), conditions[0], ClusterQuery.args(conditions));
    }

    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Connector.columns(getClass())) {
                Object value = field.get(this);
                if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = Connector.getDatabase();
        String[] id = {String.valueOf(baseObjId)};
        if (baseObjId <= 0 || db.update(getClass().getSimpleName(), values, "id = ?", id) == 0) {
            baseObjId = db.insert(getClass().getSimpleName(), null, values);
        }
        return baseObjId > 0;
    }

    public int delete() {
        int rows = Connector.getDatabase().delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}
