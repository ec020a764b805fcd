/*
 * A bottom share sheet that posts a live-audio link to one of four social targets through one
 * shared social service. The constructor registers the platform handlers, sizes the window and
 * sets up dismissal on outside touches, then attaches the button listeners. Each target button
 * builds a share-content object from the caller's map keys content, title, url and img. It sets
 * that content on the service and posts with this popup as the post listener, so onStart and
 * onComplete report progress by toast. Any dismissal restores the host window's opacity through
 * onDismiss. The context must be an Activity, because handler setup and the dimming methods cast
 * it.
 */
package cn.evrivo.tianfutv.module.musiclive.popup;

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
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;

/**
 * 直播分享
 */

public class ShareLiveAudioPopupWindow extends PopupWindow implements SocializeListeners.SnsPostListener, PopupWindow.OnDismissListener {

    private View mConvertView;
    private Context mContext;
    /**
     * One service instance per popup, reused by every button; each click replaces the share media
     * before posting, so the media set in a click is the one that click posts.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Caller-supplied values read by key on each click; a missing key yields null for that field
     * instead of failing here.
     */
    private HashMap<String, String> mMap;

    public ShareLiveAudioPopupWindow(Context context, HashMap<String, String> map) {
        super();
        mContext = context;
        mMap = map;
        // Registration runs first so the WEIXIN, WEIXIN_CIRCLE and QQ handlers are in place before
        // any listener from initEvent can post.
        initUmeng();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mConvertView = LayoutInflater.from(context).inflate(R.layout.pop_share_music, null);
        setContentView(mConvertView);
        // Full screen width in pixels; the height is 196 dp converted to pixels, so the sheet
        // keeps its physical size across screen densities.
        setWidth(outMetrics.widthPixels);
        setHeight(CommonUtils.dp2px(196f));
        setFocusable(true);
        setTouchable(true);
        // Focusable plus outside-touchable lets taps beyond the sheet reach the interceptor; the
        // background set next is fully transparent (color value 0).
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(this);
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE is consumed and closes the popup; every other event returns false
                // so the content views still receive it.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setAnimationStyle(R.style.dir_popupwindow_anim);
        // Listeners are attached last, after the content view is inflated and set, because
        // initEvent looks the buttons up in mConvertView.
        initEvent();
    }

    private void initEvent() {
        mConvertView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Friend-chat share: text, title, target link and image all come from the map, then
        // postShare reports back through this popup's listener methods.
        mConvertView.findViewById(R.id.weixinhaoyou).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                WeiXinShareContent weixinContent = new WeiXinShareContent();
                weixinContent.setShareContent(mMap.get("content"));
                weixinContent.setTitle(mMap.get("title"));
                weixinContent.setTargetUrl(mMap.get("url"));
                UMImage image = new UMImage(RootApplication.getContext(), mMap.get("img"));
                weixinContent.setShareImage(image);
                mController.setShareMedia(weixinContent);
                mController.setShareMedia(weixinContent);
                mController.postShare(mContext, SHARE_MEDIA.WEIXIN, ShareLiveAudioPopupWindow.this);
            }
        });
        mConvertView.findViewById(R.id.weixinpengyouquan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Moments share mirrors the friend share but posts to WEIXIN_CIRCLE, whose handler
                // was registered with setToCircle(true).
                CircleShareContent circleMedia = new CircleShareContent();
                circleMedia.setShareContent(mMap.get("content"));
                // 设置朋友圈title
                circleMedia.setTitle(mMap.get("title"));
                UMImage localImage = new UMImage(RootApplication.getContext(), mMap.get("img"));
                circleMedia.setShareImage(localImage);
                circleMedia.setTargetUrl(mMap.get("url"));
                mController.setShareMedia(circleMedia);
                mController.postShare(mContext, SHARE_MEDIA.WEIXIN_CIRCLE, ShareLiveAudioPopupWindow.this);
            }
        });
        mConvertView.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // QQ share sets the same four fields from the map, with the image built on the
                // application context.
                QQShareContent qqShareContent = new QQShareContent();
                qqShareContent.setShareContent(mMap.get("content"));
                qqShareContent.setTitle(mMap.get("title"));
                qqShareContent.setShareImage(new UMImage(RootApplication.getContext(), mMap.get("img")));
                qqShareContent.setTargetUrl(mMap.get("url"));
                mController.setShareMedia(qqShareContent);
                mController.postShare(mContext, SHARE_MEDIA.QQ, ShareLiveAudioPopupWindow.this);
            }
        });
        mConvertView.findViewById(R.id.weibo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Weibo gets no separate title or target link: its text is the title and url
                // joined by a full-width colon, e.g. title T and url U give "T：U".
                SinaShareContent sinaShareContent = new SinaShareContent();
                UMImage uImg = new UMImage(RootApplication.getContext(), mMap.get("img"));
                sinaShareContent.setShareImage(uImg);
                sinaShareContent.setShareContent(mMap.get("title") + "：" + mMap.get("url"));
                mController.setShareMedia(sinaShareContent);
                mController.postShare(mContext, SHARE_MEDIA.SINA, ShareLiveAudioPopupWindow.this);
            }
        });
    }

    private void initUmeng() {
        // Two handlers use the same credentials; the second, marked with setToCircle(true), serves
        // the moments target while the first serves friend chats.
        UMWXHandler wxHandler = new UMWXHandler(mContext, "YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        UMWXHandler wxCircleHandler = new UMWXHandler(mContext, "YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // The QQ SSO handler takes an Activity, so a context that is not an Activity fails here
        // with a ClassCastException.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) mContext, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
    }


    @Override
    public void onStart() {
        // Called by the service when a post begins; shows a short toast.
        Toast.makeText(mContext, "开始分享.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
        // 200 means success; any other code appears in the failure toast, and only -101 adds a
        // not-authorized message, e.g. code 500 shows the code followed by an empty message.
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
     * Restores the host window to full opacity; lightOff lowers it to 0.3 so the content behind
     * the sheet looks dimmed while the sheet is open.
     */
    public void lightOn() {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    public void lightOff() {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 0.3f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Both the cancel button and outside touches call dismiss, which leads here, so the window
        // is undimmed no matter which of them closed the popup.
        lightOn();
    }

}
