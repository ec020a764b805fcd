/*
 * Screen that posts the typed phone number together with the cached user id and token, and blocks
 * input with a progress dialog until the reply's status code arrives. A code of 200 shows the
 * reply's desc and finishes. 204 or 205 end the session: both audio services are stopped,
 * downloads are paused, is_login is set false, every tracked activity is finished and the login
 * screen opens. Any other code shows desc and keeps the screen open so the number can be changed
 * and sent again.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.questions.bean.Reply;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 绑定手机页面，绑定后回到个人资料，那里重新读取资料
 */
public class BindPhoneActivity extends RootActivity {

    @Bind(R.id.phone)
    EditText mPhoneEt;

    /**
     * Created anew on each submit and cancelled by whichever callback ends that request.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.back, R.id.submit})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void submit() {
        mProgress = new ProgressDialog(BindPhoneActivity.this);
        // Not cancelable, so the dialog covers the submit button until a callback cancels it. This
        // prevents a second request from starting while one is in flight.
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils
                .post()
                .url("https://api.media.example/v2/?c=User&a=bind_phone")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("phone", mPhoneEt.getText().toString().trim())
                .build()
                .execute(new Callback<Reply>() {
                    @Override
                    public Reply parseNetworkResponse(Response response) throws Exception {
                        String data = response.body().string();
                        L.e(data);
                        // The body can be read only once, so it is kept in data, passed to L.e and
                        // then mapped onto Reply with Gson.
                        return new Gson().fromJson(data, Reply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        // Needed here as well as in onResponse. The dialog cannot be dismissed by
                        // the user, so without this a network failure would leave it up.
                        mProgress.cancel();
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(Reply response) {
                        mProgress.cancel();
                        // Teardown order: playback and downloads stop first, then is_login is
                        // written before startActivity. The flag is therefore already false when
                        // the login screen opens.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            // Clears every activity tracked by ActivityManager, including this
                            // one, so back from the login screen cannot return here.
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            T.getInstance().showShort(response.getDesc());
                            finish();
                        } else {
                            //手机号格式不正确或已被绑定
                            T.getInstance().showShort(response.getDesc());
                        }
                    }
                });
    }
}
