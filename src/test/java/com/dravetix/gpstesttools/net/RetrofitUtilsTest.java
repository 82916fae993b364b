/*
 * Robolectric tests of how RetrofitUtils.requestData and MyDataObserver handle failures, with an
 * AboutActivity as the context. Server failures come from a MockWebServer installed through
 * NetTestUtil, while other failures are made directly with Observable.error. Each test reads the
 * message that the RequestListener receives, along with the toasts, dialogs and activity starts
 * that go with it.
 */
package com.dravetix.gpstesttools.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.dravetix.gpstesttools.activity.AboutActivity;
import com.dravetix.gpstesttools.activity.LoginActivity;
import com.dravetix.gpstesttools.net.interfaces.NetFailureInfo;
import com.dravetix.gpstesttools.net.interfaces.RequestListener;
import com.google.gson.Gson;
import com.google.gson.stream.MalformedJsonException;

import io.reactivex.Observable;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetrofitUtilsTest {

    /**
     * Field initialisers run once per test instance, so each test gets its own set-up activity,
     * which tearDown destroys.
     */
    private final ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
    private final Activity activity = controller.get();

    @After
    public void tearDown() {
        controller.destroy();
    }

    @Test
    public void failuresGiveTheirMessages() throws Exception {
        // The answers are served in order: a 500 for the first configs call and a non-JSON body
        // for the second. These give the request-error and parse-error messages.
        MockWebServer server = NetTestUtil.start(new MockResponse().setResponseCode(500), new MockResponse().setBody("not json"));
        try {
            assertEquals("网络请求出错，请重试", failure(RetrofitUtils.getRetrofit().configs(new BaseDto())));
            assertEquals("数据解析错误", failure(RetrofitUtils.getRetrofit().configs(new BaseDto())));
        } finally {
            // Restored in finally, so a failed assertion does not leave the shared Retrofit
            // pointed at a shut-down server.
            NetTestUtil.stop(server);
        }
        // Observable.error involves no server, so each exception type maps straight to its
        // message. The timeout message is also toasted.
        assertEquals("连接超时，请重试", failure(Observable.error(new SocketTimeoutException())));
        assertEquals("连接超时，请重试", ShadowToast.getTextOfLatestToast());
        assertEquals("网络出错，请重试", failure(Observable.error(new IOException())));
        // With no active network, the same IOException gives the not-connected message instead,
        // and an alert dialog is shown.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("网络未连接", failure(Observable.error(new IOException())));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void code900EndsTheLogin() throws Exception {
        // A stored login is set up first, so the test can show below that code 900 clears it.
        CacheUtils.setUserNamePassword("tom", "secret", false);
        // Gson gives a raw DataResponse here, so the assignment is unchecked. Code 900 is the case
        // under test.
        DataResponse<Object> expired = new Gson().fromJson("{\"code\":900,\"message\":\"expired\"}", DataResponse.class);
        request(Observable.just(expired));
        // requestData answers code 900 by starting LoginActivity and clearing the stored user
        // name, which then reads back as "".
        assertEquals(LoginActivity.class.getName(), NetTestUtil.nextStarted(activity).getComponent().getClassName());
        assertEquals("", CacheUtils.getUserPassword().getUserName());

        // MyDataObserver instead says so and closes the app.
        MyDataObserver<Object> observer = new MyDataObserver<Object>(activity, false) {
            @Override
            public void onSucceed(DataResponse<Object> response) {
            }
        };
        // The MalformedJsonException reaches the observer's error path and is toasted as the
        // parse-error message.
        Observable.<DataResponse<Object>>error(new MalformedJsonException("")).subscribe(observer);
        assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
        Observable.just(expired).subscribe(observer);
        assertEquals("登录信息过期，请重新打开应用！", ShadowToast.getTextOfLatestToast());
        // The activity is only finishing, not destroyed, because the controller has not destroyed
        // it yet.
        assertTrue(activity.isFinishing());
    }

    private String failure(Observable<?> observable) throws InterruptedException {
        String[] message = request(observable);
        // await idles the main looper between checks, so a failure posted there is delivered
        // before the message is read.
        NetTestUtil.await(() -> message[0] != null);
        return message[0];
    }

    /**
     * Returns a one-element array that onFailure fills. Callers that expect navigation rather than
     * a message ignore it.
     */
    private String[] request(Observable<?> observable) {
        String[] message = new String[1];
        RetrofitUtils.requestData(activity, true, observable, new RequestListener<DataResponse<Object>>() {
            @Override
            public void onSuccess(DataResponse<Object> response) {
            }

            @Override
            public void onFailure(NetFailureInfo info) {
                message[0] = info.getMessage();
            }
        });
        return message;
    }
}
