/*
 * Drives the one shared SplashManager instance on the main looper's clock. Frames come from
 * splash_image files in assets or, when the assets lack them, from drawables with the same names;
 * each frame shows for 1750 ms, and the view is removed after the last one. Each test builds a
 * Game activity and reads the shown Bitmap from its player's first child. The a_ test needs a
 * manager that has never had a player, so the name order runs it first.
 */
package com.pellalix.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The splash as the game's scripts start it; the manager is one per process, so the order is fixed. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SplashManagerTest {
    /** The game: an activity holding the Unity player. */
    public static class Game extends Activity {
        /**
         * Kept so the tests can hand this same player to showSplash and inspect its children.
         */
        UnityPlayer player;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(player = new UnityPlayer(this));
        }
    }

    /** A game that ships no splash images in its assets. */
    public static class PlainGame extends Game {
        @Override
        public AssetManager getAssets() {
            // The system resources' asset manager lacks the game's splash files, so no
            // splash_image asset opens and the manager has to take the drawable path.
            return Resources.getSystem().getAssets();
        }
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Bitmap shown(UnityPlayer player) {
        // Assumes the splash is the player's child at index 0 and holds a BitmapDrawable; anything
        // else fails with a ClassCastException.
        return ((BitmapDrawable) ((ImageView) player.getChildAt(0)).getDrawable()).getBitmap();
    }

    @Test
    public void a_showSplashShowsAssetFramesInTurnThenRemovesThem() {
        UnityPlayer player = Robolectric.buildActivity(Game.class).setup().get().player;
        SplashManager.getInstance().showSplash(null); // no player given and none before
        advance(0);
        // advance(0) runs whatever was posted without moving time, so a child here would mean the
        // null call added a view.
        assertEquals(0, player.getChildCount());

        SplashManager.getInstance().showSplash(player);
        SplashManager.getInstance().showSplash(player); // one is showing: nothing
        advance(0);
        // One child, not two, shows the second call was ignored.
        assertEquals(1, player.getChildCount());
        assertEquals(16, shown(player).getWidth()); // splash_image_0.png is 16 px wide, 1 is 32, 2 is 48
        // Each 1750 ms step moves to the next frame, traced by width: 16, then 32, then 48.
        advance(1750);
        assertEquals(32, shown(player).getWidth());
        advance(1750);
        assertEquals(48, shown(player).getWidth());
        advance(1750 + 700);
        // After the third frame's 1750 ms plus another 700 ms, the ImageView has been taken off
        // the player.
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void b_showSplashFallsBackToDrawables() {
        PlainGame game = Robolectric.buildActivity(PlainGame.class).setup().get();
        SplashManager.getInstance().showSplash(game.player);
        advance(0);
        // assertSame requires the very Bitmap object of the drawable resource, not just equal
        // pixels.
        assertSame(bitmap(game, "splash_image_0"), shown(game.player));
        advance(1750);
        assertSame(bitmap(game, "splash_image_1"), shown(game.player));
        // 10000 ms is well past the frames checked above, so by then the splash must have been
        // removed.
        advance(10000);
        assertEquals(0, game.player.getChildCount());
    }

    private static Bitmap bitmap(Activity a, String name) {
        int id = a.getResources().getIdentifier(name, "drawable", a.getPackageName());
        return ((BitmapDrawable) a.getDrawable(id)).getBitmap();
    }
}
