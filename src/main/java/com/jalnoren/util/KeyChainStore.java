/*
 * Keeps a process-wide string map in memory and mirrors it to an XML file under a fixed directory.
 * getInstance creates the single instance and fills the cache through loadStore, which either
 * reads the file or writes an empty one. Each successful put or remove rewrites the whole file
 * from the cache, while reads come from the cache only. A separate one-entry backup file and map
 * files at any path use the same format: a keychain root with one child element per key. While the
 * keychain flag is off or the device is restricted, the cache stays null, so puts are dropped and
 * gets return defaults.
 */
package com.jalnoren.util;

import android.text.TextUtils;
import android.util.Xml;

import com.jalnoren.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 钥匙串存储
 */
public class KeyChainStore {

    /**********************************************************************
     * 定义钥匙串文件名称
     ***********************************************************************/
    // 存放钥匙串的文件夹
    private static String storeDir = ApkFiles.getRootPath() + "com.ralbetec.jalnoren/";
    // 钥匙串文件名称
    private static String storeFileName = "b.b";
    // 钥匙串文件备份名称
    private static String backupFileName = "b.w";

    /**
     * Root element name written by every writer in this class and skipped by both map readers; any
     * other element becomes a key and its text becomes the value.
     */
    private static String rootTag = "keychain";

    /*********************************************
     * 单例模式
     ********************************************/
    private static KeyChainStore instance;

    private KeyChainStore() {
    }

