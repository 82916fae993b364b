/*
 * Runs the launch splash screen and leads to MainActivity. On first launch a protocol dialog must
 * be accepted; rejecting it closes the screen. After that, a 10-second fallback timer starts, the
 * ad config loads on a network thread, and either a splash ad is shown or login() runs directly.
 * login() tries cached credentials and falls back to fetching configs, and every network outcome
 * ends in jump(). isLive follows onResume/onPause so work asked for while paused waits for the
 * next resume, and isClickAD makes an ad dismissal caused by a click wait for that resume too.
 */
package com.dravetix.gpstesttools.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.yingyongduoduo.ad.ADControl;
import com.yingyongduoduo.ad.config.AppConfig;
import com.yingyongduoduo.ad.interfaces.ADListener;
import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.base.BaseActivity;
import com.dravetix.gpstesttools.base.BaseApplication;
import com.dravetix.gpstesttools.databinding.ActivityWelcomeBinding;
import com.dravetix.gpstesttools.dialog.FirstProtocolDialog;
import com.dravetix.gpstesttools.net.AppExecutors;
import com.dravetix.gpstesttools.net.BaseDto;
import com.dravetix.gpstesttools.net.CacheUtils;
import com.dravetix.gpstesttools.net.DataResponse;
import com.dravetix.gpstesttools.net.RetrofitUtils;
import com.dravetix.gpstesttools.net.common.dto.RegisterUserDto;
import com.dravetix.gpstesttools.net.common.vo.LoginVO;
import com.dravetix.gpstesttools.net.interfaces.NetFailureInfo;
import com.dravetix.gpstesttools.net.interfaces.RequestListener;
import com.dravetix.gpstesttools.util.PermissionUtil;
import com.dravetix.gpstesttools.util.PublicUtil;
import com.dravetix.gpstesttools.util.SpUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity<ActivityWelcomeBinding> {

    /**
     * Takes whole seconds; onAdTick rounds the remaining milliseconds, so 4600 ms becomes 4.6f and
     * shows 5.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";
    private boolean isToMain;//是否前往主页面
    /**
     * Set by onAdClick and cleared in onResume, where it starts login once the user returns from
     * the ad's target.
     */
    private boolean isClickAD;//是否点击广告
    /**
     * True only between onResume and onPause; login() returns early while it is false.
     */
    private boolean isLive;//是否活着
    /**
     * Handle of the fallback timer; it is null when no timer is running, which lets
     * cancelCountDown be called repeatedly.
     */
    private Disposable disposable;

    ADListener listener = new ADListener() {
        @Override
        public void onAdDismissed() {
            Log.i("RSplashActivity", "onAdDismissed");
            // A dismissal after a click happens because the ad opened another screen, so login is
            // left to onResume.
            if (!isClickAD) {
                login();
            }
        }

        @Override
        public void onAdFailed(String s) {
            Log.i("RSplashActivity", s);
            // The ad container is hidden so the empty area is not left on screen while login runs.
            viewBinding.adsRl.setVisibility(View.INVISIBLE);
            login();
        }

        @Override
        public void onAdPresent() {
            Log.i("RSplashActivity", "onAdPresent");
            // Once an ad is showing, the fallback timer is cancelled, so login then depends on the
            // ad's dismiss or failure callback.
            viewBinding.lytBottom.setVisibility(View.GONE);
            cancelCountDown();
        }

        @Override
        public void onAdClick() {
            Log.i("RSplashActivity", "onAdClick");
            isClickAD = true;
        }

        @Override
        public void onAdTick(long millis) {
            viewBinding.skipView.setText(String.format(SKIP_TEXT, Math.round(millis / 1000f)));
        }
    };

    @Override
    protected int layoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initView() {
        ADControl.lastshowadTime = 0;
        viewBinding.tvAppname.setText(PublicUtil.getAppName());
        viewBinding.ivIcon.setImageResource(PublicUtil.getAppInfo().applicationInfo.icon);
        protocol();
    }

    /**
     * 判断用户协议
     */
    private void protocol() {
        // The preference defaults to true on a fresh install and is written false only on consent,
        // so a rejection shows the dialog again at the next launch.
        boolean isFirst = (boolean) SpUtils.get("IS_FIRST_USER", true);
        if (isFirst) {
            new FirstProtocolDialog(context)
                    .setListener(new FirstProtocolDialog.ProtocolClickListener() {
                        @Override
                        public void onConsent() {
                            SpUtils.put("IS_FIRST_USER", false);
                            initData();
                        }

                        @Override
                        public void onReject() {
                            finish();
                        }
                    }).show();
        } else {
            initData();
        }
    }

    private void initData() {
        // 打开APP后，如果10秒后没有加载完开屏广告，就会自动进入主页
        countDownInMain();

        // On these systems, until the location-permission flag has been stored, SDK init and the
        // splash ad are skipped and login starts at once.
        if (PermissionUtil.isDeepCustomizationSystem() && !(boolean) SpUtils.get("IS_GET_LOCATION_PERMISSION", false)) {
            login();
        } else {
            BaseApplication.initSDK(getApplicationContext());
            // AppConfig.init blocks on network work, so it runs on the IO executor; the result is
            // handed back to the UI thread because showKp and the views need the main thread.
            AppExecutors.runNetworkIO(() -> {
                AppConfig.init(context, "dingwei");
                runOnUiThread(() -> {
                    if (AppConfig.isShowKP()) {
                        adControl.showKp(this, viewBinding.adsRl, null, listener);
                    } else {
                        login();
                    }
                });
            });
        }
    }

    private void countDownInMain() {
        // interval first emits after 10 seconds; the consumer disposes the stream on that first
        // tick, so login is triggered by it at most once.
        disposable = Flowable.interval(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        cancelCountDown();
                        login();
                    }
                });
    }

    private void cancelCountDown() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // The flag is set before the isLive check so that a call made while paused is replayed
        // from onResume; without it, a dismissal or timeout in the background would leave the
        // screen stuck. It is cleared once the request starts, so a later resume does not send
        // it again.
        isToMain = true;
        if (!isLive) {
            return;
        }
        isToMain = false;
        // If either the user name or the password is empty, the login request is skipped and only
        // configs are fetched.
        final String userName = CacheUtils.getUserPassword().getUserName();
        final String password = CacheUtils.getUserPassword().getPassword();
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            RetrofitUtils.requestData(context, true, RetrofitUtils.getRetrofit().login(new RegisterUserDto(new BaseDto().application, userName, password)), new RequestListener<DataResponse<LoginVO>>() {
                @Override
                public void onSuccess(DataResponse<LoginVO> response) {
                    // On a successful login, the credentials and login data are stored and the
                    // screen jumps without fetching configs.
                    CacheUtils.setUserNamePassword(userName, password, false);
                    CacheUtils.setLoginData(response.getData());
                    jump();
                }

                @Override
                public void onFailure(NetFailureInfo netFailureInfo) {
                    super.onFailure(netFailureInfo);
                    // A failed login still reaches MainActivity, by way of the config request.
                    initConfig();
                }
            });
        } else {
            initConfig();
        }
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        RetrofitUtils.requestData(context, true, RetrofitUtils.getRetrofit().configs(new BaseDto()), new RequestListener<DataResponse<Map<String, String>>>() {
            @Override
            public void onSuccess(DataResponse<Map<String, String>> response) {
                CacheUtils.setConfigs(response.getData());
                jump();
            }

            @Override
            public void onFailure(NetFailureInfo netFailureInfo) {
                super.onFailure(netFailureInfo);
                // Jumping on failure too means a network error never leaves the splash screen
                // waiting.
                jump();
            }
        });
    }

    private void jump() {
        jumpToActivity(MainActivity.class);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLive = true;
        // Returning from a clicked ad resumes the flow that onAdDismissed held back.
        if (isClickAD) {//广告跳转进入
            isClickAD = false;
            login();
        }
        if (isToMain) {//页面不可见时曾请求登录
            login();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this makes login calls that arrive while in the background set isToMain instead
        // of sending requests.
        isLive = false;
    }

    /**
     * Disposing the timer here stops a pending tick from calling login after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        //取消倒计时
        cancelCountDown();
        super.onDestroy();
    }

}
