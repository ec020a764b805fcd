/*
 * Shows the phone-and-password form and signs the user in. If the permanent is_login flag is
 * already true, it opens MainPageActivity and finishes before any layout is set. A successful
 * login stores user_id, user_token and is_login, resumes push and opens the main page. Other
 * screens send the stored id and token with their requests, and their expired-session handling
 * clears is_login and returns here. Any non-200 code shows the server's desc.
 */
package cn.evrivo.tianfutv.module.login.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.bean.LoginReply;
import cn.evrivo.tianfutv.module.mainpage.activity.MainPageActivity;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 登录页：应用的启动页，已登录时直接进入首页；注销或登录过期后打开，登录成功后回到首页
 */
public class LoginActivity extends RootActivity {

    @Bind(R.id.phone)
    EditText mPhone;
    @Bind(R.id.password)
    EditText mPassword;

    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips setContentView and ButterKnife.bind, so the bound fields stay
        // null on this path.
        if (CacheManager.getPermanent("is_login", Boolean.class, false)) {
            startActivity(new Intent(LoginActivity.this, MainPageActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.login)
    public void login() {
        // Only the phone is trimmed. The password is sent exactly as typed, spaces included.
        String phone = mPhone.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            T.getInstance().showShort("请输入手机号和密码");
            return;
        }
        // Not cancelable, so a second submit is blocked until one of the callbacks cancels the
        // dialog.
        mProgress = new ProgressDialog(LoginActivity.this);
        mProgress.setCancelable(false);
        mProgress.setMessage("登录中...");
        mProgress.show();
        OkHttpUtils
                .post()
                .url("https://api.media.example/v2/?c=User&a=login")
                .addParams("phone", phone)
                .addParams("password", password)
                .build()
                .execute(new Callback<LoginReply>() {
                    @Override
                    public LoginReply parseNetworkResponse(Response response) throws Exception {
                        return new Gson().fromJson(response.body().string(), LoginReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        mProgress.cancel();
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(LoginReply response) {
                        mProgress.cancel();
                        if (response.getCode() == 200) {
                            // All three cached values are written before the main page opens, so
                            // screens it starts already find the id and token.
                            CacheManager.setPermanent("user_id", response.getData().getUserid());
                            CacheManager.setPermanent("user_token", response.getData().getToken());
                            CacheManager.setPermanent("is_login", true);
                            JPushInterface.resumePush(RootApplication.getAppContext());
                            startActivity(new Intent(LoginActivity.this, MainPageActivity.class));
                            finish();
                        } else {
                            T.getInstance().showShort(response.getDesc());
                        }
                    }
                });
    }
}
