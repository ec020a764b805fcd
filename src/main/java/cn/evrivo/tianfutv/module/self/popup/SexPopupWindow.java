/*
 * Bottom popup for choosing the user's sex. The first two items write the fixed text "男" or "女"
 * straight into the host activity's sex_content TextView and close the popup, and the third only
 * closes it. Window dimming works as in the picture popup: lightOff sets 0.3 alpha and onDismiss
 * calls lightOn to restore it. The click handlers cast the context to UserDataActivity, so a
 * different host fails at click time, not at construction.
 */
package cn.evrivo.tianfutv.module.self.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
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
public class SexPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private Context mContext;
    private View mConvertView;

    public SexPopupWindow(Context context) {
        this.mContext = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Width comes from the default display's pixel metrics, read through WindowManager.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mConvertView = LayoutInflater.from(context).inflate(R.layout.pop_select_sex, null);
        setContentView(mConvertView);
        setWidth(outMetrics.widthPixels);
        // The height is fixed at 127dp, converted to pixels.
        setHeight(CommonUtils.dp2px(127f));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_OUTSIDE)) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setAnimationStyle(R.style.dir_popupwindow_anim);
        initEvent();
    }

    private void initEvent() {
        // The dismiss listener is registered here, not in the constructor, but initEvent runs as
        // the constructor's last step, so it is in place before the popup can be shown.
        setOnDismissListener(this);
        mConvertView.findViewById(R.id.item_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target view is looked up in the activity on every click, not held by the
                // popup, so the popup keeps no reference into the activity's layout.
                TextView sex = (TextView) ((UserDataActivity) mContext).findViewById(R.id.sex_content);
                sex.setText("男");
                dismiss();
            }
        });
        mConvertView.findViewById(R.id.item_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView sex = (TextView) ((UserDataActivity) mContext).findViewById(R.id.sex_content);
                sex.setText("女");
                dismiss();
            }
        });
        // The third item is the cancel action: it only dismisses, and the existing sex text stays
        // as it was.
        mConvertView.findViewById(R.id.item_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Dims the activity behind the popup; onDismiss undoes this through lightOn.
     */
    public void lightOff() {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 0.3f;
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        lightOn();
    }

}
