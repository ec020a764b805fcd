/*
 * Bottom popup that lets the user pick a profile image, either by capturing one with the camera or
 * by choosing one from the gallery. Both choices launch through the hosting UserDataActivity with
 * startActivityForResult, so the result arrives at that activity under its MEDIA_USER_IMAGE or
 * LOCAL_USER_IMAGE request code. lightOff dims the activity window to 0.3 alpha, and every
 * dismissal path (cancel, outside touch, either choice) ends in onDismiss, which restores it to
 * full opacity.
 */
package cn.evrivo.tianfutv.module.self.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.utils.CommonUtils;
import cn.evrivo.tianfutv.module.self.activity.UserDataActivity;

/**
 * popup弹窗框管理类
 */
public class SelectPicPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private UserDataActivity mActivity;

    private Context mContext;

    private TextView mUpload;
    private TextView mTakePhoto;
    private TextView mCancel;

    private View mConvertView;
    private int mWidth;
    private int mHeight;

    public SelectPicPopupWindow(final Context context) {
        // The cast throws ClassCastException unless the popup is built from a UserDataActivity,
        // since both choices need that activity's request codes and output URI.
        mActivity = (UserDataActivity) context;
        mContext = context;
        mWidth = CommonUtils.getScreenWidth();
        // Full screen width with a fixed height of 135dp, converted to pixels for this device.
        mHeight = CommonUtils.dp2px(135f);
        mConvertView = LayoutInflater.from(context).inflate(R.layout.pop_select_pic, null);
        setContentView(mConvertView);
        setWidth(mWidth);
        setHeight(mHeight);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // A non-null background is set because older PopupWindow versions need one before outside
        // touches or the back key can dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE reaches this interceptor only because outside touches are enabled
                // above; returning true consumes the touch so it does not fall through to the
                // activity.
                if ((event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setOnDismissListener(this);
        setAnimationStyle(R.style.dir_popupwindow_anim);

        mUpload = (TextView) mConvertView.findViewById(R.id.pop_select_pic_local);
        mTakePhoto = (TextView) mConvertView.findViewById(R.id.pop_select_pic_photo);
        mCancel = (TextView) mConvertView.findViewById(R.id.pop_select_pic_cancel);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 拍照上传
        mTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent();
                imageIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera app write the full picture to the URI the activity
                // supplies, instead of returning it in the result intent.
                imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, mActivity.getOutputMediaFileUri());
                mActivity.startActivityForResult(imageIntent, UserDataActivity.MEDIA_USER_IMAGE);
                // Dismissing right after launching triggers onDismiss, so the window is already
                // bright again when the camera screen returns.
                dismiss();
            }
        });

        // 本地上传
        mUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images collection returns the chosen image's content
                // URI in the result intent's data.
                Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mActivity.startActivityForResult(imageIntent, UserDataActivity.LOCAL_USER_IMAGE);
                dismiss();
            }
        });
    }

    public void lightOn() {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Dim the host window to 30% opacity while the popup is shown; it has no effect unless a
     * caller invokes it.
     */
    public void lightOff() {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 0.3f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Registered as this popup's own dismiss listener in the constructor, so any way of closing
     * the popup undims the activity.
     */
    @Override
    public void onDismiss() {
        lightOn();
    }

}
