/*
 * Drives the real-name certification screen from the game's side. The tests initialise in zh and
 * log an account in so the login opens CertActivity. They then type a name and ID number, tap the
 * back, close or submit controls, and check the listener's cert line, whether the screen finishes,
 * toasts, dialogs and the links shown. Server behaviour is varied through OfficialRoutes.settings
 * keys such as force_cert, show_time and trial_seconds, which must be put before the screen opens.
 * A cert line reads success, forced, online allowed, status and message, in that order.
 */
package com.valrovan.official.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.valrovan.official.OfficialTestBase;
import com.valrovan.sdk.TestSupport;
import com.valrovan.stub.server.OfficialRoutes;
import com.valrovan.stub.server.SdkServer;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CertActivityTest extends OfficialTestBase {

    /**
     * Opens the screen for alice01, which the tests treat as an account that has not yet
     * certified.
     */
    private CertActivity cert() {
        init("zh");
        return openCert("alice01");
    }

    private void submit(CertActivity cert, String name, String idNo) {
        type(cert, "lnfusion_cert_name_edt", name);
        type(cert, "lnfusion_cert_num_edt", idNo);
        view(cert, "lnfusion_cert_submit_btn").performClick();
    }

    @Test
    public void anAdultCertificationReachesTheGameAndTheFusionSdk() {
        CertActivity cert = cert();
        submit(cert, "张三", "11010119900101123X");
        await("cert ");
        // An adult ID yields success, forced, online allowed and status 2, followed by the
        // server's success message.
        assertEquals("cert true true true 2 实名认证成功", last());
        assertTrue(cert.isFinishing());
        // "sdkCert" went through the fusion entry to AppLog
        assertTrue(TestSupport.await(() -> server.requests("/stats/event").stream()
                .anyMatch(r -> "sdkCert".equals(r.param("event")))));
        // A certified account is not asked again
        assertNull(shadowOf(login("alice01", "secret1")).getNextStartedActivity());
    }

    @Test
    public void aMinorIsCertifiedWithoutOnlineTime() {
        init("zh");
        // LocalDate's ISO text without its dashes gives eight yyyyMMdd digits for a birthday ten
        // years back, placed between the six-digit prefix and the four-digit suffix.
        String birth = java.time.LocalDate.now().minusYears(10).toString().replace("-", "");
        submit(openCert("bob0001"), "李四", "110101" + birth + "1234");
        await("cert ");
        // A minor is certified but not allowed online, with status 1.
        assertTrue(last(), last().startsWith("cert true true false 1 "));
    }

    @Test
    public void aRefusalShowsItsMessageAndStays() {
        CertActivity cert = cert();
        submit(cert, "张三", "110101199002301234");
        // The refusal message arrives as a toast after the request returns, so it is awaited
        // rather than checked at once.
        assertTrue(TestSupport.await(() -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cert.isFinishing());
        // No cert line at all: a refusal keeps the screen open and tells the game nothing.
        assertFalse(got.toString(), got.stream().anyMatch(s -> s.startsWith("cert ")));
    }

    /** Closes the forced screen and taps the asking dialog's button (its tap runs on the main looper). */
    private void closeForcedAndTap(CertActivity cert, int button) {
        // On a forced screen the back button is hidden, leaving close as the way out.
        assertEquals(View.GONE, view(cert, "lnfusion_cert_back_ibtn").getVisibility());
        view(cert, "lnfusion_cert_close_ibtn").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedCloseAskedYesStays() {
        CertActivity cert = cert();
        closeForcedAndTap(cert, DialogInterface.BUTTON_POSITIVE);
        assertFalse(cert.isFinishing());
        assertFalse(got.stream().anyMatch(s -> s.startsWith("cert ")));
    }

    /**
     * "No" ends the process with System.exit(0), which would end the test JVM too: a security
     * manager turns that exit into an exception, which the test catches and reads.
     */
    @Test
    public void forcedCloseAskedNoReportsFailureAndExits() {
        CertActivity cert = cert();
        // checkPermission is left empty so every other check passes, including the
        // setSecurityManager(null) in finally; checkExit turns System.exit into a
        // SecurityException that carries the exit status.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            closeForcedAndTap(cert, DialogInterface.BUTTON_NEGATIVE);
            // Reached only if no exit happened; fail's AssertionError is not a SecurityException,
            // so the catch below lets it through.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Before exiting, the game receives failure, forced, not allowed online and status 0.
        assertTrue(last(), last().startsWith("cert false true false 0 "));
        assertTrue(cert.isFinishing());
    }

    @Test
    public void notForcedBackReportsFailureAllowingOnline() {
        // With force_cert 0 the back button shows and leads straight out, reporting failure with
        // online allowed.
        OfficialRoutes.settings.put("force_cert", "0");
        CertActivity cert = cert();
        view(cert, "lnfusion_cert_back_ibtn").performClick();
        assertTrue(last(), last().startsWith("cert false false true 0 "));
        assertTrue(cert.isFinishing());
    }

    @Test
    public void systemBackTakesTheBackButtonsPath() {
        CertActivity forced = cert();
        forced.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertFalse(forced.isFinishing());
        // The setting applies to the next screen opened, so the second account, bob0001, takes the
        // unforced path.
        OfficialRoutes.settings.put("force_cert", "0");
        CertActivity cert = openCert("bob0001");
        cert.onBackPressed();
        assertTrue(last(), last().startsWith("cert false false true 0 "));
        assertTrue(cert.isFinishing());
    }

    @Test
    public void aRefusalAfterAnotherAccountsCertificationReportsNotCertified() {
        OfficialRoutes.settings.put("force_cert", "0");
        submit(cert(), "张三", "11010119900101123X");
        await("cert true");
        // bob0001's back press must report failure and status 0, so alice01's earlier success does
        // not carry over to another account.
        view(openCert("bob0001"), "lnfusion_cert_back_ibtn").performClick();
        assertTrue(last(), last().startsWith("cert false false true 0 "));
    }

    @Test
    public void theCustomerServiceLinkShowsAndOpens() {
        // show_time 0 hides the trial time line, which is checked below.
        OfficialRoutes.settings.put("show_time", "0");
        CertActivity cert = cert();
        TextView link = view(cert, "lnfusion_contact_cust_service");
        // The link turns visible only after the screen's data arrives, hence the wait.
        assertTrue(TestSupport.await(() -> link.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, view(cert, "lnfusion_show_time").getVisibility());
        Spanned text = (Spanned) link.getText();
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // The first ClickableSpan must cover exactly the contact-service words of the link text.
        assertEquals("联系客服", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        span.onClick(link);
        Intent open = shadowOf(cert).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The opened address is the server's kf page on HTTP_PORT, carrying the same appid 1001
        // that init sends.
        assertEquals("http://127.0.0.1:" + SdkServer.HTTP_PORT + "/official/kf?appid=1001", open.getDataString());
    }

    @Test
    public void theRemainingTrialTimeShowsWhenAsked() {
        OfficialRoutes.settings.put("trial_seconds", "3725");
        TextView time = view(cert(), "lnfusion_show_time");
        assertEquals(View.VISIBLE, time.getVisibility());
        // 3725 seconds is 62 minutes (3720 seconds) plus 5 seconds, so the line shows 62分5秒.
        assertEquals("剩余可试玩时间62分5秒", time.getText().toString());
    }
}
