/*
 * Builds one shared Retrofit instance in a static initializer and hands out service proxies from
 * it. It sits on an OkHttp client with connect and read timeouts and a CommonInterceptor. request
 * and requestData run an observable on the io scheduler and deliver its result on the Android main
 * thread. They then turn the response into RequestListener calls: onSuccess, or onFailure with a
 * NetFailureInfo, followed by onComplete.
 */
package com.dravetix.gpstesttools.net;

import android.content.Context;
import android.content.Intent;

import com.dravetix.gpstesttools.activity.LoginActivity;
import com.dravetix.gpstesttools.net.common.RxApiService;
import com.dravetix.gpstesttools.net.interfaces.NetFailureInfo;
import com.dravetix.gpstesttools.net.interfaces.RequestListener;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    /**
     * Measured in seconds and used for both the connect timeout and the read timeout.
     */
    private static final int DEFAULT_TIMEOUT = 10;

    static Retrofit retrofit;
    static OkHttpClient httpClient;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        // Clearing the builder's interceptor list first leaves CommonInterceptor as the only
        // application interceptor added here.
        builder.interceptors().clear();
        builder.addInterceptor(new CommonInterceptor());
        httpClient = builder.build();
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                // The backend address; the system property "gpstesttools.baseUrl" points it elsewhere.
                .baseUrl(System.getProperty("gpstesttools.baseUrl", "https://api.service.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static <T> T getService(Class<T> clz) {
        // Each call creates a new proxy for the given interface from the shared retrofit instance.
        return retrofit.create(clz);
    }

    public static RxApiService getRetrofit() {
        return getService(RxApiService.class);
    }

    /**
     * 发起请求，code 900 时跳转登录页
     */
    public static void request(Context context, boolean isShowLoadingDialog, Observable observable, RequestListener<ApiResponse> listener) {
        observable.compose(RetrofitUtils.schedulersTransformer()).subscribe(new MyObserver<ApiResponse>(context, isShowLoadingDialog) {
            @Override
            public void onNextRealize(ApiResponse data) {
                if (data.success()) {
                    listener.onSuccess(data);
                } else {
                    // For code 900 the method returns before onFailure and onComplete, so the
                    // listener receives neither callback in that case.
                    if (tokenOverdueExitApp(context, data.getCode())) return;
                    if (listener.isShowFailureMessage()) {
                        com.dravetix.gpstesttools.util.T.s(data.getMessage());
                    }
                    // A server-side failure carries the server's code and message with a null
                    // throwable. A transport error in onError below carries code 404 and the text
                    // from showConnectError instead.
                    listener.onFailure(new NetFailureInfo(null, data.getCode(), data.getMessage()));
                }
                listener.onComplete();
            }

            @Override
            public void onError(Throwable e, String message) {
                listener.onFailure(new NetFailureInfo(e, 404, message));
                listener.onComplete();
            }
        });
    }

    /**
     * 发起请求，code 900 时跳转登录页
     */
    public static <T> void requestData(Context context, boolean isShowLoadingDialog, Observable observable, RequestListener<DataResponse<T>> listener) {
        // Follows the same flow as request, but is typed for DataResponse so the listener receives
        // the typed payload.
        observable.compose(RetrofitUtils.schedulersTransformer()).subscribe(new MyObserver<DataResponse<T>>(context, isShowLoadingDialog) {
            @Override
            public void onNextRealize(DataResponse<T> data) {
                if (data.success()) {
                    listener.onSuccess(data);
                } else {
                    if (tokenOverdueExitApp(context, data.getCode())) return;
                    if (listener.isShowFailureMessage()) {
                        com.dravetix.gpstesttools.util.T.s(data.getMessage());
                    }
                    listener.onFailure(new NetFailureInfo(null, data.getCode(), data.getMessage()));
                }
                listener.onComplete();
            }

            @Override
            public void onError(Throwable e, String message) {
                listener.onFailure(new NetFailureInfo(e, 404, message));
                listener.onComplete();
            }
        });
    }

    /**
     * Returns true only for code 900, after clearing the login through CacheUtils.exitLogin,
     * showing a toast and starting LoginActivity from the given context. Any other code returns
     * false and leaves handling to the caller.
     */
    private static boolean tokenOverdueExitApp(Context context, int code) {
        if (code == 900) {//token过期
            CacheUtils.exitLogin();
            com.dravetix.gpstesttools.util.T.s("登录信息过期，请重新登录！");
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }


    public static ObservableTransformer schedulersTransformer() {
        // subscribeOn runs the request on the io scheduler and unsubscribeOn keeps disposal there.
        // observeOn delivers onNext, onError and onComplete on the main thread, where MyObserver
        // shows its dialog and toasts.
        return observable -> observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
