package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LitePal's connector, on Android's own SQLite: opens the database that
 * {@code assets/litepal.xml} names ({@code <dbname>}, {@code <version>}) with a table for each
 * {@code <mapping class>}: named after the class, a key {@code id} and one column per stored field
 * (text for strings, integer for numbers).
 */
public final class Connector {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    private Connector() {
    }

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePal.getContext();
        if (helper == null || helperContext != context) {
            helperContext = context;
            final List<String> mappings = new ArrayList<>();
            String[] config = readConfig(context, mappings);
            helper = new SQLiteOpenHelper(context, config[0] + ".db", null, Integer.parseInt(config[1])) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String mapping : mappings) {
                        try {
                            Class<?> type = Class.forName(mapping);
                            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(type.getSimpleName())
                                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                            for (Field field : columns(type)) {
                                // Every field that is not a String becomes an INTEGER column in
                                // this stub, whereas LitePal gives float and double fields REAL
                                // columns.
                                sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
                            }
                            db.execSQL(sql.append(")").toString());
                        } catch (ClassNotFoundException e) {
                            throw new IllegalStateException("litepal.xml maps a missing class", e);
                        }
                    }
                }

                // The upgrade does nothing in this stub, so raising the version in litepal.xml
                // leaves every table as it was, unlike LitePal, which alters the tables to match
                // the mapped classes.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** The stored fields of a record class and its superclasses: those neither static nor transient. */
    public static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<>();
        for (Class<?> declaring = type; declaring != null; declaring = declaring.getSuperclass()) {
            for (Field field : declaring.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
        return columns;
    }

    /** The database name and version from litepal.xml; the mapped class names go to mappings. */
    private static String[] readConfig(Context context, List<String> mappings) {
        String[] config = new String[2];
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "dbname".equals(parser.getName())) {
                    config[0] = parser.getAttributeValue(null, "value");
                } else if (event == XmlPullParser.START_TAG && "version".equals(parser.getName())) {
                    config[1] = parser.getAttributeValue(null, "value");
                } else if (event == XmlPullParser.START_TAG && "mapping".equals(parser.getName())) {
                    mappings.add(parser.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml cannot be read", e);
        }
        return config;
    }
}
