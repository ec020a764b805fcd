/*
 * Binds the live audio player activity's views by resource id. bind looks up each required view in
 * source, casts it into the activity's matching field, and attaches debounced click listeners that
 * call musicManage or click. unbind clears the seven view fields again.
 */
package cn.evrivo.tianfutv.module.musiclive.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * T is bounded to the activity type so bind can assign its non-private view fields and call its
 * click handlers directly.
 */
public class LiveAudioPlayerActivity$$ViewBinder<T extends cn.evrivo.tianfutv.module.musiclive.activity.LiveAudioPlayerActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // view is reused for every lookup; findRequiredView fails with the given description when an
    // id is absent, so each id here must exist in the inflated layout.
    View view;
    view = (View) finder.findRequiredView(source, R.id.details, "field 'mTopIv'");
    target.mTopIv = (SimpleDraweeView) finder.castView(view, R.id.details, "field 'mTopIv'");
    // start_stop is the one id that is both stored in a field and given a click handler, which is
    // why its description names both.
    view = (View) finder.findRequiredView(source, R.id.start_stop, "field 'mStartOrStop' and method 'musicManage'");
    target.mStartOrStop = (ImageView) finder.castView(view, R.id.start_stop, "field 'mStartOrStop'");
    // The debouncing listener collapses rapid repeated taps into one doClick call, so a double tap
    // cannot send two start/pause requests at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.musicManage(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.play_title, "field 'mPlayTitle'");
    target.mPlayTitle = (TextView) finder.castView(view, R.id.play_title, "field 'mPlayTitle'");
    view = (View) finder.findRequiredView(source, R.id.play_content, "field 'mPlayContent'");
    target.mPlayContent = (TextView) finder.castView(view, R.id.play_content, "field 'mPlayContent'");
    view = (View) finder.findRequiredView(source, R.id.main, "field 'mMain'");
    target.mMain = (RelativeLayout) finder.castView(view, R.id.main, "field 'mMain'");
    view = (View) finder.findRequiredView(source, R.id.blur_image, "field 'mBlurImage'");
    target.mBlurImage = (ImageView) finder.castView(view, R.id.blur_image, "field 'mBlurImage'");
    view = (View) finder.findRequiredView(source, R.id.collect_iv, "field 'mCollectIv'");
    target.mCollectIv = (ImageView) finder.castView(view, R.id.collect_iv, "field 'mCollectIv'");
    // The five ids from back to share have no field; all route to the single click method, which
    // tells them apart by view id.
    view = (View) finder.findRequiredView(source, R.id.back, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.time_out, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.comment, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.collect, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.share, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * Only the view fields are cleared here; the click listeners set in bind stay attached to their
   * views.
   */
  @Override
  public void unbind(T target) {
    target.mTopIv = null;
    target.mStartOrStop = null;
    target.mPlayTitle = null;
    target.mPlayContent = null;
    target.mMain = null;
    target.mBlurImage = null;
    target.mCollectIv = null;
  }
}
