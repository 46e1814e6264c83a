package org.litepal.crud;

import android.database.Cursor;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for LitePal's query builder (see {@link DataSupport}): the rows of a record class's table
 * that meet the conditions, in the given order, as records.
 */
public class ClusterQuery {
    String[] conditions;
    private String orderBy;

    ClusterQuery() {
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> T findFirst(Class<T> type) {
        List<T> records = find(type);
        return records.isEmpty() ? null : records.get(0);
    }

    public <T> List<T> find(Class<T> type) {
        List<T> records = new ArrayList<>();
        String where = conditions.length == 0 ? null : conditions[0];
        try (Cursor cursor = Connector.getDatabase().query(type.getSimpleName(), null, where, args(conditions), null, null, orderBy)) {
            while (cursor.moveToNext()) {
                T record = type.newInstance();
                ((DataSupport) record).baseObjId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                for (Field field : Connector.columns(type)) {
                    int column = cursor.getColumnIndexOrThrow(field.getName());
                    // This stub fills only String, long and int fields and reads any other type
                    // with getInt, whereas LitePal also maps boolean, float, double and other
                    // field types.
                    field.set(record, field.getType() == String.class ? cursor.getString(column)
                            : field.getType() == long.class ? (Object) cursor.getLong(column) : (Object) cursor.getInt(column));
                }
                records.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return records;
    }

    /** The values that follow the condition. */
    static String[] args(String[] conditions) {
        return conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }
}
