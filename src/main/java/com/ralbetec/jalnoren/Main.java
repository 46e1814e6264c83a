package com.ralbetec.jalnoren;

/**
 * 游戏主Activity（由SplashAct启动）
 */
public class Main extends PluginActivity {
}
