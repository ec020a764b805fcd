/*
 * Connects the download screen's views to the fields of a DownloadFragment and detaches them
 * again. bind looks up each view by id in the source and stores it in the matching target field.
 * The three tab labels also get click listeners that call target.selectTab. unbind clears all
 * seven fields that bind filled, so it must run after bind once those views are no longer used.
 */
package cn.evrivo.tianfutv.module.download.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class DownloadFragment$$ViewBinder<T extends cn.evrivo.tianfutv.module.download.fragment.DownloadFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails rather than returning null when the id is absent, and the
        // description string names the field and method in that failure message.
        view = finder.findRequiredView(source, R.id.album_tv, "field 'mAlbumTv' and method 'selectTab'");
        target.mAlbumTv = finder.castView(view, R.id.album_tv, "field 'mAlbumTv'");
        // The debouncing listener ignores a click that arrives while an earlier one is still being
        // handled, so a quick double tap calls selectTab once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on so that selectTab can choose the page from its id.
                target.selectTab(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.voice_tv, "field 'mVoiceTv' and method 'selectTab'");
        target.mVoiceTv = finder.castView(view, R.id.voice_tv, "field 'mVoiceTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectTab(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.downloading_tv, "field 'mDownloadingTv' and method 'selectTab'");
        target.mDownloadingTv = finder.castView(view, R.id.downloading_tv, "field 'mDownloadingTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectTab(p0);
            }
        });
        // The indicator views are stored as plain View fields, so they need no castView type
        // check.
        view = finder.findRequiredView(source, R.id.album_v, "field 'mAlbumV'");
        target.mAlbumV = view;
        view = finder.findRequiredView(source, R.id.voice_v, "field 'mVoiceV'");
        target.mVoiceV = view;
        view = finder.findRequiredView(source, R.id.downloading_v, "field 'mDownloadingV'");
        target.mDownloadingV = view;
        // castView checks that the found view has the declared type of mViewPager before it is
        // assigned.
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    }

    /**
     * Nulling the fields stops the fragment from holding on to views after unbinding; the click
     * listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.mAlbumTv = null;
        target.mVoiceTv = null;
        target.mDownloadingTv = null;
        target.mAlbumV = null;
        target.mVoiceV = null;
        target.mDownloadingV = null;
        target.mViewPager = null;
    }
}
