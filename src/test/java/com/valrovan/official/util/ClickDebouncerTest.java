/*
 * Checks that the server's button_interval setting throttles repeated taps on the login submit
 * button, by counting the empty-form toasts that two quick taps produce.
 */
package com.valrovan.official.util;

import static org.junit.Assert.assertEquals;

import com.valrovan.official.OfficialTestBase;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.stub.server.OfficialRoutes;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ClickDebouncerTest extends OfficialTestBase {

    /** Two quick taps on submit with an empty form: each tap that passes shows a toast. */
    private int toastsAfterTwoTaps(String interval) {
        // Put before init so that init picks it up.
        OfficialRoutes.settings.put("button_interval", interval);
        init("zh");
        LoginActivity login = openLogin();
        // Toasts from earlier steps are cleared so that only these two taps are counted.
        ShadowToast.reset();
        view(login, "ln5_login_submit_btn").performClick();
        view(login, "ln5_login_submit_btn").performClick();
        return ShadowToast.shownToastCount();
    }

    @Test
    public void aSecondTapInsideTheIntervalIsDroppedAndNoneAtZero() {
        // With 5000 the second tap falls inside the interval and is dropped; 0 lets both taps
        // through.
        assertEquals(1, toastsAfterTwoTaps("5000"));
        assertEquals(2, toastsAfterTwoTaps("0"));
    }
}
