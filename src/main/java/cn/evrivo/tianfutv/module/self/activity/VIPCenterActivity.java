/*
 * Shows the user's VIP status and three purchase options, fetching them again from the server each
 * time the screen resumes. loadData shows a blocking progress dialog, posts the cached user id and
 * token, and parses the JSON reply into a VIPCenterReply. Code 200 fills the views, and codes 204
 * and 205 log the user out. click sends back, history and the three price rows to other screens,
 * passing the chosen row as a type extra.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.imageLoader.ImageLoader;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.self.bean.VIPCenterReply;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public class VIPCenterActivity extends RootActivity {

    @Bind(R.id.top_iv)
    ImageView mTopIV;

    @Bind(R.id.user_img)
    SimpleDraweeView mUserImg;

    @Bind(R.id.is_vip)
    ImageView mIsVipIV;

    @Bind(R.id.user_name)
    TextView mUserNameTv;

    @Bind(R.id.vip_time)
    TextView mVipTimeTv;

    @Bind(R.id.user_use_v)
    View mUserUseV;

    @Bind(R.id.user_have_v)
    RelativeLayout mUserHaveRL;

    @Bind(R.id.user_use)
    TextView mUserUseTv;

    @Bind(R.id.user_have)
    TextView mUserHaveTv;

    @Bind(R.id.tv1)
    TextView mTv1;

    @Bind(R.id.tv2)
    TextView mTv2;

    @Bind(R.id.tv3)
    TextView mTv3;

    /**
     * The dialog for the request in flight; every loadData call replaces it, and both the error
     * path and the response path cancel it.
     */
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcenter);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate fetches the data again each time a screen
        // opened on top of this one closes.
        loadData();
    }

    private void loadData() {
        // Cancelling the earlier dialog first keeps a second resume from leaving an orphaned
        // dialog on screen once the field is overwritten.
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = new ProgressDialog(VIPCenterActivity.this);
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        // If nothing is cached, the user id is sent as "0" and the token as the fallback string
        // given below.
        OkHttpUtils.post().url("https://api.videoapp.example/v2/?c=Vip&a=load_vip")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build().execute(new Callback<VIPCenterReply>() {
            @Override
            public VIPCenterReply parseNetworkResponse(Response response) throws Exception {
                // The body can be read only once, so it is read as text here and the same string
                // is both logged and parsed.
                String json = response.body().string();
                L.e(json);
                VIPCenterReply vipCenterReply = new Gson().fromJson(json, VIPCenterReply.class);
                return vipCenterReply;
            }

            @Override
            public void onError(Call call, Exception e) {
                L.e(e);
                mProgress.cancel();
                T.getInstance().showShort("网络异常");
            }

            @Override
            public void onResponse(final VIPCenterReply response) {
                // The dialog closes for every code, but only 200, 204 and 205 change anything
                // else; any other code leaves the screen as it was.
                mProgress.cancel();
                if (response.getCode() == 204 || response.getCode() == 205) {
                    // login expired: stop playback and downloads, then go back to login
                    stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                    stopService(new Intent(RootApplication.getContext(), MusicService.class));

                    // pauseAll halts every running download, not only those started from this
                    // screen.
                    FileDownloader.getImpl().pauseAll();
                    T.getInstance().showShort("登录过期，请重新登录");
                    CacheManager.setPermanent("is_login", false);
                    // The login screen is started only after the tracked activities, this one
                    // included, have been told to finish.
                    ActivityManager.getActivityManager().finishAllActivity();
                    startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                } else if (response.getCode() == 200) {
                    // success
                    ImageLoader.getInstance().loadImage(mTopIV, response.getData().getMember_pic(), R.mipmap.jiazai, R.mipmap.jzsb);
                    mUserImg.setImageURI(Uri.parse(response.getData().getHeadportrait()));
                    // The comparison is exact and case-sensitive: only YES selects huang, and any
                    // other value selects huanguan.
                    mIsVipIV.setImageResource(response.getData().getVip().equals("YES") ? R.mipmap.huang : R.mipmap.huanguan);
                    mUserNameTv.setText(response.getData().getNickname());
                    mVipTimeTv.setText(response.getData().getVip_endtime());
                    mUserUseTv.setText(response.getData().getUse());
                    mUserHaveTv.setText(response.getData().getResidue());

                    // For example, with a ratio of 0.25 and a bar 600 px wide, the right padding
                    // becomes 150 px, which squeezes the layout's children into the left 450 px.
                    final double used = response.getData().getRatio();
                    // getWidth returns 0 until the view has been laid out, so the read is posted
                    // to run later, after the pending layout, rather than computing a zero
                    // padding.
                    mUserUseV.post(new Runnable() {
                        @Override
                        public void run() {
                            int totalWidth = mUserUseV.getWidth();
                            mUserHaveRL.setPadding(0, 0, (int) (totalWidth * used), 0);
                        }
                    });

                    // Price entries 0, 1 and 2 fill mTv1 to mTv3 in that order; for instance,
                    // price 30 and title 3 give the yuan sign, 30, a spaced slash, 3 and the fixed
                    // month suffix.
                    mTv1.setText("￥" + response.getData().getPrice().get(0).getVip_price_one() + "      /      "
                            + response.getData().getPrice().get(0).getTitle() + "个月");
                    mTv2.setText("￥" + response.getData().getPrice().get(1).getVip_price_one() + "      /      "
                            + response.getData().getPrice().get(1).getTitle() + "个月");
                    mTv3.setText("￥" + response.getData().getPrice().get(2).getVip_price_one() + "      /      "
                            + response.getData().getPrice().get(2).getTitle() + "个月");
                }
            }
        });
    }

    @OnClick({R.id.back, R.id.history, R.id.v1, R.id.v2, R.id.v3})
    public void click(View v) {
        // Only the five ids wired in @OnClick ever reach this method, and each of them selects
        // exactly one action.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.history:
                startActivity(new Intent(this, VIPHistoryActivity.class));
                break;
            case R.id.v1:
                // The application context only names the target class, and this activity's own
                // startActivity launches it; v1 to v3 send the type as the strings "1" to "3", not
                // as integers.
                Intent intent = new Intent(RootApplication.getContext(), SelectPayActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
                break;
            case R.id.v2:
                Intent intent2 = new Intent(RootApplication.getContext(), SelectPayActivity.class);
                intent2.putExtra("type", "2");
                startActivity(intent2);
                break;
            case R.id.v3:
                Intent intent3 = new Intent(RootApplication.getContext(), SelectPayActivity.class);
                intent3.putExtra("type", "3");
                startActivity(intent3);
                break;
        }
    }
}
