/*
 * Wraps a video playback plugin, found in PluginManager's plugins map under the online video
 * plugin class name, in static calls that invoke its methods by name through ReflectUtil. Every
 * method repeats the lookup, returns quietly when the plugin is absent, and prints rather than
 * throws on failure. The two query methods start from false and keep that value when the plugin is
 * missing or the call throws. Several bridge names differ from the plugin method names they call,
 * so those strings must stay in step with the plugin's methods.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * 视频
 */
public class OnlineVideoBridge extends PluginBridge {

    /**
     * Invokes the plugin method named pepare, not prepare; the string must match the plugin's
     * method name exactly for the reflective call to find it.
     */
    public static void prepare() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "pepare", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]pepare() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Queries the plugin's existsMovie with movieName; the result stays false when the plugin is
     * not registered or either catch block runs.
     */
    public static boolean movieExists(String movieName) {
        Boolean res = false;

        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    // The reflective result is cast to Boolean; a value of another type throws
                    // ClassCastException, which the inner catch absorbs, leaving the default
                    // false.
                    res = (Boolean) ReflectUtil.invokeMethod(plugin, "existsMovie", new Object[]{movieName});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]existsMovie() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Calls the plugin's release with no arguments; the bridge holds no state of its own to reset.
     */
    public static void release() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "release", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]release() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * movieName is passed unchanged as the sole argument to the plugin's playMovie.
     */
    public static void playMovie(String movieName) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "playMovie", new Object[]{movieName});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]playMovie() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Calls resumeMovie on the plugin; the bridge keeps no play state, so whether there is
     * anything to resume is decided by the plugin.
     */
    public static void resumeMovie() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "resumeMovie", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]resumeMovie() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * The bridge only forwards; pause and resume state lives in the plugin.
     */
    public static void pauseMovie() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "pauseMovie", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]pauseMovie() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Forwards to stopMovie with no arguments and reports nothing back to the caller.
     */
    public static void stopMovie() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "stopMovie", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]stopMovie() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * msc is boxed as an Integer and sent to the plugin method named playTo, which differs from
     * this bridge's own name.
     */
    public static void playMovieTo(int msc) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "playTo", new Object[]{msc});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]playTo() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Starts from false, so with no plugin registered or a failed call the caller sees not
     * playing.
     */
    public static boolean isPlaying() {
        Boolean playing = false;

        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    // A non-Boolean result fails the cast and is caught, leaving playing
                    // unchanged.
                    playing = (Boolean) ReflectUtil.invokeMethod(plugin, "isPlaying", new Object[]{});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]isPlaying() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
        return playing;
    }

    /**
     * The target is the plugin's setSize, not setVideoSize. The four ints are boxed and sent in
     * the order x, y, w, h, and the plugin must read them in that same order.
     */
    public static void setVideoSize(int x, int y, int w, int h) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "setSize", new Object[]{x, y, w, h});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]setSize() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * The four arguments are boxed and passed in declared order, videoUrl first, to the plugin's
     * playOnlineVideo; reordering them here breaks the match with the plugin's parameter list.
     */
    public static void playOnlineVideo(String videoUrl, int floatdp, boolean isVolume, boolean isLandscape) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.onlinevideo.PluginOnLineVideo");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "playOnlineVideo", new Object[]{videoUrl, floatdp, isVolume, isLandscape});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginOnLineVideo]playOnlineVideo() fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[Third Login] instance class fail!");
            e.printStackTrace();
        }
    }

}
