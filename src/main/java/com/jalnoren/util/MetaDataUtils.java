/*
 * Reads manifest meta-data bundles for the application, an activity, a service or a receiver
 * through PackageManager with GET_META_DATA. getMetaData picks among these by a TYPE_ constant.
 * Each lookup returns null when the component is not found or declares no meta-data. Two more
 * methods read a string from App's prefs and pass it through CipherUtils.decrypt.
 */
package com.jalnoren.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnoren.app.App;

/**
 * 针对Android meta-data数据进行获取。
 */
public class MetaDataUtils {

    /**
     * These values select the lookup in getMetaData; any other value makes it return null.
     */
    public static final int TYPE_APPLICATION = 0;
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_SERVICE = 2;
    public static final int TYPE_RECEIVER = 3;


    public static Bundle getApplicationMetaData() {
        ApplicationInfo info = null;
        try {
            info = App.get().getPackageManager().getApplicationInfo(App.get().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A found component with no meta-data elements also gives null here, since PackageManager
        // leaves metaData unset.
        return info != null ? info.metaData : null;
    }

    public static Bundle getActivityMetaData(Activity activity) {
        ActivityInfo info = null;
        try {
            info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null ? info.metaData : null;
    }

    public static Bundle getServiceMetaData(Class<?> srvClass) {
        // The ComponentName uses this app's package and the given class, so only components
        // declared in this app's manifest resolve.
        ComponentName cn = new ComponentName(App.get(), srvClass);
        ServiceInfo info = null;
        try {
            info = App.get().getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null ? info.metaData : null;
    }

    public static Bundle getReceiverMetaData(Class<?> recvClass) {
        ComponentName cn = new ComponentName(App.get(), recvClass);
        ActivityInfo info = null;
        try {
            info = App.get().getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null ? info.metaData : null;
    }

    /**
     * activity is used only for TYPE_ACTIVITY and clazz only for the service and receiver types,
     * so the unused argument may be null.
     */
    public static Bundle getMetaData(Activity activity, int type, Class<?> clazz) {
        Bundle metaData = null;

        switch (type) {
            case MetaDataUtils.TYPE_APPLICATION:
                metaData = MetaDataUtils.getApplicationMetaData();
                break;
            case MetaDataUtils.TYPE_ACTIVITY:
                metaData = MetaDataUtils.getActivityMetaData(activity);
                break;
            case MetaDataUtils.TYPE_SERVICE:
                metaData = MetaDataUtils.getServiceMetaData(clazz);
                break;
            case MetaDataUtils.TYPE_RECEIVER:
                metaData = MetaDataUtils.getReceiverMetaData(clazz);
                break;
        }

        return metaData;
    }

    //返回解密的pref信息
    public static String getDecryptedPref( String keyString) {
        String value=App.get().prefs.getString(keyString, "");
        // Decrypts only when both the key and the stored value are non-empty; otherwise the stored
        // value is returned as is, which is an empty string for a missing key.
        return  ((!TextUtils.isEmpty(keyString)) && (!TextUtils.isEmpty(value)))?CipherUtils.decrypt(value):value;
    }

    //返回解密的pref信息，解密前跳过首个字符
    public static String getDecryptedPrefSkipFirst(String keyString) {
        String value=App.get().prefs.getString(keyString, "");
        // The first character is dropped before decrypting, so a stored "xABC" is passed as "ABC".
        return  ((!TextUtils.isEmpty(keyString)) && (!TextUtils.isEmpty(value)))?CipherUtils.decrypt(value.substring(1,value.length())):value;
    }
}
