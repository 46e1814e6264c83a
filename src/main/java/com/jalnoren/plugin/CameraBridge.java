/*
 * Exposes the camera plugin's capability checks, camera switching, opening, closing and photo
 * capture as static calls. Every method looks the plugin up in PluginManager's map by full class
 * name and calls one of its methods by reflection. Failures are reported on standard error instead
 * of being thrown. Queries start from a fallback value (false, or -1 for the camera position) that
 * is kept when the plugin is absent, returns null or the call fails, so a returned false does not
 * show whether the plugin actually answered.
 */
package com.jalnoren.plugin;

import com.jalnoren.lifecycle.LifecycleComponent;
import com.jalnoren.manager.PluginManager;
import com.jalnoren.util.ReflectUtil;

/**
 * 相机拍照桥接类
 */
public class CameraBridge extends PluginBridge {

    /**
     * Returns false unless the plugin's hasCamera yields a non-null result. The null check is
     * needed because casting null to boolean would throw a NullPointerException.
     */
    public static boolean hasCamera2() {
        boolean hasCamera = false;
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.camera.PluginCamera");
            if (plugin != null) {
                try {
                    Object result = ReflectUtil.invokeMethod(plugin, "hasCamera", new Object[0]);
                    if (result != null) {
                        // A result that is not a Boolean throws ClassCastException here, which the
                        // inner catch reports, leaving false.
                        hasCamera = (boolean) result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginCamera]hasCamera() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginCamera] instance class fail!");
            e.printStackTrace();
        }
        return hasCamera;
    }

    /**
     * The answer comes from the plugin on each call; nothing is cached here.
     */
    public static boolean canSwitchCamera2() {
        boolean canSwitchCamera = false;
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.camera.PluginCamera");
            if (plugin != null) {
                try {
                    Object result = ReflectUtil.invokeMethod(plugin, "canSwitchCamera", new Object[0]);
                    if (result != null) {
                        canSwitchCamera = (boolean) result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginCamera]canSwitchCamera() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginCamera] instance class fail!");
            e.printStackTrace();
        }
        return canSwitchCamera;
    }

    /**
     * type goes unchecked and unchanged to the plugin's switchCamera as its only argument.
     */
    public static void switchCamera2(int type) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.camera.PluginCamera");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "switchCamera", new Object[]{type});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginCamera]switchCamera() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginCamera] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * -1 is returned when no position could be read: the plugin is missing, the result is null,
     * the call fails, or the result is not an Integer.
     */
    public static int getCameraPosition() {
        int whichCamera = -1;
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.camera.PluginCamera");
            if (plugin != null) {
                try {
                    // The plugin method is looked up by the exact name getCamarePosition, so the
                    // plugin must expose a method spelled that way.
                    Object result = ReflectUtil.invokeMethod(plugin, "getCamarePosition", new Object[0]);
                    if (result != null) {
                        whichCamera = (int) result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginCamera]getCamarePosition() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginCamera] instance class fail!");
            e.printStackTrace();
        }
        return whichCamera;
    }

    /**
     * Reports the plugin's own open state. false also covers a missing plugin or a failed call.
     */
    public static boolean isCameraOpen2() {
        boolean isOpen = false;
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.camera.PluginCamera");
            if (plugin != null) {
                try {
                    Object result = ReflectUtil.invokeMethod(plugin, "isCameraOpen", new Object[0]);
                    if (result != null) {
                        isOpen = (boolean) result;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginCamera]isCameraOpen() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginCamera] instance class fail!");
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * Like switchCamera2, forwards type unchanged. Nothing here records that the camera was
     * opened, so isCameraOpen2 has to ask the plugin again.
     */
    public static void openCamera2(int type) {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.camera.PluginCamera");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "openCamera", new Object[]{type});
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginCamera]openCamera() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginCamera] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * When the plugin is not registered, nothing happens and nothing is printed.
     */
    public static void closeCamera2() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.camera.PluginCamera");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "closeCamera", new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginCamera]closeCamera() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginCamera] instance class fail!");
            e.printStackTrace();
        }
    }

    /**
     * Maps onto the plugin's photograph method. The reflective call's return value is discarded,
     * so no captured result reaches the caller.
     */
    public static void takePhoto() {
        try {
            LifecycleComponent plugin = PluginManager.getInstance().plugins.get("com.jalnoren.plugin.camera.PluginCamera");
            if (plugin != null) {
                try {
                    ReflectUtil.invokeMethod(plugin, "photograph", new Object[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("[PluginCamera]photograph() reflect fail!");
                }
            }
        } catch (Exception e) {
            System.err.println("[PluginCamera] instance class fail!");
            e.printStackTrace();
        }
    }
}
