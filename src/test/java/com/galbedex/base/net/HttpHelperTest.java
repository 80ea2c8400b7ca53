/*
 * Tests the common parameters HttpHelper adds to requests, both appended to a URL as a query and
 * built as a map. The expected values come from the test app's build: client type 1, version 57,
 * and the package and provider names. uid_must appears only once a user is stored in the session.
 */
package com.galbedex.base.net;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.base.net.http.HttpHelper;

import com.galbedex.sm.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The common parameters that every request of the app carries. */
@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    @Before
    public void freshSession() throws Exception {
        TestApp.start();
    }

    @Test
    public void appendsTheCommonParametersToAPlainUrl() {
        String url = HttpHelper.appendCommonParams(SmApplication.application, "http://127.0.0.1/sm/data/huangli.html");
        // A URL without a query gets "?" before the parameters, which begin with z=1.
        assertTrue(url, url.startsWith("http://127.0.0.1/sm/data/huangli.html?z=1&clientType=1&versionCode=57&uniqueIdentifier="));
        assertTrue(url, url.contains("&packname=com.galbedex.sm&providername=dashi&online=0"));
        // With no user in the session, uid_must is left out.
        assertFalse(url, url.contains("uid_must="));

        UserSystem user = new UserSystem();
        user.setUserId(4242);
        // Once a user id is stored, later URLs carry it as uid_must.
        UserSessionManager.getInstance().saveUserSystem(user);
        url = HttpHelper.appendCommonParams(SmApplication.application, "http://127.0.0.1/sm/a.html");
        assertTrue(url, url.contains("&uid_must=4242&"));
    }

    @Test
    public void keepsTheParametersTheUrlAlreadyHas() {
        // Parameters the URL already has are neither repeated nor overridden, while the missing
        // ones are still added. The appended part starts with "&" because a query exists.
        String url = HttpHelper.appendCommonParams(SmApplication.application, "http://127.0.0.1/sm/a.html?doAction=x&clientType=2&versionCode=9");
        assertFalse(url, url.contains("z=1"));
        assertFalse(url, url.contains("clientType=1"));
        assertFalse(url, url.contains("versionCode=57"));
        assertTrue(url, url.contains("&packname=com.galbedex.sm"));
    }

    @Test
    public void buildsTheSameParametersAsAMap() {
        // The map carries the same values and also leaves out uid_must when no user is stored.
        Map<String, String> params = HttpHelper.buildCommonParams();
        assertEquals("1", params.get("z"));
        assertEquals("1", params.get("clientType"));
        assertEquals("57", params.get("versionCode"));
        assertEquals("com.galbedex.sm", params.get("packname"));
        assertEquals("dashi", params.get("providername"));
        assertEquals("0", params.get("online"));
        assertFalse(params.containsKey("uid_must"));
    }
}
