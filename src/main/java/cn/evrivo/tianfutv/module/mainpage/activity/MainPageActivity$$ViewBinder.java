/*
 * Connects the activity's layout to its fields and click handler. bind looks up each required view
 * in the source by resource id and casts it into the matching field of the target. It also gives
 * the four tab containers and the music button listeners that forward to target.click. unbind
 * clears only the field assignments. bind has to run after the layout is set, because every lookup
 * is required.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

/**
 * The type parameter lets the same binder serve subclasses of the activity, since it only touches
 * fields and the click method those subclasses inherit.
 */
public class MainPageActivity$$ViewBinder<T extends MainPageActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * Each findRequiredView call throws if the id is absent from source, and the description
     * string names the field or method in that error. castView then gives the found view the
     * field's declared type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.main_page_iv, "field 'mMainPageIV'");
        target.mMainPageIV = finder.castView(view, R.id.main_page_iv, "field 'mMainPageIV'");
        view = finder.findRequiredView(source, R.id.main_page_tv, "field 'mMainPageTV'");
        target.mMainPageTV = finder.castView(view, R.id.main_page_tv, "field 'mMainPageTV'");
        view = finder.findRequiredView(source, R.id.questions_iv, "field 'mQuestionsIV'");
        target.mQuestionsIV = finder.castView(view, R.id.questions_iv, "field 'mQuestionsIV'");
        view = finder.findRequiredView(source, R.id.questions_tv, "field 'mQuestionsTV'");
        target.mQuestionsTV = finder.castView(view, R.id.questions_tv, "field 'mQuestionsTV'");
        view = finder.findRequiredView(source, R.id.download_iv, "field 'mDownloadIV'");
        target.mDownloadIV = finder.castView(view, R.id.download_iv, "field 'mDownloadIV'");
        view = finder.findRequiredView(source, R.id.download_tv, "field 'mDownloadTV'");
        target.mDownloadTV = finder.castView(view, R.id.download_tv, "field 'mDownloadTV'");
        view = finder.findRequiredView(source, R.id.self_iv, "field 'mSelfIV'");
        target.mSelfIV = finder.castView(view, R.id.self_iv, "field 'mSelfIV'");
        view = finder.findRequiredView(source, R.id.self_tv, "field 'mSelfTV'");
        target.mSelfTV = finder.castView(view, R.id.self_tv, "field 'mSelfTV'");
        // All five clickable views share the target's single click method, which tells them apart
        // by the id of the view passed in. The debouncing listener suppresses a rapid repeat click
        // before forwarding.
        view = finder.findRequiredView(source, R.id.main_page_ll, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.questions_ll, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.download_ll, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.self_ll, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.click(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.main_music, "method 'click'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.click(p0);
            }
        });
    }

    /**
     * Nulls the eight view fields so the target no longer holds them; the click listeners set in
     * bind stay attached to their views.
     */
    @Override public void unbind(T target) {
        target.mMainPageIV = null;
        target.mMainPageTV = null;
        target.mQuestionsIV = null;
        target.mQuestionsTV = null;
        target.mDownloadIV = null;
        target.mDownloadTV = null;
        target.mSelfIV = null;
        target.mSelfTV = null;
    }
}
