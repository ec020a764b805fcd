/*
 * Popup window that shares a song or a playlist to WeChat friends, WeChat Moments, QQ or Sina
 * Weibo through the Umeng social SDK. The constructor registers the platform handlers, sizes the
 * window to the full screen width and wires one click listener per platform button. Each listener
 * reads the string map given at construction and, by its "type" entry, builds either a music card
 * or a link card before posting it. The same object receives the SDK's share callbacks to show
 * toasts, and on dismissal it restores the host window's brightness.
 */
package cn.evrivo.tianfutv.module.music.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.application.RootApplication;
import cn.evrivo.tianfutv.core.utils.CommonUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;

public class ShareMusicPopupWindow extends PopupWindow implements SocializeListeners.SnsPostListener, PopupWindow.OnDismissListener {

    /**
     * Must be an Activity: initUmeng, lightOn and lightOff cast it, so a plain Context would throw
     * ClassCastException.
     */
    private Context mContext;
    private View mConvertView;
    private UMSocialService mController;
    /**
     * Share payload keyed by type, music, content, title, img and url; it is read at click time,
     * so edits to this same map after construction still take effect.
     */
    private HashMap<String, String> mMap;

    public ShareMusicPopupWindow(Context context, HashMap<String, String> map) {
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mContext = context;
        mMap = map;
        // mContext is assigned before initUmeng runs because the handlers are built from it.
        initUmeng();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Inflated with a null parent, so the layout's root params are dropped and the width and
        // height set below size the popup instead.
        mConvertView = LayoutInflater.from(context).inflate(R.layout.pop_share_music, null);
        this.setContentView(mConvertView);
        // Spans the full display width; the height is a fixed 196 dp converted to pixels.
        setWidth(outMetrics.widthPixels);
        setHeight(CommonUtils.dp2px(196f));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A transparent drawable is set as the background because PopupWindow needs a non-null
        // background for outside-touch and back-key dismissal on older Android.
        setBackgroundDrawable(new ColorDrawable(0x0000));
        setOnDismissListener(this);
        // Outside touches dismiss the popup and are consumed; every other event returns false and
        // is handled normally.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    flag = true;
                }
                return flag;
            }
        });
        setAnimationStyle(R.style.dir_popupwindow_anim);
        // Runs last because the listeners look up buttons in mConvertView, which is inflated
        // above.
        initEvent();
    }

    private void initEvent() {
        mConvertView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mConvertView.findViewById(R.id.weixinhaoyou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching on a String throws NullPointerException if "type" is absent; values
                // other than "music" and "list" match no case, and the click does nothing.
                switch (mMap.get("type")) {
                    case "music":
                        // Music card built from the map: "music" goes to the UMusic constructor,
                        // "content" becomes the author and "img" the thumbnail; each platform
                        // button repeats this pattern, differing only in the SHARE_MEDIA target.
                        UMusic uMusic = new UMusic(mMap.get("music"));
                        uMusic.setAuthor(mMap.get("content"));
                        uMusic.setTitle(mMap.get("title"));
                        uMusic.setThumb(mMap.get("img"));//缩略图
                        uMusic.setTargetUrl(mMap.get("url"));
                        mController.setShareMedia(uMusic);
                        // Passing this as the listener routes the result to onStart and onComplete
                        // below.
                        mController.postShare(mContext, SHARE_MEDIA.WEIXIN, ShareMusicPopupWindow.this);
                        break;
                    case "list":
                        //weixin
                        WeiXinShareContent weixinContent = new WeiXinShareContent();
                        weixinContent.setShareContent(mMap.get("content"));
                        weixinContent.setTitle(mMap.get("title"));
                        weixinContent.setTargetUrl(mMap.get("url"));
                        UMImage shareImage = new UMImage(RootApplication.getContext(), mMap.get("img"));//网络图片
                        weixinContent.setShareImage(shareImage);
                        mController.setShareMedia(weixinContent);
                        mController.setShareMedia(weixinContent);
                        mController.postShare(mContext, SHARE_MEDIA.WEIXIN, ShareMusicPopupWindow.this);
                        break;
                }
            }
        });
        mConvertView.findViewById(R.id.weixinpengyouquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mMap.get("type")) {
                    case "music":
                        UMusic uMusic = new UMusic(mMap.get("music"));
                        uMusic.setAuthor(mMap.get("content"));
                        uMusic.setTitle(mMap.get("title"));
                        uMusic.setThumb(mMap.get("img"));//缩略图
                        uMusic.setTargetUrl(mMap.get("url"));
                        mController.setShareMedia(uMusic);
                        mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, ShareMusicPopupWindow.this);
                        break;
                    case "list":
                        // 朋友圈
                        CircleShareContent circleMedia = new CircleShareContent();
                        circleMedia.setShareContent(mMap.get("content"));
                        circleMedia.setTitle(mMap.get("title"));
                        UMImage localImage = new UMImage(RootApplication.getContext(), mMap.get("img"));//网络图片
                        circleMedia.setShareImage(localImage);
                        circleMedia.setTargetUrl(mMap.get("url"));
                        mController.setShareMedia(circleMedia);
                        mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, ShareMusicPopupWindow.this);
                        break;
                }
            }
        });
        mConvertView.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mMap.get("type")) {
                    case "music":
                        UMusic uMusic = new UMusic(mMap.get("music"));
                        uMusic.setAuthor(mMap.get("content"));
                        uMusic.setTitle(mMap.get("title"));
                        uMusic.setThumb(mMap.get("img"));//缩略图
                        uMusic.setTargetUrl(mMap.get("url"));
                        mController.setShareMedia(uMusic);
                        mController.postShare(mContext, SHARE_MEDIA.QQ, ShareMusicPopupWindow.this);
                        break;
                    case "list":
                        QQShareContent qqShareContent = new QQShareContent();
                        qqShareContent.setShareContent(mMap.get("content"));
                        qqShareContent.setTitle(mMap.get("title"));
                        UMImage img = new UMImage(RootApplication.getContext(), mMap.get("img"));//网络图片
                        qqShareContent.setShareImage(img);
                        qqShareContent.setTargetUrl(mMap.get("url"));
                        mController.setShareMedia(qqShareContent);
                        mController.postShare(mContext, SHARE_MEDIA.QQ, ShareMusicPopupWindow.this);
                        break;
                }
            }
        });
        mConvertView.findViewById(R.id.weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mMap.get("type")) {
                    case "music":
                        UMusic uMusic = new UMusic(mMap.get("music"));
                        uMusic.setAuthor(mMap.get("content"));
                        uMusic.setTitle(mMap.get("title"));
                        uMusic.setThumb(mMap.get("img"));//缩略图
                        uMusic.setTargetUrl(mMap.get("url"));
                        mController.setShareMedia(uMusic);
                        mController.postShare(mContext, SHARE_MEDIA.SINA, ShareMusicPopupWindow.this);
                        break;
                    case "list":
                        // Weibo's list share has no separate title or target URL, so both are
                        // merged into the text: title "Hits" and url "u" give "Hits：u" with a
                        // full-width colon.
                        SinaShareContent sinaShareContent = new SinaShareContent();
                        UMImage uImg = new UMImage(RootApplication.getContext(), mMap.get("img"));
                        sinaShareContent.setShareImage(uImg);
                        sinaShareContent.setShareContent(mMap.get("title") + "：" + mMap.get("url"));
                        mController.setShareMedia(sinaShareContent);
                        mController.postShare(mContext, SHARE_MEDIA.SINA, ShareMusicPopupWindow.this);
                        break;
                }
            }
        });
    }

    private void initUmeng() {
        // Both WeChat handlers share one app id and secret; the second is flagged for Moments, so
        // WEIXIN and WEIXIN_CIRCLE each have a handler.
        String appID = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        UMWXHandler wxHandler = new UMWXHandler(mContext, appID, appSecret);
        wxHandler.addToSocialSDK();
        //支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext, appID, appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        //设置QQ、QZone的appID和appKey
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        // The QQ SSO handler's constructor takes an Activity, so mContext is cast here.
        qqSsoHandler.addToSocialSDK();
    }

    @Override
    public void onStart() {
        // Called by the SDK when a post begins, and shows a short "start sharing" toast.
        Toast.makeText(mContext, "开始分享.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(SHARE_MEDIA shareMedia, int eCode, SocializeEntity socializeEntity) {
        // 200 means success; any other code shows a failure toast with the code, adding "not
        // authorized" only for -101, so -101 yields "分享失败[-101] 没有授权" while 500 yields "分享失败[500]
        // " with nothing after it.
        if (eCode == 200) {
            Toast.makeText(mContext, "分享成功.", Toast.LENGTH_SHORT).show();
        } else {
            String eMsg = "";
            if (eCode == -101) {
                eMsg = "没有授权";
            }
            Toast.makeText(mContext, "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 使窗口变亮
     */
    public void lightOn() {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        // Alpha 1 makes the whole Activity window fully opaque again, undoing the 0.3 set by
        // lightOff.
        lp.alpha = 1f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * 使窗口变暗，类似遮罩效果
     */
    public void lightOff() {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow()
                .getAttributes();
        // Alpha 0.3 fades the entire host window, not just the area behind the popup, which
        // produces the mask look.
        lp.alpha = 0.3f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Every dismissal, whether from the cancel button, the outside-touch interceptor or
        // otherwise, ends here, so the host window is returned to full opacity each time the popup
        // closes.
        lightOn();
    }
}
