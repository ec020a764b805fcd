/*
 * Screen where a signed-in user writes a question title and an optional description, then submits
 * them. The submit click reads both fields, shows a progress dialog the user cannot dismiss, and
 * posts the text with the cached user id and token. The reply's code then decides between forcing
 * a fresh login and showing the hint panel. Back and ok both just close the screen.
 */
package cn.evrivo.tianfutv.module.questions.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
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
 * 描述：发布提问页面
 */

public class PublishActivity extends RootActivity {

    @Bind(R.id.edit_text_title)
    EditText mTitle;
    @Bind(R.id.edit_text_content)
    EditText mContent;
    @Bind(R.id.hint_rl)
    RelativeLayout mHintRl;

    /**
     * A new dialog is created on each submit and cancelled in both callbacks, so it only covers
     * the time a request is in flight.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // Must follow setContentView, because binding looks the annotated views up in the inflated
        // layout.
        ButterKnife.bind(this);
    }

    /**
     * Skips when no view has focus or the focused view has no window token, since
     * hideSoftInputFromWindow needs that token.
     */
    private void hideSoftInput() {
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @OnClick({R.id.back, R.id.submit, R.id.ok})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                publish();
                break;
            case R.id.ok:
                finish();
                break;
        }
    }

    /**
     * An empty or whitespace-only title sends nothing and shows no message, while the description
     * may be empty. The title goes in the content parameter and the description in describe. The
     * user id and token come from CacheManager, with 0 and "token" passed as fallback values.
     */
    private void publish() {
        String title = mTitle.getText().toString().trim();
        String content = mContent.getText().toString().trim();
        if (!TextUtils.isEmpty(title)) {
            mProgress = new ProgressDialog(PublishActivity.this);
            // The user cannot dismiss the dialog, so no second submit can start while this request
            // runs.
            mProgress.setCancelable(false);
            mProgress.setMessage("加载中...");
            mProgress.show();
            OkHttpUtils
                    .post()
                    .url("https://api.service.example/v2/?c=Issue&a=add_issue")
                    .addParams("content", title)
                    .addParams("describe", content)
                    .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                    .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                    .build()
                    .execute(new Callback<Reply>() {
                        @Override
                        public Reply parseNetworkResponse(Response response) throws Exception {
                            return new Gson().fromJson(response.body().string(), Reply.class);
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            mProgress.cancel();
                            T.getInstance().showShort("网络异常");
                        }

                        @Override
                        public void onResponse(Reply response) {
                            // The dialog closes before the code is checked, so it goes away for
                            // every code, including codes neither branch handles.
                            mProgress.cancel();
                            // 登录过期
                            if (response.getCode() == 204 || response.getCode() == 205) {
                                // 停止后台服务
                                stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                                // After both services stop, pending downloads pause, is_login is
                                // cleared, every activity tracked by ActivityManager finishes, and
                                // the login screen opens.
                                stopService(new Intent(RootApplication.getContext(), MusicService.class));
                                FileDownloader.getImpl().pauseAll();
                                T.getInstance().showShort("登录过期，请重新登录");
                                CacheManager.setPermanent("is_login", false);
                                ActivityManager.getActivityManager().finishAllActivity();
                                startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                            } else if (response.getCode() == 200) {
                                // On success the keyboard is hidden and the hint panel is shown.
                                // The screen stays open until back or ok is pressed.
                                hideSoftInput();
                                mHintRl.setVisibility(View.VISIBLE);
                                T.getInstance().showShort(response.getDesc());
                            }
                        }
                    });

        }
    }
}
