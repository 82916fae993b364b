/*
 * RxJava observer for requests whose body is a DataResponse. It shows an optional progress dialog
 * when subscribed and passes a successful response to onSucceed. A failed response gets a toast
 * and a call to onFailures. A stream error is turned into a toast message that is also passed to
 * onFailures. Subclasses must implement onSucceed, while onFailures is an empty hook to override.
 */
package com.dravetix.gpstesttools.net;

import android.content.Context;

import com.dravetix.gpstesttools.dialog.ProgressDialogUtil;
import com.dravetix.gpstesttools.util.ActivityManage;
import com.dravetix.gpstesttools.util.LogUtil;
import com.dravetix.gpstesttools.util.NetUtil;
import com.dravetix.gpstesttools.util.PublicUtil;
import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class MyDataObserver<T> implements Observer<DataResponse<T>> {

    private Context ctx;
    /**
     * Kept from onSubscribe so disposeIt can cut the subscription once the stream has ended.
     */
    private Disposable disposable;
    /**
     * Created only when isShowLoadDialog is true, so otherwise it stays null and dismissDialog
     * does nothing.
     */
    private ProgressDialogUtil dialogUtil;
    private boolean isShowLoadDialog; //请求前是否显示加载提示
    private static final String TAG = "MyObserver";

    public MyDataObserver(Context context, boolean isShowLoadDialog) {
        this.ctx = context;
        this.isShowLoadDialog = isShowLoadDialog;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        if (isShowLoadDialog) {
            dialogUtil = new ProgressDialogUtil();
            dialogUtil.showDialog(ctx, false);
        }
        LogUtil.i(TAG, "Disposable");
    }

    @Override
    public void onNext(DataResponse<T> response) {
        if (response.success()) {
            onSucceed(response);
        } else {
            com.dravetix.gpstesttools.util.T.s(response.getMessage());
            onFailures(null, response.getMessage());
            // Code 900 is checked after onFailures has already run; it shows a second toast and
            // then closes the whole app through ActivityManage.
            if (response.getCode() == 900) {
                com.dravetix.gpstesttools.util.T.s("登录信息过期，请重新打开应用！");
                ActivityManage.exitApp();
            }
        }
        LogUtil.d(TAG, "onNext: ");
    }

    public abstract void onSucceed(DataResponse<T> response);

    public void onFailures(Throwable e, String message) {

    }

    @Override
    public void onError(Throwable e) {
        // The message is worked out and toasted before the subclass sees it, so onFailures
        // receives the same text the user was shown.
        String message = showConnectError(e);
        onFailures(e, message);
        dismissDialog();
        disposeIt();
    }

    @Override
    public void onComplete() {
        dismissDialog();
        disposeIt();
        LogUtil.i(TAG, "onComplete");
    }

    /**
     * 销毁加载提示
     */
    private void dismissDialog() {
        if (dialogUtil != null) {
            dialogUtil.dismissDialog();
        }
    }

    /**
     * 断开连接
     */
    private void disposeIt() {
        // Setting the field to null after dispose means a later call does nothing, since both
        // onError and onComplete reach this method.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 展示连接报错
     */
    public String showConnectError(Throwable e) {
        if (!NetUtil.isNetWorkAvailable(ctx)) {
            PublicUtil.openNetHint(ctx);
            return "网络未连接";
        }
        String message;
        // Branch order matters, because SocketTimeoutException is also an IOException and must be
        // matched first to get the timeout text.
        if (e instanceof SocketTimeoutException) {
            message = "连接超时，请重试";
        } else if (e instanceof HttpException) {
            message = "网络请求出错，请重试";
        } else if (e instanceof JsonParseException || e instanceof MalformedJsonException
                || e instanceof ParseException || e instanceof JSONException) {
            // Gson reports bad JSON as JsonParseException, or as MalformedJsonException, which is
            // an IOException, so this check comes before the IOException branch.
            message = "数据解析错误";
        } else if (e instanceof IOException) {
            message = "网络出错，请重试";
        } else {
            message = "连接失败，请重试,";
        }

        com.dravetix.gpstesttools.util.T.s(message);
        return message;
    }
}
