/*
 * Both methods show the given text as a short toast on the App context; reportClick differs only
 * in its name.
 */
package com.jalnoren.util;

import android.widget.Toast;

import com.jalnoren.app.App;

/**
 * 提示工具
 */
public class ToastUtil {

    public static void showToast(String text) {
        Toast.makeText(App.get(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示点击了哪个控件
     */
    public static void reportClick(String name) {
        Toast.makeText(App.get(), name, Toast.LENGTH_SHORT).show();
    }
}
