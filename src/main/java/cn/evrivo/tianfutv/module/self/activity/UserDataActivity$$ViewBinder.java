/*
 * Binds the user-profile screen's views to fields of the target activity and sends clicks on six
 * views to its single click(View) method. bind finds each view in source by id through the Finder
 * and casts it to the field's type. Every click listener is a DebouncingOnClickListener, so taps
 * that arrive while an earlier one is still being handled are dropped. click tells the views apart
 * by id. unbind later clears the ten view fields.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

/**
 * 绑定用户信息界面的控件与点击事件
 */
public class UserDataActivity$$ViewBinder<T extends UserDataActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each required view is looked up in source by id. The quoted text names the field or method
     * the view serves, and the Finder uses it in the error it raises when the layout lacks that
     * view.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.blur_image, "field 'mBlurImageView'");
        target.mBlurImageView = finder.castView(view, R.id.blur_image, "field 'mBlurImageView'");
        view = finder.findRequiredView(source, R.id.main, "field 'mMain'");
        target.mMain = finder.castView(view, R.id.main, "field 'mMain'");
        // The avatar view is both a field and a click source, so one lookup serves the field
        // assignment and the listener.
        view = finder.findRequiredView(source, R.id.user_img, "field 'mDraweeView' and method 'click'");
        target.mDraweeView = finder.castView(view, R.id.user_img, "field 'mDraweeView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.user_name, "field 'mUserNameEt'");
        target.mUserNameEt = finder.castView(view, R.id.user_name, "field 'mUserNameEt'");
        view = finder.findRequiredView(source, R.id.sex_content, "field 'mSexContentTv'");
        target.mSexContentTv = finder.castView(view, R.id.sex_content, "field 'mSexContentTv'");
        view = finder.findRequiredView(source, R.id.sign, "field 'mSignEt'");
        target.mSignEt = finder.castView(view, R.id.sign, "field 'mSignEt'");
        view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneTv'");
        target.mPhoneTv = finder.castView(view, R.id.phone, "field 'mPhoneTv'");
        view = finder.findRequiredView(source, R.id.qq, "field 'mQQ'");
        target.mQQ = finder.castView(view, R.id.qq, "field 'mQQ'");
        view = finder.findRequiredView(source, R.id.weixin, "field 'mWeiXin'");
        target.mWeiXin = finder.castView(view, R.id.weixin, "field 'mWeiXin'");
        view = finder.findRequiredView(source, R.id.weibo, "field 'mWeibo'");
        target.mWeibo = finder.castView(view, R.id.weibo, "field 'mWeibo'");
        // From here on, views are looked up only to attach listeners. They are not stored in
        // fields, so unbind has nothing to clear for them.
        view = finder.findRequiredView(source, R.id.back, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.sex, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.quit, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.save_data, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.bind_phone, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
    }
    
    /**
     * Clears only the ten field references; the listeners set in bind stay on their views.
     */
    @Override
    public void unbind(T target) {
        target.mBlurImageView = null;
        target.mMain = null;
        target.mDraweeView = null;
        target.mUserNameEt = null;
        target.mSexContentTv = null;
        target.mSignEt = null;
        target.mPhoneTv = null;
        target.mQQ = null;
        target.mWeiXin = null;
        target.mWeibo = null;
    }
    
}
