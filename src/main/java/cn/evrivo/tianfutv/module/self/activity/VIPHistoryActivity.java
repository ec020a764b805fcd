/*
 * Screen that loads the user's purchase records once, in onCreate, and shows them in a list. A
 * progress dialog blocks input while the request runs. On 200 the adapter's backing list is
 * replaced in place and an empty label is shown when no rows came back. 204 or 205 end the session
 * and open the login screen. Any other code leaves the list and label untouched.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.adapter.CommonAdapter;
import cn.evrivo.tianfutv.core.adapter.ViewHolder;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.self.bean.VIPHistoryReply;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 会员购买记录，只列出已支付的
 */
public class VIPHistoryActivity extends RootActivity {

    @Bind(R.id.list_view)
    ListView mListView;
    @Bind(R.id.empty)
    TextView mEmptyTv;

    /**
     * The same list instance is handed to the adapter, so it must be changed in place, never
     * reassigned.
     */
    private List<VIPHistoryReply.DataEntity> mDataSet = new ArrayList<>();
    /**
     * Built once in onCreate around mDataSet. notifyDataSetChanged after each change makes it
     * redraw.
     */
    private CommonAdapter<VIPHistoryReply.DataEntity> mAdapter;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_history);
        ButterKnife.bind(this);
        // convert fills each row from one entry: title, time, and price with a yuan sign in front.
        // The price is the server's string, so no number formatting happens here.
        mAdapter = new CommonAdapter<VIPHistoryReply.DataEntity>(this, mDataSet, R.layout.item_list_view_vip_history_activity, null) {
            @Override
            public void convert(ViewHolder holder, VIPHistoryReply.DataEntity dataEntity) {
                ((TextView) holder.getView(R.id.title)).setText(dataEntity.getTitle());
                ((TextView) holder.getView(R.id.time)).setText(dataEntity.getTime());
                ((TextView) holder.getView(R.id.price)).setText("￥" + dataEntity.getPrice());
            }
        };
        // The adapter is attached before loadData runs, so the first notifyDataSetChanged already
        // has a list to update.
        mListView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData() {
        mProgress = new ProgressDialog(VIPHistoryActivity.this);
        // Non-cancelable, so the screen stays blocked until a callback cancels it.
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils.post().url("https://api.videoapp.example/v2/?c=Vip&a=vip_history")
                .addParams("userid", "" + CacheManager.getPermanent("user_id", Integer.class, 0))
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build().execute(new Callback<VIPHistoryReply>() {
            @Override
            public VIPHistoryReply parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                L.e(json);
                return new Gson().fromJson(json, VIPHistoryReply.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                L.e(e);
                // On network failure only the dialog is closed. The list stays as it was and the
                // empty label keeps its layout visibility.
                mProgress.cancel();
                T.getInstance().showShort("网络异常");
            }

            @Override
            public void onResponse(VIPHistoryReply response) {
                mProgress.cancel();
                // Session teardown: playback services stop, downloads pause, is_login is set
                // false, then all activities finish and login starts.
                if (response.getCode() == 204 || response.getCode() == 205) {
                    stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                    stopService(new Intent(RootApplication.getContext(), MusicService.class));
                    FileDownloader.getImpl().pauseAll();
                    T.getInstance().showShort("登录过期，请重新登录");
                    CacheManager.setPermanent("is_login", false);
                    ActivityManager.getActivityManager().finishAllActivity();
                    startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                } else if (response.getCode() == 200) {
                    // Clear followed by addAll replaces the contents of the adapter's own list.
                    // Reloading therefore never duplicates rows.
                    mDataSet.clear();
                    // A 200 reply is expected to carry a data array, since addAll of a null
                    // collection throws.
                    mDataSet.addAll(response.getData());
                    mAdapter.notifyDataSetChanged();
                    //没有购买记录时提示
                    mEmptyTv.setVisibility(mDataSet.size() == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }
}
