/*
 * Binds the comment screen's views once its layout is inflated. bind looks up each required view
 * by id, casts it into the matching field of the target activity, and gives the back and send
 * views debounced click listeners that forward to the target's click method. unbind later clears
 * the seven bound fields so the activity stops holding those views. The listeners set in bind are
 * left on the views.
 */
package cn.evrivo.tianfutv.module.musiclive.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

/**
 * Generic over the activity type, so any subclass of the activity is bound with the same field
 * assignments.
 */
public class LiveAudioCommentActivity$$ViewBinder<T extends LiveAudioCommentActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from source, and the quoted text names the
        // field in that failure message; castView then converts the view to the field's declared
        // type.
        view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, R.id.pic, "field 'mPicIv'");
        target.mPicIv = finder.castView(view, R.id.pic, "field 'mPicIv'");
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
        target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.album_details, "field 'mAlbumDetails'");
        target.mAlbumDetails = finder.castView(view, R.id.album_details, "field 'mAlbumDetails'");
        view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
        target.mEditText = finder.castView(view, R.id.edit_text, "field 'mEditText'");
        // The back and send views get no field, only a listener that passes the tapped view to
        // target.click, which tells the two apart by id; the debouncing listener collapses rapid
        // repeated taps into one.
        view = finder.findRequiredView(source, R.id.back, "method 'click'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.click(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.send, "method 'click'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.click(p0);
                    }
                });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared here; the click listeners attached in bind still
        // reference the target.
        target.mListView = null;
        target.mRefreshLayout = null;
        target.mPicIv = null;
        target.mTitle = null;
        target.mContent = null;
        target.mAlbumDetails = null;
        target.mEditText = null;
    }
}
