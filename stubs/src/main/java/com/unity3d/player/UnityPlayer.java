// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): the view the game's
// activity holds. It remembers the activity it was made with and records the messages sent to
// the game's scripts (UnitySendMessage) so the game can read them; the engine is not rebuilt.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** The game activity, set when a player is made with an Activity. */
    public static Activity currentActivity;

    private static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) currentActivity = (Activity) context;
    }

    /** Delivers a message to a script method of a game object: here it is recorded. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
    }

    /** The messages sent so far, oldest first: {gameObject, method, message}. */
    public static List<String[]> sentMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
