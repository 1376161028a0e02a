/*
 * Drives the login screen through Robolectric against the stub official server. Each test calls
 * init with a language, opens the screen through the shared base class, taps views found by
 * resource name, and then checks toasts, recorded server requests, visibility and the activity
 * started next. Saved login records carry over between screens opened within one test. That is why
 * the first login's account reappears on the next screen, and why removing the record empties the
 * field.
 */
package com.valrovan.official.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valrovan.official.OfficialTestBase;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.TestSupport;
import com.valrovan.stub.server.OfficialRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends OfficialTestBase {

    /**
     * Reads an edit field, found by its resource name, as plain text; used to check what the
     * screen prefilled or what a picked record wrote into it.
     */
    private String text(LoginActivity login, String id) {
        return ((EditText) view(login, id)).getText().toString();
    }

    @Test
    public void loginSavesTheRecordOpensTheRealNameScreenAndHandsTheUserOver() {
        init("zh");
        LoginActivity login = login("alice01", "secret1");
        // The password reaches the login route as the typed text, "secret1", in the first recorded
        // request.
        assertEquals("secret1", server.requests("/official/user/login").get(0).param("password"));
        assertTrue(login.isFinishing());
        // A successful login finishes the screen and starts the real-name screen with extra_force
        // true; the lookup defaults to false, so a missing extra fails the check.
        assertTrue(next(login, CertActivity.class).getBooleanExtra("extra_force", false));
        // The last user is filled in next time
        assertEquals("alice01", text(openLogin(), "ln5_login_accout_edt"));
    }

    @Test
    public void emptyAccountOrPasswordShowsItsToast() {
        init("zh");
        LoginActivity login = openLogin();
        // With both fields empty the account check comes first, so only the account toast shows;
        // the password toast appears once an account has been typed.
        view(login, "ln5_login_submit_btn").performClick();
        assertEquals("手机号/账号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, "ln5_login_accout_edt", "alice01");
        view(login, "ln5_login_submit_btn").performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // Neither rejected tap may reach the server.
        assertTrue(server.requests("/official/user/login").isEmpty());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndStays() {
        init("zh");
        LoginActivity login = openLogin();
        type(login, "ln5_login_accout_edt", "alice01");
        type(login, "ln5_login_psw_edt", "123");
        view(login, "ln5_login_submit_btn").performClick();
        // The stub refuses password "123"; the reply arrives asynchronously, so the toast is
        // polled while the main looper runs, for up to 10 s.
        assertTrue(TestSupport.await(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        // The record still holds only the two init entries, so a refused login passed nothing
        // further on.
        assertEquals("[init true init ok]", got.toString());
    }

    @Test
    public void guestEntryLogsInAsAGuest() {
        init("zh");
        LoginActivity login = openLogin();
        view(login, "ln5_login_guest_txt").performClick();
        await("user guest_");
        assertTrue(login.isFinishing());
    }

    @Test
    public void guestAndRegisterEntriesHideWhenSwitchedOff() {
        // The settings are put before init so that init picks them up; "0" switches each entry
        // off.
        OfficialRoutes.settings.put("is_guest", "0");
        OfficialRoutes.settings.put("is_reg", "0");
        init("zh");
        LoginActivity login = openLogin();
        for (String id : new String[]{"ln5_login_guest_img", "ln5_login_guest_txt", "ln5_register_txt", "ln5_login_register_hint_txt"}) {
            // Each id is passed as the assertion message, so a failure names the view left
            // visible.
            assertEquals(id, View.INVISIBLE, view(login, id).getVisibility());
        }
    }

    @Test
    public void theEyeTogglesMaskingAndItsIcon() {
        init("zh");
        LoginActivity login = openLogin();
        EditText psw = view(login, "ln5_login_psw_edt");
        View eye = view(login, "ln5_login_password_see_btn");
        // The expected blue is resolved from the lnsdk_blue colour resource rather than written as
        // a fixed value.
        int blue = login.getColor(ResourcesUtil.get().getColor("lnsdk_blue"));
        // The first tap shows the password as plain text and paints the eye's background blue; the
        // second restores masking and a colour other than blue.
        view(login, "ln5_login_password_see").performClick();
        assertFalse(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(blue, ((GradientDrawable) eye.getBackground()).getColor().getDefaultColor());
        view(login, "ln5_login_password_see").performClick();
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(blue == ((GradientDrawable) eye.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void registerAndForgotPasswordOpenTheirScreens() {
        init("zh");
        LoginActivity login = openLogin();
        view(login, "ln5_register_txt").performClick();
        next(login, AccountRegistActivity.class);
        // Opening the register screen leaves the login screen alive, so the same instance can open
        // the password-reset screen next.
        view(login, "ln5_login_forget_psw_btn").performClick();
        next(login, ForgetPasswordActivity.class);
    }

    @Test
    public void backCloseAndSystemBackFinish() {
        init("zh");
        // null stands for the system back key; each pass opens a fresh screen, since the previous
        // one is finishing.
        for (String id : new String[]{"ln5_login_back_btn", "ln5_login_close_btn", null}) {
            LoginActivity login = openLogin();
            if (id == null) {
                login.onBackPressed();
            } else {
                view(login, id).performClick();
            }
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void aLaunchedUserIsFilledInAndTheFlagHidesBackAndClose() {
        init("zh");
        login("alice01", "secret1");
        UserBean bob = new UserBean();
        bob.setAccount("bob02");
        bob.setLogin_token("token2");
        // A launched user wins over the last saved record: alice01 was saved by the login above,
        // yet bob02 is filled in.
        LoginActivity.startLogin(game, bob, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(game, LoginActivity.class)).setup().get();
        assertEquals("bob02", text(login, "ln5_login_accout_edt"));
        // With the flag false, the back and close buttons are GONE.
        LoginActivity.startLogin(game, false);
        login = Robolectric.buildActivity(LoginActivity.class, next(game, LoginActivity.class)).setup().get();
        assertEquals(View.GONE, view(login, "ln5_login_back_btn").getVisibility());
        assertEquals(View.GONE, view(login, "ln5_login_close_btn").getVisibility());
    }

    /** A tap on the account field drops the record list down under it. */
    @Test
    public void aRecordCanBePickedAndRemoved() {
        init("zh");
        login("alice01", "secret1");
        LoginActivity login = openLogin();
        type(login, "ln5_login_accout_edt", "");
        view(login, "ln5_login_accout_edt").performClick();
        // The popup is taken as the latest one the application shadow saw, and row 0 is built
        // straight from its adapter.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        ListView list = view(window.getContentView(), "ln4_login_record_list");
        View row = list.getAdapter().getView(0, null, list);
        // Picking the row writes alice01 into the field and dismisses the popup.
        view(row, "ln4_login_record_txt").performClick();
        assertEquals("alice01", text(login, "ln5_login_accout_edt"));
        assertFalse(window.isShowing());
        // The row view stays usable after the popup closes; its remove button deletes the only
        // record, so the list empties and a fresh screen starts with a blank account.
        view(row, "ln4_login_record_remove_ibtn").performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("", text(openLogin(), "ln5_login_accout_edt"));
    }
}
