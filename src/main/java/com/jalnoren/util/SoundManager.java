/*
 * Plays long sounds with a new player for each play call, keeping each one in the static playerMap
 * under an increasing index that callers then use to pause, resume, stop or set the volume. A
 * separate shared MediaPlayer is used only by prepareAudio to read a file's duration. init must
 * run first, because it creates playerMap and stores the Activity whose assets serve TYPE_OTHER
 * paths. onPause and onResume follow the activity lifecycle, pausing and restarting every sound
 * whose paused flag is false; that flag marks sounds the caller paused explicitly. A non-looping
 * sound that completes removes and releases itself.
 */
package com.jalnoren.util;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 声音播放控制类
 * <p/>
 * 播放controller<br/>
 * 1.支持播放，暂停，停止，播完监听<br/>
 * 2.支持从sd读取，支持从assets读取<br/>
 * 3.支持暂停，重启<br/>
 * 4.支持退出activity停止声音释放资源<br/>
 * 5.特点是播长音<br/>
 */
public class SoundManager {
    private SoundManager() {
    }

    /**
     * 获取唯一播放器
     */
    private static class MediaPlayerHolder {
        /**
         * Created the first time getMediaPlayer or prepareAudio touches the holder class, through
         * lazy class initialization.
         */
        private static MediaPlayer sharedPlayer = new MediaPlayer();
    }

    public static synchronized MediaPlayer getMediaPlayer() {
        return MediaPlayerHolder.sharedPlayer;
    }

    /**
     * 单例模式 得到单实例对象，推荐使用
     */
    public static synchronized SoundManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 单例模式 获取实例推荐使用
     */
    private static class SingletonHolder {
        private static final SoundManager INSTANCE = new SoundManager();
    }

    /** 当前播放列表 */
    public static HashMap<Integer, PlayerWrapper> playerMap;

    /** 下一个播放器的索引，只增不减，所以停止的声音的索引不会被复用 */
    private static int nextIndex;

    /** 用于读取assets的activity */
    private static Activity activity = null;

    /**
     * 要传入当前的activity，用于播放asset的文件
     * 
     * @param activity
     */
    public void init(Activity activity) {
        // Each call installs a new empty map. The activity is kept in a static field for later
        // asset reads by play and prepareAudio.
        playerMap = new HashMap<Integer, PlayerWrapper>();
        this.activity = activity;
    }

    /**
     * activity onResume
     */
    public void onResume() {
        if (null != playerMap && playerMap.size() > 0) {
            Iterator<Map.Entry<Integer, PlayerWrapper>> it = playerMap.entrySet()
                    .iterator();
            System.out.println("--bb-- onResume playerHashMap.size:"
                    + playerMap.size());
            while (it.hasNext()) {
                Map.Entry<Integer, PlayerWrapper> entry = it.next();
                PlayerWrapper player = entry.getValue();
                // onPause pauses without setting the paused flag, so sounds it paused restart
                // here, while those paused through pauseSound or pauseAll stay paused.
                if (null != player && !player.isPaused()) {
                    player.start();
                }
            }
        }
    }

    /**
     * onpause的时候暂停所有正在播放的音乐
     */
    public void onPause() {
        if (null != playerMap && playerMap.size() > 0) {
            for (Map.Entry<Integer, PlayerWrapper> entry : playerMap.entrySet()) {
                PlayerWrapper player = entry.getValue();
                // Sounds the caller already paused are skipped; their flag stays true.
                if (null != player && !player.isPaused()) {
                    player.pause();
                }
            }
        }
    }

