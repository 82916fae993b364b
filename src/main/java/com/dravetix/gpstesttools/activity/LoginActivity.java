/*
 * Collects a user name and password, refuses to send either when empty, and posts them to the
 * backend's login call together with this app's package name from BaseDto. When the login
 * succeeds, the credentials are stored as a non-visitor account and the returned LoginVO is
 * cached. That cache is where CommonInterceptor later reads the token and CacheUtils.isVIP reads
 * the VIP state. The activity then finishes, which returns the user to the screen that opened it.
 */
package com.dravetix.gpstesttools.activity;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.base.BaseActivity;
import com.dravetix.gpstesttools.databinding.ActivityLoginBinding;
import com.dravetix.gpstesttools.net.BaseDto;
import com.dravetix.gpstesttools.net.CacheUtils;
import com.dravetix.gpstesttools.net.DataResponse;
import com.dravetix.gpstesttools.net.RetrofitUtils;
import com.dravetix.gpstesttools.net.common.dto.RegisterUserDto;
import com.dravetix.gpstesttools.net.common.vo.LoginVO;
import com.dravetix.gpstesttools.net.interfaces.RequestListener;
import com.dravetix.gpstesttools.util.T;

/**
 * Signs the user in; opened when the backend says the login has expired (code 900).
 */
public class LoginActivity extends BaseActivity<ActivityLoginBinding> {

    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        setTitleCenter("登录");
        viewBinding.tvLogin.setOnClickListener(v -> login());
    }

    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is stopped by
        // the checks below without any request.
        String userName = viewBinding.etUserName.getText().toString().trim();
        String password = viewBinding.etPassword.getText().toString().trim();
        if (userName.isEmpty()) {
            T.s("请输入用户名");
            return;
        }
        if (password.isEmpty()) {
            T.s("请输入密码");
            return;
        }
        // new BaseDto().application is this app's package, the same value
        // CacheUtils.getUserPassword puts into the stored credentials.
        RetrofitUtils.requestData(context, true, RetrofitUtils.getRetrofit().login(new RegisterUserDto(new BaseDto().application, userName, password)), new RequestListener<DataResponse<LoginVO>>() {
            @Override
            public void onSuccess(DataResponse<LoginVO> response) {
                // Stored with isVisitor false; the trimmed values are saved, so what is kept
                // matches exactly what this request sent.
                CacheUtils.setUserNamePassword(userName, password, false);
                CacheUtils.setLoginData(response.getData());
                finish();
            }
        });
    }
}
