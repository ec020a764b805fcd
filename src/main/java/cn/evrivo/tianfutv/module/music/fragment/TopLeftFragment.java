/*
 * Header panel of the album details screen: it shows the title, play count and a save toggle,
 * handles back and share clicks, and posts a collect request in save(). mName and mId are never
 * assigned in this class, so share does nothing until they hold text. Share also reads topImgUrl
 * and anchor from the hosting AlbumDetailsActivity, and save reads its specialId, so any other
 * host fails on the cast. A save response with code 204 or 205 logs the user out the same way
 * CommentFragment does.
 */
package cn.evrivo.tianfutv.module.music.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.fragment.RootFragment;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.music.activity.AlbumDetailsActivity;
import cn.evrivo.tianfutv.module.music.popup.ShareMusicPopupWindow;
import cn.evrivo.tianfutv.module.questions.bean.Reply;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class TopLeftFragment extends RootFragment {
    public static final String FRAGMENT_TAG = "TopLeftFragment";
    @Bind(R.id.title)
    public TextView mTitle;
    @Bind(R.id.play_num)
    public TextView mPlayNum;
    @Bind(R.id.save)
    public ImageView mSaveIv;
    @Bind(R.id.main)
    RelativeLayout mMain;
    /**
     * mName is used as the share title and mId as the special_id query value in the share link;
     * both must be non-empty for share to open.
     */
    public String mName;
    public String mId;

    /**
     * A new dialog is created on every save() call, and the callbacks cancel whichever instance
     * the field holds at that moment.
     */
    private ProgressDialog mProgress;

    public static TopLeftFragment newInstance() {
        return new TopLeftFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_details_top_left, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.back, R.id.share})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            // The share popup opens only when all four values are non-empty; otherwise the click
            // is ignored. The popup receives type list, the album name as title, the anchor as
            // content, the top image URL and a share link built from mId.
            case R.id.share:
                // 弹出分享窗口
                if (!TextUtils.isEmpty(mName)
                        && !TextUtils.isEmpty(mId)
                        && !TextUtils.isEmpty(((AlbumDetailsActivity) getActivity()).topImgUrl)
                        && !TextUtils.isEmpty(((AlbumDetailsActivity) getActivity()).anchor)) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("type", "list");
                    map.put("title", mName);
                    map.put("content", ((AlbumDetailsActivity) getActivity()).anchor);
                    map.put("img", ((AlbumDetailsActivity) getActivity()).topImgUrl);
                    map.put("url", "http://api.service.example/share/v2/index.php?special_id=" + mId);
                    ShareMusicPopupWindow shareMusicPopupWindow = new ShareMusicPopupWindow(RootApplication.getContext(), map);
                    // 设置layout在PopupWindow中显示的位置
                    shareMusicPopupWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    shareMusicPopupWindow.lightOff();
                }
                break;
        }
    }


    /**
     * Not bound to any click in this class, so it runs only when called from outside. It shows a
     * non-cancellable progress dialog, then posts add_collect with specialId and the user id and
     * token read from CacheManager.
     */
    public void save() {
        // 显示加载框
        mProgress = new ProgressDialog(getContext());
        mProgress.setCancelable(false);// 设置是否可以通过点击Back键取消
        mProgress.setMessage("加载中...");// 设置提示内容
        mProgress.show();

        OkHttpUtils
                .post()
                .url("https://api.service.example/v2/?c=Center&a=add_collect")
                .addParams("special_id", ((AlbumDetailsActivity) getActivity()).specialId)
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<Reply>() {
                    @Override
                    public Reply parseNetworkResponse(Response response) throws Exception {
                        String string = response.body().string();
                        L.e(string);
                        return new Gson().fromJson(string, Reply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Every outcome cancels the dialog before anything else, so a failure does
                        // not leave the non-cancellable dialog on screen.
                        mProgress.cancel();
                        L.e(e);
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(Reply response) {
                        mProgress.cancel();
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            getActivity().stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // The toast shows the desc text the server sent back.
                            T.getInstance().showShort(response.getDesc());
                            // The saved state lives in the icon's tag under key -1, where "1"
                            // means saved; the tag must already be set, because a null tag throws
                            // here. On success the tag flips and the icon swaps: tag "0" gives
                            // isSave false, so the tag becomes "1" and the selected icon is shown.
                            boolean isSave = mSaveIv.getTag(-1).equals("1");
                            mSaveIv.setTag(-1, isSave ? "0" : "1");
                            mSaveIv.setImageResource(isSave ? R.mipmap.play_shoucang_nal : R.mipmap.play_shoucang_sel);
                        }
                    }
                });
    }
}