    /**
     * 释放所有正在播放的声音
     */
    public void releaseAll() {
        if (null != playerMap && playerMap.size() > 0) {
            Iterator<Map.Entry<Integer, PlayerWrapper>> it = playerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, PlayerWrapper> entry = it.next();
                PlayerWrapper player = entry.getValue();
                if (null != player) {
                    // Each player is stopped and then released before the iterator removes its
                    // entry; the clear() afterwards also drops any null entries the loop skipped.
                    player.stop();
                    player.release();
                    it.remove();
                }
            }
            playerMap.clear();
        }
    }

    /**
     * 获取声音名称
     */
    public String getSoundName(String strPath, int index) {
        // Returns an empty string whatever the arguments.
        return "";
    }

    /**
     * 通用播放
     * 
     * @param loop
     *            true:循环播放 false:不循环
     * @return 当前播放器的索引
     */
    public int play(String strPath, boolean loop) throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        PlayerWrapper player = null;
        try {
            // The first play after class load gets 0 and the next gets 1; the counter advances
            // even when loading then fails.
            int index = nextIndex++;
            player = new PlayerWrapper();
            // 设置媒体播放器索引
            player.setIndex(index);
            // 设置媒体播放器声音名称
            player.setSoundName(strPath);
            player.setOnPreparedListener(new PreparedListener());
            // The listener keeps the index so it can remove this exact entry when playback ends.
            player.setOnCompletionListener(new CompletionListener(index));
            // The player is registered only after it has started. If loading fails, its index is
            // still returned but names no player; exceptions are printed, not thrown.
            switch (PathUtil.getPathType(strPath)) {
                case PathUtil.TYPE_STORAGE:
                    player.setDataSource(strPath);
                    break;
                case PathUtil.TYPE_DATA:
                    player.setDataSource(strPath);
                    break;
                case PathUtil.TYPE_OTHER:
                    // TYPE_OTHER is opened through the AssetManager, without "assets/" as in prepareAudio.
                    AssetFileDescriptor afd = activity.getAssets().openFd(
                            StringUtils.replace(strPath, "assets/", ""));
                    player.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    // The descriptor is closed once setDataSource has taken it.
                    afd.close();
                    break;
            }
            // prepare() blocks until the source is loaded; looping is then set and playback
            // starts.
            player.prepare();
            player.setLooping(loop);
            player.start();
            playerMap.put(index, player);
        } catch (Exception e) {
            System.out.println("===================");
            System.out.println("长声音播放异常！");
            System.out.println("===================");
            e.printStackTrace();
        }
        return player.getIndex();
    }

    /**
     * 准备声音，并且返回duration
     * 
     * @return 声音时长
     */
    public float prepareAudio(String strPath)
            throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        // reset() returns the shared player to the idle state so a new data source can be set;
        // each call discards the previous source.
        MediaPlayerHolder.sharedPlayer.reset();

        switch (PathUtil.getPathType(strPath)) {
            case PathUtil.TYPE_STORAGE:
                MediaPlayerHolder.sharedPlayer.setDataSource(strPath);
                break;
            case PathUtil.TYPE_DATA:
                MediaPlayerHolder.sharedPlayer.setDataSource(strPath);
                break;
            case PathUtil.TYPE_OTHER:
                AssetFileDescriptor afd = activity.getAssets().openFd(
                        StringUtils.replace(strPath, "assets/", ""));
                MediaPlayerHolder.sharedPlayer.setDataSource(
                        afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                afd.close();
                break;
        }
        MediaPlayerHolder.sharedPlayer.prepare();
        // Duration is in milliseconds, widened from int to float; a 2.5 s file gives 2500.0.
        return MediaPlayerHolder.sharedPlayer.getDuration();
    }

    /** 恢复播放 */
    public void resumeSound(int id) {
        if (null != playerMap && playerMap.size() > 0) {
            PlayerWrapper player = playerMap.get(id);
            if (null != player) {
                player.start();
                // Clearing the flag lets later onPause/onResume cycles pause and restart this
                // sound again.
                player.setPaused(false);
            }
        }
    }

    /** 暂停播放 */
    public void pauseSound(int id) {
        if (null != playerMap && playerMap.size() > 0) {
            PlayerWrapper player = playerMap.get(id);
            if (null != player) {
                player.pause();
                // Setting the flag keeps onResume from restarting this sound.
                player.setPaused(true);
            }
        }
    }

    /** 停止单个声音 */
    public void stopSound(int id) {
        if (null != playerMap && playerMap.size() > 0) {
            PlayerWrapper player = playerMap.get(id);
            if (null != player) {
                player.stop();
                player.release();
                // After release the player cannot be reused, so the entry is dropped; later calls
                // with this id do nothing.
                playerMap.remove(id);
                System.out.println("--bb-- stopSound key:" + id
                        + ", hashmap.size:" + playerMap.size());
            }
        }
    }

    /** 恢复所有播放 */
    public void resumeAll() {
        if (null != playerMap && playerMap.size() > 0) {
            for (Map.Entry<Integer, PlayerWrapper> entry : playerMap.entrySet()) {
                Integer key = entry.getKey();
                PlayerWrapper player = playerMap.get(key);
                if (null != player) {
                    player.start();
                    player.setPaused(false);
                }
            }
        }
    }

    /** 暂停所有播放 */
    public void pauseAll() {
        if (null != playerMap && playerMap.size() > 0) {
            for (Map.Entry<Integer, PlayerWrapper> entry : playerMap.entrySet()) {
                Integer key = entry.getKey();
                PlayerWrapper player = playerMap.get(key);
                if (null != player) {
                    player.pause();
                    player.setPaused(true);
                }
            }
        }
    }

    /** 停止所有声音 */
    public void stopAll() {
        if (null != playerMap && playerMap.size() > 0) {
            Iterator<Map.Entry<Integer, PlayerWrapper>> it = playerMap.entrySet().iterator();
            while (it.hasNext()) {
                Integer key = it.next().getKey();
                PlayerWrapper player = playerMap.get(key);
                if (null != player) {
                    player.stop();
                    player.release();
                    it.remove();
                }
            }
            playerMap.clear();
        }
    }

    /** 设置音量 */
    public void setVolume(int id, float volume) {
        if (null != playerMap && playerMap.size() > 0) {
            PlayerWrapper player = playerMap.get(id);
            if (null != player) {
                // Both left and right channels get the same scalar, which MediaPlayer expects in
                // the range 0.0 to 1.0.
                player.setVolume(volume, volume);
            }
        }
    }

    /**
     * 指定声音是否正在播放
     */
    public boolean isPlaying(Integer key) {
        if (null != playerMap && playerMap.size() > 0) {
            PlayerWrapper player = playerMap.get(key);
            if (null != player) {
                return player.isPlaying();
            }
        }
        // Unknown, stopped or completed ids all report false.
        return false;
    }

    /**
     * 准备完成
     */
    private static class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            LogUtils.logInfo("--bb-- prepared");
        }
    }

    /**
     * 播完监听：不循环的声音播完后释放播放器，之后onResume不会再播放它
     */
    private static class CompletionListener implements MediaPlayer.OnCompletionListener {
        private final int index;

        CompletionListener(int index) {
            this.index = index;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // remove returns null when the entry is already gone, for example after stopSound or
            // stopAll, or when init has replaced the map, so in that case this listener does not
            // release the player. Looping sounds never reach this point.
            if (playerMap != null && playerMap.remove(index) != null) {
                mp.release();
            }
        }
    }
}
