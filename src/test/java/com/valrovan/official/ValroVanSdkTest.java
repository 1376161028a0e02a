/*
 * Checks ValroVanSdk.init against the test server. A successful init reports true with its
 * message, sends appid 1001 and leaves a parsed InitialResult in ValroVanContext. A stopped server
 * makes init report false.
 */
package com.valrovan.official;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.vo.InitialResult;
import com.valrovan.stub.server.OfficialRoutes;
import com.valrovan.stub.server.SdkServer;

import org.junit.Test;

public class ValroVanSdkTest extends OfficialTestBase {

    @Test
    public void initKeepsTheParsedReply() {
        // Settings go in before init because they shape the reply the server builds for the
        // initialize request.
        OfficialRoutes.settings.put("skin", "2");
        OfficialRoutes.settings.put("is_red", "01011");
        OfficialRoutes.settings.put("is_reg", "0");
        OfficialRoutes.settings.put("button_interval", "300");
        init("zh");
        assertEquals("init true init ok", got.get(0));
        assertEquals("1001", server.requests("/official/app/initialize").get(0).param("appid"));
        InitialResult r = ValroVanContext.initResultBean;
        assertEquals("ln4_theme_dark", r.skin);
        assertFalse(r.isFloatPointRed);
        // is_red "01011" is expected to leave the float point flag off and the user centre,
        // message and gift flags on.
        assertTrue(r.isUCenterRed && r.isMsgRed && r.isGiftRed);
        assertFalse(r.isReg);
        assertTrue(r.isGuest);
        assertEquals(300, r.buttonInterval);
        // currentCalendar must lie within 5000 ms of the test machine's clock, in either
        // direction.
        assertTrue(Math.abs(r.currentCalendar.getTimeInMillis() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void initFailsWhenTheServerIsDown() {
        server.stop();
        try {
            init("zh");
        } finally {
            // Restarting in finally leaves the server field pointing at a live server even when
            // init's await fails the test.
            server = SdkServer.start();
        }
        assertTrue(got.get(0), got.get(0).startsWith("init false"));
    }
}
