/*
 * Drives the user's personal screen: a header with avatar, blurred backdrop, name and VIP mark,
 * plus three tabs with underlines above a ViewPager of three child fragments. onCreateView binds
 * the views, highlights tab 0 and builds the pager. Each onResume posts the cached user id and
 * token to the user center endpoint. A reply code of 204 or 205 stops the two audio services,
 * pauses downloads, marks the user logged out, finishes all activities and opens LoginActivity,
 * while code 200 fills the header. Tab clicks and page swipes both go through initTabs, which
 * keeps the labels, underlines and visible page in step.
 */
package cn.evrivo.tianfutv.module.self.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.blur.Blur;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.fragment.RootFragment;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.self.activity.QuitMusicActivity;
import cn.evrivo.tianfutv.module.self.activity.SettingActivity;
import cn.evrivo.tianfutv.module.self.activity.UserDataActivity;
import cn.evrivo.tianfutv.module.self.activity.VIPCenterActivity;
import cn.evrivo.tianfutv.module.self.bean.UserCenterReply;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 描述:  我的模块
 **/
public class SelfFragment extends RootFragment {

    public static final String FRAGMENT_TAG = "SelfFragment";

    /**
     * These stay null until ButterKnife.bind in onCreateView assigns them, so nothing may touch
     * them before the view exists.
     */
    @Bind(R.id.blur_image) ImageView mBlurImageView;  //模糊图片
    @Bind(R.id.history_tv) TextView mHistoryTv;  //历史记录
    @Bind(R.id.comment_tv) TextView mCommentTv;  //评论
    @Bind(R.id.collect_tv) TextView mCollectTv;  //收藏
    @Bind(R.id.history_v) View mHistoryV;  //历史记录下边的横线
    @Bind(R.id.comment_v) View mCommentV;  //评论下边的横线
    @Bind(R.id.collect_v) View mCollectV;  //收藏下边的横线

    @Bind(R.id.view_pager) ViewPager mViewPager;

    @Bind(R.id.user_img) SimpleDraweeView mDraweeView; //用户头像
    @Bind(R.id.user_name) TextView mUserNameTv;  //用户名字
    @Bind(R.id.is_vip) ImageView mIsVipIv;  //是不是vip
    /**
     * Recreated on each loadData call and cancelled by both the error and the success callback.
     */
    private ProgressDialog mProgress; //进度条

    public static SelfFragment newInstance (){
        return new SelfFragment();
    }

