/*
 * Lets the user choose WeChat or Alipay, requests a payment charge from the server, and hands that
 * charge to the Ping++ PaymentActivity. The tap handler records the choice in nowSelect and swaps
 * the two images. Submit calls sendData, which shows a blocking dialog and posts the channel, the
 * type extra and the cached user id and token. On reply it either signs the user out for an
 * expired login or starts the payment screen. onActivityResult only logs the outcome.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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
import cn.evrivo.tianfutv.module.self.bean.PingReply;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.pingplusplus.android.PaymentActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 支付选择
 */
public class SelectPayActivity extends RootActivity {

    @Bind(R.id.weixin_iv)
    ImageView mWeixinIv;

    @Bind(R.id.zhifubao_iv)
    ImageView mZhifubaoIv;

    /**
     * 0 sends channel "wx" and 1 sends "alipay"; it starts at 0, so submitting without tapping a
     * row pays by WeChat.
     */
    private int nowSelect = 0;
    /**
     * Recreated on each submit; both network callbacks cancel it.
     */
    private ProgressDialog mProgress;
    private String mType;
    private static final int REQUEST_CODE_PAYMENT = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extra before the layout is set; mType is sent as headline and is null if the
        // starter passed no "type".
        initIntent();
        setContentView(R.layout.activity_select_pay);
        ButterKnife.bind(this);
    }

    private void initIntent() {
        mType = getIntent().getStringExtra("type");
    }

    @OnClick({R.id.back, R.id.submit, R.id.weixin, R.id.zhifubao})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                sendData();
                break;
            case R.id.weixin:
                nowSelect = 0;
                mZhifubaoIv.setImageResource(R.mipmap.tuoyuan_kongx);
                mWeixinIv.setImageResource(R.mipmap.tuoyuan);
                break;
            case R.id.zhifubao:

                nowSelect = 1;
                mWeixinIv.setImageResource(R.mipmap.tuoyuan_kongx);
                mZhifubaoIv.setImageResource(R.mipmap.tuoyuan);
                break;
        }
    }

    private void sendData() {
        //提示用户
        mProgress = new ProgressDialog(SelectPayActivity.this);
        // Not cancelable, so the user cannot tap submit again while the request is in flight.
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();

        OkHttpUtils.post()
                .url("https://api.demo-tv.example/v2/?c=Vip&a=pay")
                .addParams("channel", nowSelect == 0 ? "wx" : "alipay")
                .addParams("headline", mType)
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<PingReply>() {
                    @Override
                    public PingReply parseNetworkResponse(Response response) throws Exception {
                        // The raw body is logged before Gson maps it onto PingReply.
                        String json = response.body().string();
                        L.e(json);
                        return new Gson().fromJson(json, PingReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        mProgress.cancel();
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(PingReply response) {
                        mProgress.cancel();
                        // Codes 204 and 205 are handled as an expired login. Playback services and
                        // downloads stop, is_login is cleared, every tracked activity is finished,
                        // and the login screen opens.
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();//停止所有下载

                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();

                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            String reg = response.getData().toString();
                            L.e(reg);

                            Intent intent = new Intent(RootApplication.getContext(), PaymentActivity.class);
                            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", reg);
                            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                L.e("支付信息：", "result：" + result, "errorMsg：" + errorMsg, "extraMsg：" + extraMsg);
            }
        }
    }
}
