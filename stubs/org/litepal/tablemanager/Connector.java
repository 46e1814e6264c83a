package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

/**
 * Stand-in for LitePal's connector, on Android's own SQLite: opens the database that
 * {@code assets/litepal.xml} names ({@code <dbname>}, {@code <version>}).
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
            String[] config = readConfig(context);
            helper = new SQLiteOpenHelper(context, config[0] + ".db", null, Integer.parseInt(config[1])) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** The database name and version from litepal.xml. */
    private static String[] readConfig(Context context) {
        String[] config = new String[2];
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "dbname".equals(parser.getName())) {
                    config[0] = parser.getAttributeValue(null, "value");
                } else if (event == XmlPullParser.START_TAG && "version".equals(parser.getName())) {
                    config[1] = parser.getAttributeValue(null, "value");
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("assets/litepal.xml cannot be read", e);
        }
        return config;
    }
}
