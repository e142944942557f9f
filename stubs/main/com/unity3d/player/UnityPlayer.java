package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Unity's UnityPlayer (not the real engine): records and prints messages sent to the game. */
public class UnityPlayer {
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String receiver, String method, String message) {
        String line = receiver + "." + method + "(" + message + ")";
        System.out.println(line);
        System.out.flush();
        sent.add(line);
    }
}
