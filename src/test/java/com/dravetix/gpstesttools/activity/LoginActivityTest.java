/*
 * Drives LoginActivity in Robolectric by typing into the user-name and password fields and
 * clicking the login label. It then checks the toast text, whether the activity finishes, and what
 * CacheUtils stored. Each test instance builds one controller, and it is destroyed after each
 * test. The first test runs through input validation and then a successful sign-in. The second
 * queues a 401 body on a MockWebServer and expects that message toasted and no user name saved.
 */
package com.dravetix.gpstesttools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.net.CacheUtils;
import com.dravetix.gpstesttools.net.NetTestUtil;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * setup() has already created, started and resumed the activity before any test body runs.
     */
    private final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
    private final LoginActivity activity = controller.get();

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void signsIn() throws Exception {
        // With both fields empty, the user-name prompt wins. A password of one space is still
        // refused, so blank input counts as missing.
        login("", "");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        login("tom", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login("tom", "secret");
        // Finishing is the only success signal the test waits on; the cache checks below run only
        // after it.
        NetTestUtil.await(activity::isFinishing);
        assertEquals("tom", CacheUtils.getUserPassword().getUserName());
        assertEquals("secret", CacheUtils.getUserPassword().getPassword());
        assertNotNull(CacheUtils.getToken());
    }

    @Test
    public void refusedLoginToastsItsMessage() throws Exception {
        MockWebServer server = NetTestUtil.start(new MockResponse().setBody("{\"code\":401,\"message\":\"密码错误\"}"));
        try {
            login("tom", "wrong");
            NetTestUtil.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            NetTestUtil.stop(server);
        }
        // Checked after the server stops: a refused login keeps the screen open and leaves the
        // cached user name empty.
        assertFalse(activity.isFinishing());
        assertEquals("", CacheUtils.getUserPassword().getUserName());
    }

    private void login(String userName, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.tvLogin).performClick();
    }
}
