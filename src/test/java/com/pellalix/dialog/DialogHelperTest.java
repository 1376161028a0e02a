/*
 * Checks DialogHelper inside a Robolectric activity holding a UnityPlayer. An empty message opens
 * no dialog, while a real one opens a dialog pinned to the top and as wide as the screen, whose
 * title and message views carry the given text. The back key leaves it open, and
 * DialogHelper.dismiss closes it.
 */
package com.pellalix.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    @Test
    public void showMessageShowsTopDialogOnlyDismissCloses() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        game.setContentView(new UnityPlayer(game));
        DialogHelper.showMessage(game, "Notice", "");
        // Nothing has been shown yet in this test, so a null latest dialog means the empty message
        // produced no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        DialogHelper.showMessage(game, "Notice", "Servers restart at 03:00");
        shadowOf(Looper.getMainLooper()).idle(); // the dialog window gets laid out and attached
        Dialog dialog = ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The window width must equal the screen's pixel width, so the dialog spans the whole
        // screen instead of wrapping its content.
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, lp.width);
        assertEquals(Gravity.TOP, lp.gravity);
        assertEquals("Notice", text(game, dialog, "tv_dialog_title"));
        assertEquals("Servers restart at 03:00", text(game, dialog, "tv_dialog_message"));

        // Both the down and the up event are sent, as a real back press would be, and the dialog
        // must still be showing afterwards.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        DialogHelper.dismiss();
        assertFalse(dialog.isShowing());
    }

    /**
     * Resolves the view id by resource name through getIdentifier and reads the TextView's text;
     * an unknown name gives id 0 and a null view, so getText then throws.
     */
    private static String text(Activity a, Dialog d, String id) {
        return ((TextView) d.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())))
                .getText().toString();
    }
}