    /**
     * Creating the instance and loading the cache are checked separately, so a call after clear()
     * reloads the file into a fresh cache.
     */
    public static KeyChainStore getInstance() {
        if (instance == null) {
            synchronized (KeyChainStore.class) {
                if (instance == null) {
                    instance = new KeyChainStore();
                }
            }
        }

        // The cache is null after clear() or when loadStore skipped loading, so every getInstance
        // call in that state tries to load again.
        if (instance.cache == null) {
            synchronized (KeyChainStore.class) {
                if (instance.cache == null) {
                    try {
                        // 加载钥匙串存储数据
                        instance.loadStore();
                    } catch (Exception e) {
                        // If reading fails, the file is deleted and loadStore runs again; it then
                        // finds no file and writes an empty one, so stored entries are lost. A
                        // failure in the second attempt is only printed, and the instance is
                        // returned with whatever cache it holds.
                        e.printStackTrace();

                        try {
                            // 删除当前存储文件，重新初始化钥匙串
                            instance.deleteStoreFile();
                            // 重新加载钥匙串存储数据
                            instance.loadStore();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        LogUtils.logTestError("===55555");
                    }
                }
            }
        }
        return instance;
    }

    /*********************************************
     * 内部缓存数据
     ********************************************/
    private HashMap<String, String> cache;

    /**
     * 清除缓存
     */
    public void clear() {
        // Once the cache is null, puts are ignored and gets return defaults until getInstance
        // loads the file again.
        if (cache != null) {
            cache.clear();
            cache = null;
        }
    }

    public interface Callback {
        void onComplete();
    }


    /*********************************************
     * 钥匙串存储文件操作
     ********************************************/

    public void putValue(String key, String value) {
        try {
            // When the cache is null the value is dropped and nothing is written. The entry is put
            // before saving, so a failed save leaves the value in memory but not on disk.
            if (cache != null) {
                cache.put(key, value);
                saveStore();
            }
        } catch (Exception e) {
            LogUtils.logThrowable(e);
            e.printStackTrace();
        }
    }


    /**
     * 写入键值并将整个表保存到指定的钥匙串文件
     */
    public void putIntoMapAndSave(String key, String value, String storeFilePath, HashMap<String, String> map) {
        // Writes map to the given path, not to the keychain file, and leaves the cache untouched;
        // map is changed in place.
        if (map == null) {
            return;
        }
        try {
            map.put(key, value);
            // writeMapToFile uses no instance state, but calling it through getInstance() can load
            // the keychain if the cache is null.
            getInstance().writeMapToFile(storeFilePath, map);
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    /**
     * Returns an empty string for an empty key, a null map or a missing key.
     */
    public String getFromMap(String key, HashMap<String, String> map) {
        String defaultValue = "";
        if (TextUtils.isEmpty(key) || map == null) {
            return defaultValue;
        }
        String result = map.get(key);
        return result == null ? defaultValue : result;
    }


    /**
     * The callback runs only after saveStore returns normally; with a null cache or a failed save
     * it is never called.
     */
    public void putValueWithCallback(String key, String value, Callback callback) {
        try {
            if (cache != null) {
                cache.put(key, value);
                saveStore();
                if (callback != null) {
                    callback.onComplete();
                }
            }
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }
    }

    public String getValue(String key) {
        return getValueOrDefault(key, "");
    }

    /**
     * A missing key and a key stored with a null value both yield defValue.
     */
    public String getValueOrDefault(String key, String defValue) {
        if (TextUtils.isEmpty(key) || cache == null) {
            return defValue;
        }

        String value = cache.get(key);
        return value == null ? defValue : value;
    }

    public boolean removeValue(String key) {
        try {
            // Returns true only when the key held a non-null value and the save succeeded. If the
            // save throws, the key is already gone from memory but false is returned.
            if (cache != null && cache.remove(key) != null) {
                saveStore();
                return true;
            }
        } catch (Exception e) {
            LogUtils.logThrowable(e);
        }

        return false;
    }

    /**
     * 删除钥匙串文件。
     */
    public void deleteStoreFile() {
        // Only the main file is removed; the backup file and the in-memory cache are left as they
        // are.
        LogUtils.logError("删除b.b文件");
        FileUtils.deleteFile(storeDir + storeFileName);
    }

    /**
     * 加载钥匙串存储。
     */
    public void loadStore() throws Exception {
        // When this condition fails, nothing is read or written and the cache keeps its current
        // value, which is null on first load.
        if (App.useKeyChain && !DeviceState.isRestricted()) {
            // 检查目录是否存在，不存在则创建
            if (!FileUtils.exists(storeDir)) {
                FileUtils.createDir(storeDir);
            }

            // 检查钥匙串文件是否存在
            if (!ApkFiles.fileExists(storeDir, storeFileName)) {
                // 重新创建钥匙串文件
                cache = new HashMap<>();
                // The empty file is written first, and the reflective onKeyChainInit call runs
                // only when the file did not exist before. Without the pay plugin it is only
                // logged, as the bridges do, and the new file stays.
                saveStore();
                try {
                    ReflectUtil.invokeStatic("com.jalnoren.plugin.pay.PluginPay", "onKeyChainInit");
                } catch (ClassNotFoundException e) {
                    LogUtils.logThrowable(e);
                }
            } else {
                readStore();
            }
        }
    }

    /**
     * 保存钥匙串存储。
     */
    private void saveStore() throws Exception {
        // Truncates the file and writes the whole cache. Each key becomes an element name, so keys
        // must be valid XML names. An exception mid-write can leave a partial file, which
        // readStore then fails on, sending getInstance into its delete-and-recreate path.
        FileOutputStream fos = new FileOutputStream(new File(storeDir + storeFileName));
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(fos, "UTF-8");
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.startTag(null, KeyChainStore.rootTag);
        if (cache != null && cache.size() > 0) {
            for (Map.Entry<String, String> entry : cache.entrySet()) {
                String tag = entry.getKey();
                String text = entry.getValue();
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(text);
                xmlSerializer.endTag(null, tag);
            }
        }
        xmlSerializer.endTag(null, KeyChainStore.rootTag);
        xmlSerializer.endDocument();
        fos.flush();
        fos.close();
    }

    private void readStore() throws Exception {
        FileInputStream fis = new FileInputStream(new File(storeDir, storeFileName));
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(fis, "UTF-8");
        HashMap<String, String> entries = null;
        // START_DOCUMENT is the first event, so entries exists before any START_TAG. nextText
        // reads an element's text and moves to its end tag, and a repeated key keeps its last
        // text. For example, <keychain><a>1</a><b>2</b></keychain> gives {a=1, b=2}. nextText
        // throws on a nested child element, which fails the whole load.
        for (int evenType = xmlPullParser.getEventType(); evenType != XmlPullParser.END_DOCUMENT; evenType = xmlPullParser.next()) {
            String tag = xmlPullParser.getName();
            switch (evenType) {
                case XmlPullParser.START_DOCUMENT:
                    entries = new HashMap<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (tag != null && !KeyChainStore.rootTag.equals(tag)) {
                        entries.put(tag, xmlPullParser.nextText());
                    }
                    break;
                default:
                    break;
            }
        }
        // The cache is replaced only after the whole document parses, so a parse error leaves the
        // previous cache in place.
        cache = entries;
        fis.close();
    }

    /**
     * Overwrites the backup file with a single entry, or with just the root when tag is empty, so
     * each call replaces the previous backup value.
     */
    public void saveBackup(String tag, String text) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(storeDir + backupFileName));
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fos, "UTF-8");
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag(null, KeyChainStore.rootTag);
            if (!TextUtils.isEmpty(tag)) {
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(text);
                xmlSerializer.endTag(null, tag);
            }
            xmlSerializer.endTag(null, KeyChainStore.rootTag);
            xmlSerializer.endDocument();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the file is missing, no element matches or parsing fails before
     * a match. If the key appears more than once, the last match wins.
     */
    public String readBackupValue(String key) {
        String value = "";
        if (ApkFiles.fileExists(storeDir, backupFileName)) {
            try {
                FileInputStream fis = new FileInputStream(new File(storeDir, backupFileName));
                XmlPullParser xmlPullParser = Xml.newPullParser();
                xmlPullParser.setInput(fis, "UTF-8");
                for (int evenType = xmlPullParser.getEventType(); evenType != XmlPullParser.END_DOCUMENT; evenType = xmlPullParser.next()) {
                    String tag = xmlPullParser.getName();
                    switch (evenType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            if (key != null && key.equals(tag)) {
                                value = xmlPullParser.nextText();
                            }
                            break;
                        default:
                            break;
                    }

                }
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }


    /*********************************************
     * 钥匙串存储文件操作（2）
     ********************************************/
    public void writeMapToFile(String storeFilePath, HashMap<String, String> map) throws Exception {
        // Same format as saveStore, but for any path and map; the parent directory is not created
        // here.
        FileOutputStream fos = new FileOutputStream(new File(storeFilePath));
        XmlSerializer xmlSerializer = Xml.newSerializer();
        xmlSerializer.setOutput(fos, "UTF-8");
        xmlSerializer.startDocument("UTF-8", true);
        xmlSerializer.startTag(null, KeyChainStore.rootTag);
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String tag = entry.getKey();
                String text = entry.getValue();
                xmlSerializer.startTag(null, tag);
                xmlSerializer.text(text);
                xmlSerializer.endTag(null, tag);
            }
        }
        xmlSerializer.endTag(null, KeyChainStore.rootTag);
        xmlSerializer.endDocument();
        fos.flush();
        fos.close();
    }

    /**
     * A file holding only the root element gives an empty map. A missing file or malformed XML
     * throws to the caller instead of returning.
     */
    public HashMap<String, String> readMapFromFile(String filepath) throws Exception {
        FileInputStream fis = new FileInputStream(new File(filepath));
        XmlPullParser xmlPullParser = Xml.newPullParser();
        xmlPullParser.setInput(fis, "UTF-8");
        HashMap<String, String> entries = null;
        for (int evenType = xmlPullParser.getEventType(); evenType != XmlPullParser.END_DOCUMENT; evenType = xmlPullParser.next()) {
            String tag = xmlPullParser.getName();
            switch (evenType) {
                case XmlPullParser.START_DOCUMENT:
                    entries = new HashMap<>();
                    break;
                case XmlPullParser.START_TAG:
                    if (tag != null && !KeyChainStore.rootTag.equals(tag)) {
                        entries.put(tag, xmlPullParser.nextText());
                    }
                    break;
                default:
                    break;
            }
        }
        AssetUtil.closeQuietly(fis);
        return entries;
    }

}
