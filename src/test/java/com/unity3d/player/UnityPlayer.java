package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test double of the Unity engine's player, which NativeEventSender reaches by reflection: keeps the messages sent. */
public class UnityPlayer {

    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String object, String method, String message) {
        messages.add(object + " " + method + " " + message);
    }
}
