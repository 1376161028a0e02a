/*
 * Tests StringOkhttpAsyncTask, which posts a BaseRequest's key-value map to the hosts listed for
 * FusionSdkContext.host and hands the reply text to its listener. Hosts are tried in order until
 * one answers, each sent with its own Host header, and the body is cut after its last closing
 * brace. When the third constructor argument is true and the request fails, a retry dialog appears
 * whose positive button posts the request again.
 */
package com.valrovan.sdk.oknet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valrovan.sdk.TestSupport;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.stub.server.SdkServer;

import java.util.Arrays;
import java.util.TreeMap;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StringOkhttpAsyncTaskTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SdkServer server = TestSupport.fusion(activity);
    private final TestSupport.Events<String> events = new TestSupport.Events<>();
    private final BaseRequest request = new BaseRequest() {
        @Override
        public TreeMap<String, String> makeUpKeyValueMap() {
            // A single field is sent, and the echo route returns it.
            return new TreeMap<>(java.util.Map.of("name", "game"));
        }
    };

    @Before
    public void setUp() {
        // The echo route wraps the name in JSON and appends text after the closing brace, which
        // the task has to strip.
        server.route("/test/echo", req -> new SdkServer.Reply(200, "{\"msg\":\"" + req.param("name") + "\"}\n<!-- -->"));
        request.setApiUrl("/test/echo");
    }

    @Test
    public void triesTheHostsInTurnAndTrimsAfterTheLastBrace() {
        // Port 1 refuses at once; the second host is this server, reached with its Host header.
        HostList.HOSTS.put("h1-test", Arrays.asList(new HostList.Host("http://127.0.0.1:1", 5, ""),
                new HostList.Host("http://127.0.0.1:" + SdkServer.HTTP_PORT, 5, "api.sdk.test")));
        // Selecting this host key makes the task use the two hosts added just above.
        FusionSdkContext.host = "h1-test";
        new StringOkhttpAsyncTask(events, activity, false).execute(request);
        assertTrue(TestSupport.await(() -> events.result != null));
        assertEquals("{\"msg\":\"game\"}", events.result);
        // The server saw the Host header listed for the second host, not the address it was
        // reached on.
        assertEquals("api.sdk.test", server.requests("/test/echo").get(0).header("Host"));
    }

    @Test
    public void serverDownShowsTheRetryDialogAndRetryPostsAgain() {
        server.stop();
        // true asks for the retry dialog on failure.
        new StringOkhttpAsyncTask(events, activity, true).execute(request);
        assertTrue(TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Constant.Message.HTTP_TIPS_TITLE, shadowOf(dialog).getTitle().toString());
        assertEquals(Constant.Message.HTTP_TIPS_MESSAGE, shadowOf(dialog).getMessage().toString());
        assertEquals(Constant.Message.HTTP_TIPS_RETRY, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The server is started before the click so the retried post succeeds.
        SdkServer.start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.await(() -> events.result != null));
        // Each attempt reports start, but only the successful one reports complete; the failed
        // attempt recorded no error event.
        assertEquals(Arrays.asList("start", "start", "complete"), events.events);
    }
}
