/*
 * Loads a bundled JSON file of self-promotion entries and turns it into lists for the welcome and
 * shutdown screens. load reads the asset text unless ads are restricted. Each parse call then
 * decodes that text with Gson, keeps entries whose image exists as an asset and rewrites each kept
 * entry's image to its full asset path. Both parse methods need load first; without text they
 * return false or null.
 */
package com.jalnoren.manager;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.DefaultDataBean;
import com.jalnoren.bean.DefaultSelfAdBean;
import com.jalnoren.util.AssetUtil;
import com.jalnoren.util.DeviceState;
import com.jalnoren.util.FileUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认广告加载类
 *
 */

public class DefaultAdLoader {


    /**
     * Filled by parseWelcomeList; keeps its previous value when the JSON has no welcome entries.
     */
    public List<DefaultDataBean> welcomeList; // 开屏广告
    private List<DefaultDataBean> shutDownList; // 关屏广告
    /**
     * Raw JSON text; stays null if load was skipped or never called.
     */
    private String jsonContent;        // 推荐信息

    private static class InstanceHolder {
        private static final DefaultAdLoader instance = new DefaultAdLoader();
    }

    public static synchronized DefaultAdLoader getInstance() {
        return InstanceHolder.instance;
    }

    public void load() {
        if (!DeviceState.isAdRestricted()) {
            //读取本地Json文件
            readJsonFile();
        }
    }

    /**
     * 读取本地Json文件
     */
    private void readJsonFile() {
        jsonContent = AssetUtil.readFile("res/android_zh.json");
    }

    /**
     * 解析欢迎推荐
     */
    public boolean parseWelcomeList() {
        boolean isOk = false;
        // Each call parses the text again, so repeated calls produce fresh beans; malformed JSON
        // makes Gson throw, and nothing here catches it.
        if (null != jsonContent && !TextUtils.isEmpty(jsonContent)) {
            DefaultSelfAdBean defaultAd = new Gson().fromJson(jsonContent, DefaultSelfAdBean.class);

            if (null != defaultAd && null != defaultAd.getWelcomeRe()) {
                //本地自己控制的欢迎广告
                List<DefaultDataBean> tempList = defaultAd.getWelcomeRe();

                if (null != tempList && tempList.size() > 0) {
                    welcomeList = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {
                        DefaultDataBean data = tempList.get(i);
                        // Example: an image of a.png becomes res/img/xx/g/recommend/a.png, which
                        // is checked as an asset and then stored back in the bean.
                        String image = "res/img/xx/g/recommend/" + data.getImage();

                        //当前自己不添加
                        if (FileUtil.assetExists(App.get(), image) && !App.get().appId.equals(data.getAppKey())) {
                            data.setImage(image);
                            welcomeList.add(data);
                        }
                    }

                    // True only if at least one entry survives the filter; welcomeList is still
                    // replaced by a new, possibly empty, list.
                    if (welcomeList.size() > 0) {
                        isOk = true;
                    }
                }
            }
        }

        return isOk;
    }

    /**
     * 解析关屏推荐
     */
    public List<DefaultDataBean> parseShutDownList() {
        if (null != jsonContent && !TextUtils.isEmpty(jsonContent)) {
            DefaultSelfAdBean defaultAd = new Gson().fromJson(jsonContent, DefaultSelfAdBean.class);

            if (null != defaultAd && null != defaultAd.getShutDown()) {
                List<DefaultDataBean> tempList = defaultAd.getShutDown();

                if (null != tempList && tempList.size() > 0) {
                    shutDownList = new ArrayList<>();
                    for (int i = 0; i < tempList.size(); i++) {
                        DefaultDataBean data = tempList.get(i);
                        String image = "res/img/xx/g/recommend/" + data.getImage();

                        //当前游戏已存在和自己则不添加
                        if (FileUtil.assetExists(App.get(), image) && !DeviceState.isAppInstalled(data.getAppKey())) {
                            data.setImage(image);
                            shutDownList.add(data);
                        }
                    }
                    // May be empty when every entry is filtered out; null comes only from missing
                    // text or missing shutdown entries.
                    return shutDownList;
                }
            }
        }

        return null;
    }

}