    /**
     * Indexed by page position: 0 history, 1 comment, 2 collect. initViewPager fills it and the
     * pager adapter reads it.
     */
    private Fragment[] mFragments = new Fragment[3];

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_self, container, false);
        // Binding must come before initTabs and initViewPager, which use the bound views and would
        // throw NullPointerException otherwise.
        ButterKnife.bind(this, view);
        //默认历史记录被选中
        initTabs(0);
        initViewPager();
        return view;
    }

    @Override
    public void onResume () {
        // Reloading on every resume refreshes the header when the user returns from the screens
        // opened by click.
        super.onResume();
        //加载用户数据
        loadData();
    }

    //加载用户中心的数据
    private void loadData () {
        // A new dialog on each call; getActivity is non-null here because onResume only runs while
        // the fragment is attached.
        mProgress = new ProgressDialog(getActivity());
        // When nothing is cached, the user id falls back to 0 and the token to the string token,
        // so the request is always sent and the reply code decides the outcome.
        OkHttpUtils.post()
                .url("https://api.tvapp.example/v2/?c=Center&a=user_center")
                .addParams("userid", "" + CacheManager.getPermanent("user_id",
                        Integer.class, 0))
                .addParams("token", CacheManager.getPermanent
                        ("user_token", String.class, "token"))
                .build()
                .execute(new Callback<UserCenterReply>() {
                    @Override
                    public UserCenterReply parseNetworkResponse (Response response) throws
                            Exception {
                        // A response body can be read only once, so it is kept in json for both
                        // the log call and Gson.
                        String json = response.body().string();
                        L.e(json);
                        // Gson maps the JSON onto UserCenterReply; any field missing from the JSON
                        // keeps its default value.
                        return new Gson().fromJson(json, UserCenterReply.class);
                    }

                    @Override
                    public void onError (Call call, Exception e) {
                        L.e(e);
                        // On failure only the dialog is cancelled and a message shown; the header
                        // keeps whatever it showed before.
                        mProgress.cancel();
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse (UserCenterReply response) {
                        // The dialog is cancelled first so it closes even when the fragment has
                        // already left its activity.
                        mProgress.cancel();
                        // 已离开此页
                        if (getActivity() == null) {
                            return;
                        }
                        //判断是否登录
                        if (response.getCode() == 204 || response.getCode() == 205) {
                            // Both playback services are stopped before logging out so audio does
                            // not keep playing behind the login screen.
                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    LiveAudioService.class));
                            getActivity().stopService(new Intent(RootApplication.getContext(),
                                    MusicService.class));
                            //停止所有下载任务
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            // The login flag is cleared before the activities close, so any later
                            // check sees the user as logged out.
                            CacheManager.setPermanent("is_login", false);
                            // The open activities are finished first, then the login screen is
                            // started from this fragment, which is still attached.
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(),
                                    LoginActivity.class));
                        }
                        //如果请求成功，就把数据设置给控件
                        else if (response.getCode() == 200) {
                            // The avatar request carries a postprocessor, so one decoded image
                            // fills the avatar and also produces the blurred backdrop.
                            mDraweeView.setController(
                                    Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(
                                                    Uri.parse(response.getData().getHeadportrait()))
                                                    //使用Fresco自带的后处理功能
                                                    .setPostprocessor(new BasePostprocessor() {
                                                        @Override
                                                        public void process (final Bitmap bitmap) {
                                                            // Fresco runs process off the main thread, so the
                                                            // bitmap is passed to the main thread for blurring
                                                            // and display.
                                                            super.process(bitmap);
                                                            Activity activity = getActivity();
                                                            // The image can finish loading after the fragment
                                                            // detaches; in that case the backdrop is left as it
                                                            // is.
                                                            if (activity == null) {
                                                                return;
                                                            }
                                                            activity.runOnUiThread(new
                                                                    Runnable() {
                                                                @Override
                                                                public void run () {
                                                                    Blur blur = new Blur(
                                                                            RootApplication
                                                                                    .getContext()
                                                                    );
                                                                    // The blurred copy replaces the backdrop image, and
                                                                    // the avatar itself still shows the unblurred
                                                                    // bitmap.
                                                                    mBlurImageView.setImageBitmap(blur.blur(bitmap, true));
                                                                }
                                                            });
                                                        }
                                                    })
                                                    .build()
                                            ).build()
                            );
                            mUserNameTv.setText(response.getData().getNickname());
                            // A vip value of 0 selects mipmap huanguan; any other value selects
                            // huang.
                            mIsVipIv.setImageResource(response.getData().getVip() == 0 ? R.mipmap.huanguan : R.mipmap.huang);
                        }
                    }
                });
    }

    /**
     * 退出音乐直播，用户信息，设置，vip会员的点击事件
     */
    @OnClick({R.id.time_out, R.id.user_img, R.id.vip, R.id.setting})
    public void click (View view) {
        // Each case matches one id in the @OnClick list and opens its screen as a new activity;
        // any other id does nothing.
        switch (view.getId()) {
            //退出直播
            case R.id.time_out:
                startActivity(new Intent(getContext(), QuitMusicActivity.class));
                break;
            //用户头像，跳转至用户资料
            case R.id.user_img:
                startActivity(new Intent(getContext(), UserDataActivity.class));
                break;
            //设置界面
            case R.id.setting:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
            //跳转至vip界面
            case R.id.vip:
                startActivity(new Intent(getContext(), VIPCenterActivity.class));
                break;
        }
    }

    //初始化viewPager
    private void initViewPager () {
        // The three children are created each time the view is built, and their order must match
        // the tab positions used in initTabs and selectTab.
        mFragments[0] = HistoryListenFragment.newInstance();
        mFragments[1] = CommentFragment.newInstance();
        mFragments[2] = CollectFragment.newInstance();
        // getChildFragmentManager is used because the pages are nested inside this fragment rather
        // than the activity.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem (int position) {
                // getItem returns the stored instance, so the count of 3 must match the array
                // length or the pager would index past it.
                return mFragments[position];
            }

            @Override
            public int getCount () {
                return 3;
            }
        });
        // Swiping restyles the tabs through the same initTabs that clicks use, so the underline
        // follows the page.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected (int position) {
                super.onPageSelected(position);
                initTabs(position);
            }
        });
    }

    //选择点击的tab
    @OnClick({R.id.history_tv, R.id.comment_tv, R.id.collect_tv})
    public void selectTab (View view) {
        // The tabs are restyled before the page moves; when the page actually changes,
        // setCurrentItem also fires onPageSelected, which restyles again with the same index.
        switch (view.getId()) {
            //点击历史记录
            case R.id.history_tv:
                initTabs(0);
                mViewPager.setCurrentItem(0);
                break;
            //点击评论
            case R.id.comment_tv:
                initTabs(1);
                mViewPager.setCurrentItem(1);
                break;
            //点击收藏
            case R.id.collect_tv:
                initTabs(2);
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    //初始化点击后的tabs，将未点击的置灰，显示点击项的下划线
    private void initTabs (int position) {
        // For position 0, 1 or 2, exactly one underline shows and one label gets the first color.
        // Any other value shows no underline and gives every label the second color. INVISIBLE
        // keeps each underline's space, so the tab row does not shift.
        mHistoryV.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        mCommentV.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        mCollectV.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);
        mHistoryTv.setTextColor(position == 0 ? Color.parseColor("#7CAA2F") : Color
                .parseColor("#333333"));
        mCommentTv.setTextColor(position == 1 ? Color.parseColor("#7CAA2F") : Color
                .parseColor("#333333"));
        mCollectTv.setTextColor(position == 2 ? Color.parseColor("#7CAA2F") : Color
                .parseColor("#333333"));
    }



}
