/*
 * Connects VIPCenterActivity's annotated fields and its click handler to views found in whatever
 * root the finder searches. bind looks up twelve ids, casts each view to its field's type and
 * stores it, then gives five more ids debouncing listeners that all call the activity's single
 * click method. unbind clears the twelve fields again and leaves the listeners attached.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

/**
 * The bound on T keeps the target a VIPCenterActivity, so its package-visible fields and
 * click(View) can be set and called directly, without reflection.
 */
public class VIPCenterActivity$$ViewBinder<T extends VIPCenterActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup uses findRequiredView, so binding fails at once if the layout lacks any of
     * these ids; the quoted text only names the field or method in that failure message.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.top_iv, "field 'mTopIV'");
        // castView converts the found view to the declared field type, for example ImageView here
        // and SimpleDraweeView for mUserImg.
        target.mTopIV = finder.castView(view, R.id.top_iv, "field 'mTopIV'");
        view = finder.findRequiredView(source, R.id.user_img, "field 'mUserImg'");
        target.mUserImg = finder.castView(view, R.id.user_img, "field 'mUserImg'");
        view = finder.findRequiredView(source, R.id.is_vip, "field 'mIsVipIV'");
        target.mIsVipIV = finder.castView(view, R.id.is_vip, "field 'mIsVipIV'");
        view = finder.findRequiredView(source, R.id.user_name, "field 'mUserNameTv'");
        target.mUserNameTv = finder.castView(view, R.id.user_name, "field 'mUserNameTv'");
        view = finder.findRequiredView(source, R.id.vip_time, "field 'mVipTimeTv'");
        target.mVipTimeTv = finder.castView(view, R.id.vip_time, "field 'mVipTimeTv'");
        view = finder.findRequiredView(source, R.id.user_use_v, "field 'mUserUseV'");
        // No cast is needed because mUserUseV is declared as a plain View; the activity only reads
        // its width and posts to it.
        target.mUserUseV = view;
        view = finder.findRequiredView(source, R.id.user_have_v, "field 'mUserHaveRL'");
        target.mUserHaveRL = finder.castView(view, R.id.user_have_v, "field 'mUserHaveRL'");
        view = finder.findRequiredView(source, R.id.user_use, "field 'mUserUseTv'");
        target.mUserUseTv = finder.castView(view, R.id.user_use, "field 'mUserUseTv'");
        view = finder.findRequiredView(source, R.id.user_have, "field 'mUserHaveTv'");
        target.mUserHaveTv = finder.castView(view, R.id.user_have, "field 'mUserHaveTv'");
        view = finder.findRequiredView(source, R.id.tv1, "field 'mTv1'");
        target.mTv1 = finder.castView(view, R.id.tv1, "field 'mTv1'");
        view = finder.findRequiredView(source, R.id.tv2, "field 'mTv2'");
        target.mTv2 = finder.castView(view, R.id.tv2, "field 'mTv2'");
        view = finder.findRequiredView(source, R.id.tv3, "field 'mTv3'");
        target.mTv3 = finder.castView(view, R.id.tv3, "field 'mTv3'");
        view = finder.findRequiredView(source, R.id.back, "method 'click'");
        // The debouncing listener ignores a click that follows another one too quickly, so a
        // double tap cannot open the same screen twice; the clicked view is passed on so click can
        // switch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        // history, v1, v2 and v3 repeat the same wiring, and any new clickable id must be added
        // here as well as to the activity's @OnClick list.
        view = finder.findRequiredView(source, R.id.history, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.v1, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.v2, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.v3, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.click(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the twelve view fields are nulled; the listeners set in bind stay on their views
        // and still hold the target.
        target.mTopIV = null;
        target.mUserImg = null;
        target.mIsVipIV = null;
        target.mUserNameTv = null;
        target.mVipTimeTv = null;
        target.mUserUseV = null;
        target.mUserHaveRL = null;
        target.mUserUseTv = null;
        target.mUserHaveTv = null;
        target.mTv1 = null;
        target.mTv2 = null;
        target.mTv3 = null;
    }
}
