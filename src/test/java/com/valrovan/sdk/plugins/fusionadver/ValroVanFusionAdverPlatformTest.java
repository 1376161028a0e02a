/*
 * Drives ValroVanFusionAdverPlatform through invokeMethod and checks the JSON that reaches the
 * game, read back from the messages UnityPlayer records. Each test gets a fresh Robolectric
 * activity and a platform that has gone through onCreate and init with the loaded channel
 * properties. The advert module answers the load and show events, and the platform passes those
 * results on as "LnFusionAd" messages named after the method. The recorded message list is static
 * and only grows, so every check compares counts taken before and after a call.
 */
package com.valrovan.sdk.plugins.fusionadver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.common.core.base.moudle.ModuleCoreSdk;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The platform as the fusion entry sets it up, with the advert stand-in module found in the app. */
@RunWith(RobolectricTestRunner.class)
public class ValroVanFusionAdverPlatformTest {

    private Activity activity;
    private ValroVanFusionAdverPlatform platform;

    @Before
    public void setUp() {
        // A created Activity is needed because onCreate, init and invokeMethod all take one.
        activity = Robolectric.buildActivity(Activity.class).create().get();
        ConfigWrapper.getInstance().load(activity);
        ModuleCoreSdk.initialize(activity);
        platform = new ValroVanFusionAdverPlatform();
        platform.onCreate(activity);
        // The config is loaded above, so the properties handed to init are the channel's.
        platform.init(activity, ConfigWrapper.getInstance().getProperties());
    }

    @After
    public void tearDown() {
        // Monitors of earlier tests would answer too: the module core is one per app.
        ModuleCoreSdk.getInstance(IAdverModule.class).unsubscribe(platform.mMonitor);
    }

    /** Invokes the method and returns what the game got for it. */
    private JSONObject call(String method, String params) throws Exception {
        // The count is taken first, because the static message record still holds everything
        // earlier tests sent.
        int before = UnityPlayer.sentMessages().size();
        platform.invokeMethod(activity, method, params);
        List<String[]> sent = UnityPlayer.sentMessages();
        // Monitors that the entry subscribed in earlier tests of this run answer as well.
        assertTrue(sent.size() > before);
        // Only the first new message is read, which is the answer to this call.
        String[] first = sent.get(before);
        assertEquals("LnFusionAd", first[0]);
        assertEquals(method, first[1]);
        // The third element is the JSON result string.
        return new JSONObject(first[2]);
    }

    @Test
    public void initRewardVideoLoadsTheUnitOfTheParams() throws Exception {
        // All three values are given, so msg echoes them as "loaded name_p (unit_p) of app app_p".
        JSONObject result = call("initRewardVideo",
                "{\"ad_appid_id\":\"app_p\",\"ad_unit_id\":\"unit_p\",\"ad_unit_name\":\"name_p\"}");
        assertEquals(0, result.getInt("ret"));
        assertEquals("loaded name_p (unit_p) of app app_p", result.getString("msg"));
    }

    @Test
    public void missingOrNonJsonParamsFallBackToChannelProperties() throws Exception {
        // Only ad_unit_id is given, so the app id ad_app_77 and the unit name reward_unit come
        // from the properties. For "not json" the unit unit_88 comes from the properties as well.
        assertEquals("loaded reward_unit (unit_q) of app ad_app_77",
                call("initRewardVideo", "{\"ad_unit_id\":\"unit_q\"}").getString("msg"));
        assertEquals("loaded reward_unit (unit_88) of app ad_app_77",
                call("initRewardVideo", "not json").getString("msg"));

        // The unit and slot come from the properties (unit_88, slot_1). The show succeeds because
        // the "not json" call just above loaded unit_88.
        JSONObject shown = call("showRewardVideo", "{\"role_id\":\"r7\",\"server_id\":\"s3\"}");
        assertEquals(0, shown.getInt("ret"));
        assertTrue(shown.getBoolean("isRewardValid"));
        assertEquals("watched unit_88 at slot_1 by role r7 on server s3", shown.getString("msg"));
    }

    @Test
    public void showRewardVideoAfterLoadRewardsTheRoleAndWithoutLoadFails() throws Exception {
        // The load comes first, because the show below succeeds only for a unit that is already
        // loaded.
        call("initRewardVideo", "{\"ad_unit_id\":\"unit_s\"}");
        JSONObject shown = call("showRewardVideo",
                "{\"ad_unit_id\":\"unit_s\",\"ad_slot\":\"slot_s\",\"role_id\":\"r1\",\"server_id\":\"s1\"}");
        assertEquals(0, shown.getInt("ret"));
        assertTrue(shown.getBoolean("isRewardValid"));
        assertEquals("watched unit_s at slot_s by role r1 on server s1", shown.getString("msg"));

        // unit_never was never loaded, so the show fails with a nonzero ret and no reward.
        JSONObject notLoaded = call("showRewardVideo", "{\"ad_unit_id\":\"unit_never\"}");
        assertNotEquals(0, notLoaded.getInt("ret"));
        assertFalse(notLoaded.getBoolean("isRewardValid"));
    }

    @Test
    public void aRecreatedActivityGetsEachResultOnce() throws Exception {
        // The number of answers to one call is counted first, since monitors from earlier tests
        // may answer too.
        int before = UnityPlayer.sentMessages().size();
        call("initRewardVideo", "{}");
        int answers = UnityPlayer.sentMessages().size() - before;
        // A second onCreate on the same platform must not add another answer to each later call.
        platform.onCreate(activity);
        before = UnityPlayer.sentMessages().size();
        call("initRewardVideo", "{}");
        assertEquals(answers, UnityPlayer.sentMessages().size() - before);
    }

    @Test
    public void unknownMethodIsOnlyLogged() {
        int before = UnityPlayer.sentMessages().size();
        // A method the platform does not handle sends nothing, so the count stays the same.
        platform.invokeMethod(activity, "playInterstitial", "{}");
        assertEquals(before, UnityPlayer.sentMessages().size());
    }
}
