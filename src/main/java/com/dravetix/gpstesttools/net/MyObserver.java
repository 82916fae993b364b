/*
 * Generic RxJava observer that passes each item to onNextRealize. Any stream error becomes a
 * user-facing message, which is given to the abstract onError(Throwable, String). An optional
 * progress dialog stays open from subscription until the stream errors or completes. Both end
 * callbacks dismiss it and dispose the subscription, and RetrofitUtils subclasses this class to
 * route results into a RequestListener.
 */
package com.dravetix.gpstesttools.net;

import android.content.Context;

import com.dravetix.gpstesttools.dialog.ProgressDialogUtil;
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

public abstract class MyObserver<T> implements Observer<T> {

    private Context ctx;
    private Disposable disposable;
    private ProgressDialogUtil dialogUtil;
    private boolean isShowLoadDialog; //请求前是否显示加载提示
    private static final String TAG = "MyObserver";

    public MyObserver(Context context, boolean isShowLoadDialog) {
        this.ctx = context;
        this.isShowLoadDialog = isShowLoadDialog;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        if (isShowLoadDialog) {
            dialogUtil = new ProgressDialogUtil();
            // The second argument is true here, whereas MyDataObserver passes false.
            dialogUtil.showDialog(ctx, true);
        }
        LogUtil.i(TAG, "Disposable");
    }

    @Override
    public void onNext(T t) {
        // Unlike MyDataObserver, no success check happens here; the subclass decides what a failed
        // response means.
        onNextRealize(t);
        LogUtil.d(TAG, "onNext: ");
    }

    public abstract void onNextRealize(T t);

    /**
     * Receives the message that has already been toasted; the one-argument onError calls it before
     * closing the dialog.
     */
    public abstract void onError(Throwable e, String message);

    @Override
    public void onError(Throwable e) {
        // With no network connection, showConnectError returns the fixed not-connected text
        // whatever the exception type.
        String message = showConnectError(e);
        onError(e, message);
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
        // Both onError and onComplete call this, and the null check together with clearing the
        // field makes a repeated call harmless.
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
        // A timeout is matched before the IOException branch, because SocketTimeoutException is a
        // subtype of IOException.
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
