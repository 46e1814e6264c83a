/*
 * Entry screen that forwards its launch extras to Main and closes itself. If a game screen is
 * already registered as App's mainActivity, it only closes.
 */
package com.ralbetec.jalnoren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalnoren.app.App;

/**
 * 启动页面
 */
public class SplashAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (App.get().mainActivity != null) {
            finish();
        } else {
            App.get().isFromWonderland = getIntent().getBooleanExtra("IS_FROM_WONDERLAND", false);

            startActivity(new Intent(this, Main.class).putExtras(getIntent()));
            finish();
        }
    }
}
