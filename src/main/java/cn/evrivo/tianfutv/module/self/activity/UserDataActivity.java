/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender, signature, bound phone
 * and three linked-account icons. onResume fetches the profile with the cached user id and token
 * and fills the views, and the save button posts the edited text fields plus mUserPicUrl. A new
 * avatar image is downsized into a sibling ".0" file, previewed over a blurred backdrop, and
 * uploaded with a server-issued token; only a successful upload replaces mUserPicUrl, so the next
 * save sends the new address. mPicked keeps the reload that follows a pick from overwriting
 * unsaved edits, and mFile is carried across recreation in the saved-instance bundle.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.blur.Blur;
import cn.evrivo.tianfutv.core.activity.ActivityManager;
import cn.evrivo.tianfutv.core.activity.RootActivity;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.cachemanager.CacheManager;
import cn.evrivo.tianfutv.core.log.L;
import cn.evrivo.tianfutv.core.toast.T;
import cn.evrivo.tianfutv.core.utils.BitmapUtil;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.core.utils.CompressBitmapUtil;
import cn.evrivo.tianfutv.core.utils.ImageSizeUtil;
import cn.evrivo.tianfutv.module.login.activity.LoginActivity;
import cn.evrivo.tianfutv.module.questions.bean.Reply;
import cn.evrivo.tianfutv.module.self.bean.QiniuToken;
import cn.evrivo.tianfutv.module.self.bean.UserDataReply;
import cn.evrivo.tianfutv.module.self.popup.SelectPicPopupWindow;
import cn.evrivo.tianfutv.module.self.popup.SexPopupWindow;
import cn.evrivo.tianfutv.module.service.LiveAudioService;
import cn.evrivo.tianfutv.module.service.MusicService;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.FileDownloader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class UserDataActivity extends RootActivity {

    @Bind(R.id.blur_image)
    ImageView mBlurImageView;
    @Bind(R.id.main)
    ScrollView mMain;
    @Bind(R.id.user_img)
    SimpleDraweeView mDraweeView;
    @Bind(R.id.user_name)
    EditText mUserNameEt;
    @Bind(R.id.sex_content)
    TextView mSexContentTv;
    @Bind(R.id.sign)
    EditText mSignEt;
    @Bind(R.id.phone)
    TextView mPhoneTv;
    /**
     * Linked-account icons: loadData shows the _nal image for a flag of 0 and the _sel image for
     * any other value.
     */
    @Bind(R.id.qq)
    ImageView mQQ;
    @Bind(R.id.weixin)
    ImageView mWeiXin;
    @Bind(R.id.weibo)
    ImageView mWeibo;
    private InputMethodManager imm;
    /**
     * Sent as headportrait on save. It is set from the loaded profile and replaced only after a
     * successful upload, so a failed upload keeps the previous address.
     */
    private String mUserPicUrl;
    /**
     * Shared by loadData, getPicToken and saveData. Each creates a new dialog into this field, and
     * their callbacks cancel whichever dialog the field holds at that moment.
     */
    private ProgressDialog mProgress;
    /**
     * Target file for a MEDIA_USER_IMAGE result. It is set by getOutputMediaFileUri and read in
     * onActivityResult, which may run in a recreated activity, so it is also written in
     * onSaveInstanceState.
     */
    private File mFile;
    //刚选好头像，回到此页时不重新加载，以免覆盖未保存的修改
    private boolean mPicked;
    /**
     * Request codes matched in onActivityResult: 1 reads the image written to mFile, and 2 reads
     * an image whose Uri arrives in the result Intent.
     */
    public static final int MEDIA_USER_IMAGE = 1;
    public static final int LOCAL_USER_IMAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        ButterKnife.bind(this);
        initIMM();
        // Restores the capture target so that a result delivered to a recreated activity still
        // finds its file.
        if (savedInstanceState != null) {
            mFile = (File) savedInstanceState.getSerializable("file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("file", mFile);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so after a pick this flag is already true and the
        // reload is skipped once. Without the skip, the reload would overwrite the new avatar
        // preview and any unsaved text. The flag is then cleared, so the next resume reloads.
        if (!mPicked) {
            loadData();
        }
        mPicked = false;
    }

    /**
     * 获取输入法管理器
     */
    private void initIMM() {
        // Used by selectImg to hide the keyboard before the picture popup opens.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Runs on every normal resume, so returning from BindPhoneActivity refreshes the phone number
     * shown.
     */
    private void loadData() {
        mProgress = new ProgressDialog(UserDataActivity.this);
        // The user cannot dismiss the dialog with back; onError and onResponse both cancel it.
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils
                .post()
                .url("https://api.media.example/v2/?c=User&a=user_details")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .build()
                .execute(new Callback<UserDataReply>() {
                    @Override
                    public UserDataReply parseNetworkResponse(Response response) throws Exception {
                        // A response body can be read only once, so it is kept in data for both
                        // the log and the Gson parse.
                        String data = response.body().string();
                        L.e(data);
                        return new Gson().fromJson(data, UserDataReply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        mProgress.cancel();
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(UserDataReply response) {
                        mProgress.cancel();
                        // 204 and 205 mean an expired login. The code stops both playback
                        // services, pauses all downloads, clears is_login, finishes every tracked
                        // activity and opens the login screen. Any code other than these and 200
                        // leaves the views unchanged.
                        if (response.getCode() == 204 ||
                                response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            mUserPicUrl = response.getData().getHeadportrait();
                            // Fresco hands the decoded avatar bitmap to the postprocessor, which
                            // blurs it into the backdrop. Postprocessors run off the UI thread, so
                            // the ImageView update is posted with runOnUiThread.
                            mDraweeView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(mUserPicUrl))
                                            .setPostprocessor(new BasePostprocessor() {
                                                @Override
                                                public void process(final Bitmap bitmap) {
                                                    super.process(bitmap);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Blur blur = new Blur(RootApplication.getContext());
                                                            mBlurImageView.setImageBitmap(blur.blur(bitmap, true));
                                                        }
                                                    });
                                                }
                                            }).build()
                                    )
                                    .build());
                            mUserNameEt.setText(response.getData().getNickname());
                            // Maps the server's gender codes to display labels, and a code not
                            // listed leaves the label as it was. saveData maps the labels back, so
                            // the two mappings must stay in step.
                            switch (response.getData().getGender()) {
                                case "man":
                                    mSexContentTv.setText("男");
                                    break;
                                case "woman":
                                    mSexContentTv.setText("女");
                                    break;
                                case "secrecy":
                                    mSexContentTv.setText("保密");
                                    break;
                            }
                            mSignEt.setText(response.getData().getIntroduction());
                            mPhoneTv.setText(response.getData().getPhone());
                            mQQ.setImageResource(response.getData().getQq() == 0 ? R.mipmap.qq_nal : R.mipmap.qq_sel);
                            mWeiXin.setImageResource(response.getData().getWechat() == 0 ? R.mipmap.weixin_nal : R.mipmap.weixin_sel);
                            mWeibo.setImageResource(response.getData().getWeibo() == 0 ? R.mipmap.weibo_nal : R.mipmap.weibo_sel);
                        }
                    }
                });
    }

    @OnClick({
            R.id.back,
            R.id.user_img,
            R.id.save_data,
            R.id.sex,
            R.id.bind_phone,
            R.id.quit
    })
    public void click(View view) {
        // Each id in the @OnClick list, which the generated binder mirrors, has one branch here.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save_data:
                saveData();
                break;
            case R.id.user_img:
                selectImg();
                break;
            case R.id.sex:
                SexPopupWindow sexPopupWindow = new SexPopupWindow(UserDataActivity.this);
                // The gender popup is anchored to the bottom centre of mMain; lightOff is called
                // once it is showing.
                sexPopupWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                sexPopupWindow.lightOff();
                break;
            case R.id.bind_phone:
                startActivity(new Intent(RootApplication.getContext(), BindPhoneActivity.class));
                break;

            // Logout repeats the expired-login teardown and also stops push delivery, but shows no
            // message.
            case R.id.quit:
                stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                stopService(new Intent(RootApplication.getContext(), MusicService.class));
                FileDownloader.getImpl().pauseAll();
                JPushInterface.stopPush(RootApplication.getAppContext());
                CacheManager.setPermanent("is_login", false);
                ActivityManager.getActivityManager().finishAllActivity();
                startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                break;
        }
    }

    /**
     * 展示图片选择Popupwindow
     */
    private void selectImg() {
        // The keyboard is hidden only when a focused view with a window token exists, so that the
        // bottom popup is not left under it.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        SelectPicPopupWindow popupWindow = new SelectPicPopupWindow(UserDataActivity.this);
        popupWindow.showAtLocation(mMain, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.lightOff();
    }

    /**
     * 创建一个保存图片用的文件URI
     */
    public Uri getOutputMediaFileUri() {
        // Each call makes a new file name and replaces mFile, so a MEDIA_USER_IMAGE result reads
        // the most recently requested file.
        mFile = getOutputMediaFile();
        return Uri.fromFile(mFile);
    }

    /**
     * Create a File for saving an image
     */
    private File getOutputMediaFile() {
        // The name is the current time in milliseconds plus ".jpg", placed in the shared Pictures
        // directory. No file is created here; only the path is built.
        String rootPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsolutePath();
        return new File(rootPath + File.separator +
                System.currentTimeMillis() + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled pick leaves mPicked false, so onResume reloads
        // the profile.
        switch (resultCode) {
            case RESULT_OK: {
                mPicked = true;
                switch (requestCode) {
                    case MEDIA_USER_IMAGE:
                        String path = Uri.fromFile(mFile).getPath();
                        L.e("MEDIA_USER_IMAGE", path);
                        ImageSizeUtil.ImageSize targetSize = new ImageSizeUtil.ImageSize();
                        // Captured images are decoded toward half the screen width on both sides,
                        // and gallery images toward the full width. For example, a 1080-pixel-wide
                        // screen gives a 540x540 target here and 1080x1080 below.
                        targetSize.width = CommonUtils.getScreenWidth() / 2;
                        targetSize.height = CommonUtils.getScreenWidth() / 2;
                        Bitmap bitmap = CompressBitmapUtil.decodeSampledBitmapFromPath(targetSize, path);
                        // The downsized copy is written beside the source with ".0" appended; for
                        // example, a.jpg becomes a.jpg.0, and the source file is not written to.
                        final String file = path + ".0";
                        L.e("file", file);
                        // The runnable runs once the bitmap has been saved, and its UI work is
                        // posted with runOnUiThread. It drops the controller set by loadData,
                        // points the avatar at the local copy, and blurs that copy into the
                        // backdrop. The upload starts only after this, since it sends the same
                        // file.
                        BitmapUtil.saveBitmap(bitmap, file, new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDraweeView.setController(null);
                                        mDraweeView.setImageURI(Uri.parse("file://" + file));
                                        Blur blur = new Blur(RootApplication.getContext());
                                        final Bitmap bp = BitmapFactory.decodeFile(file);
                                        mBlurImageView.setImageBitmap(blur.blur(bp, true));
                                        getPicToken(file);
                                    }
                                });
                            }
                        });
                        break;
                    case LOCAL_USER_IMAGE:
                        // The gallery Uri is turned into a file path, so the ".0" copy lands in
                        // the folder of the picked image.
                        String localPath = CommonUtils.uriToPath(data.getData());
                        L.e("LOCAL_USER_IMAGE", localPath);
                        ImageSizeUtil.ImageSize localImgSize = new ImageSizeUtil.ImageSize();
                        localImgSize.width = CommonUtils.getScreenWidth();
                        localImgSize.height = CommonUtils.getScreenWidth();
                        Bitmap localBitmap = CompressBitmapUtil.decodeSampledBitmapFromPath(localImgSize, localPath);
                        final String localFile = localPath + ".0";
                        L.e("file", localFile);
                        BitmapUtil.saveBitmap(localBitmap, localFile, new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mDraweeView.setController(null);
                                        mDraweeView.setImageURI(Uri.parse("file://" + localFile));
                                        Blur blur = new Blur(RootApplication.getContext());
                                        final Bitmap bp = BitmapFactory.decodeFile(localFile);
                                        mBlurImageView.setImageBitmap(blur.blur(bp, true));
                                        getPicToken(localFile);
                                    }
                                });
                            }
                        });
                        break;
                }
                break;
            }
        }
    }

    /**
     * 获取七牛云token
     */
    private void getPicToken(final String path) {
        // Unlike loadData and saveData, this dialog is left cancelable. On code 200 it stays up
        // until uploadPic's completion handler cancels it.
        mProgress = new ProgressDialog(UserDataActivity.this);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils
                .post()
                .url("https://api.media.example/v2/?c=User&a=uptoken")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("userid",
                        CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .build()
                .execute(new Callback<QiniuToken>() {
                    @Override
                    public QiniuToken parseNetworkResponse(Response response) throws Exception {
                        return new Gson().fromJson(response.body().string(), QiniuToken.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        mProgress.cancel();
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(QiniuToken response) {
                        // This request treats 203 as an expired login, while loadData and saveData
                        // use 204 and 205. Any code other than 200 or 203 ends with a generic
                        // error toast.
                        if (response.getCode() == 203) {
                            mProgress.cancel();
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            // The server supplies both the upload token and the object key, so the
                            // stored name is chosen server-side.
                            String upToken = response.getData().getUpToken();
                            String key = response.getData().getKey();
                            uploadPic(upToken, key, path);
                        } else {
                            mProgress.cancel();
                            T.getInstance().showShort("未知错误");
                        }
                    }
                });
    }

    private void uploadPic(final String upToken, final String key, String path) {
        UploadManager uploadManager = new UploadManager();
        // Uploads the local file under key with the given token; the trailing null passes no extra
        // upload options.
        uploadManager.put(path, key, upToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {

                        mProgress.cancel();
                        // A null response JSON counts as failure and keeps the old mUserPicUrl.
                        // Otherwise the key is appended to the fixed image-host prefix to form the
                        // new address. The profile itself changes only when the user later taps
                        // save.
                        if (res == null) {
                            T.getInstance().showShort("上传图片失败");
                        } else {
                            T.getInstance().showShort("上传图片成功");
                            L.e("http://cdn.media.example/" + key);
                            mUserPicUrl = "http://cdn.media.example/" + key;
                        }
                    }
                }, null);
    }

    /**
     * Sends nickname, avatar address, gender and signature; phone and linked accounts are not part
     * of this request.
     */
    private void saveData(){

        mProgress = new ProgressDialog(UserDataActivity.this);
        mProgress.setCancelable(false);
        mProgress.setMessage("加载中...");
        mProgress.show();
        OkHttpUtils
                .post()
                .url("https://api.media.example/v2/?c=User&a=save_user_details")
                .addParams("userid", CacheManager.getPermanent("user_id", Integer.class, 0) + "")
                .addParams("token", CacheManager.getPermanent("user_token", String.class, "token"))
                .addParams("nickname", mUserNameEt.getText().toString().trim())
                .addParams("headportrait", mUserPicUrl)
                .addParams("gender", mSexContentTv.getText().toString().equals("男") ? "man" :
                        mSexContentTv.getText().toString().equals("女") ? "woman" : "secrecy")
                .addParams("introduction", mSignEt.getText().toString().trim())
                .build()
                .execute(new Callback<Reply>() {
                    @Override
                    public Reply parseNetworkResponse(Response response) throws Exception {
                        String data = response.body().string();
                        L.e(data);
                        return new Gson().fromJson(data, Reply.class);
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        L.e(e);
                        mProgress.cancel();
                        T.getInstance().showShort("网络异常");
                    }

                    @Override
                    public void onResponse(Reply response) {
                        mProgress.cancel();
                        if (response.getCode() == 204 ||
                                response.getCode() == 205) {
                            stopService(new Intent(RootApplication.getContext(), LiveAudioService.class));
                            stopService(new Intent(RootApplication.getContext(), MusicService.class));
                            FileDownloader.getImpl().pauseAll();
                            T.getInstance().showShort("登录过期，请重新登录");
                            CacheManager.setPermanent("is_login", false);
                            ActivityManager.getActivityManager().finishAllActivity();
                            startActivity(new Intent(RootApplication.getContext(), LoginActivity.class));
                        } else if (response.getCode() == 200) {
                            T.getInstance().showShort(response.getDesc());
                        }
                    }
                });
        
    }

}
