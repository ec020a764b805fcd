/*
 * Connects MusicActivity's annotated view fields and click handlers to the inflated layout, with
 * one bind call per activity instance and an unbind that releases the views. bind looks up each
 * view by resource id and casts it into its typed field. Clicks are wired through
 * DebouncingOnClickListener, which drops repeated taps that arrive before the first click has been
 * handled. Most clickable views go to either click or musicManage; the back view calls both, click
 * first. unbind clears only the twelve field references; the listeners stay on the views.
 */
package cn.evrivo.tianfutv.module.music.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class MusicActivity$$ViewBinder<T extends MusicActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up views from source, the activity or root view that the Finder searches. Each
   * findRequiredView call fails with an exception naming the quoted field or method if the layout
   * lacks that id. So any id removed from activity_music stops binding at the first missing view.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The details view is both stored in mTopIv and made clickable. One lookup serves both, so the
    // same view instance is cast into the field and given the listener.
    view = finder.findRequiredView(source, R.id.details, "field 'mTopIv' and method 'click'");
    target.mTopIv = finder.castView(view, R.id.details, "field 'mTopIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.seek_bar, "field 'mSeekBar'");
    target.mSeekBar = finder.castView(view, R.id.seek_bar, "field 'mSeekBar'");
    view = finder.findRequiredView(source, R.id.start_stop, "field 'mStartOrStop' and method 'musicManage'");
    target.mStartOrStop = finder.castView(view, R.id.start_stop, "field 'mStartOrStop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.musicManage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.current_time, "field 'mCurrentTv'");
    target.mCurrentTv = finder.castView(view, R.id.current_time, "field 'mCurrentTv'");
    view = finder.findRequiredView(source, R.id.total_time, "field 'mTotalTime'");
    target.mTotalTime = finder.castView(view, R.id.total_time, "field 'mTotalTime'");
    view = finder.findRequiredView(source, R.id.play_mode_iv, "field 'mPlayMode'");
    target.mPlayMode = finder.castView(view, R.id.play_mode_iv, "field 'mPlayMode'");
    view = finder.findRequiredView(source, R.id.play_title, "field 'mPlayTitle'");
    target.mPlayTitle = finder.castView(view, R.id.play_title, "field 'mPlayTitle'");
    view = finder.findRequiredView(source, R.id.play_content, "field 'mPlayContent'");
    target.mPlayContent = finder.castView(view, R.id.play_content, "field 'mPlayContent'");
    view = finder.findRequiredView(source, R.id.main, "field 'mMain'");
    target.mMain = finder.castView(view, R.id.main, "field 'mMain'");
    view = finder.findRequiredView(source, R.id.blur_image, "field 'mBlurImage'");
    target.mBlurImage = finder.castView(view, R.id.blur_image, "field 'mBlurImage'");
    view = finder.findRequiredView(source, R.id.collect_iv, "field 'mCollectIv'");
    target.mCollectIv = finder.castView(view, R.id.collect_iv, "field 'mCollectIv'");
    view = finder.findRequiredView(source, R.id.download_iv, "field 'mDownloadIv'");
    target.mDownloadIv = finder.castView(view, R.id.download_iv, "field 'mDownloadIv'");
    // The collect view is bound only for its click. Its icon lives in a separate view, mCollectIv,
    // so click handling and icon updates use different views.
    view = finder.findRequiredView(source, R.id.collect, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.share, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.comment, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // Back calls click and then musicManage with the same view. musicManage's switch has no case
    // for the back id, so only click's finish and exit animation take effect.
    view = finder.findRequiredView(source, R.id.back, "method 'click' and method 'musicManage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
        target.musicManage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time_out, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.music_list, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.download, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The play-mode touch area is a different view from mPlayMode, the icon. musicManage cycles
    // the mode from this view and redraws the icon field.
    view = finder.findRequiredView(source, R.id.play_mode_v, "method 'musicManage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.musicManage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.play_prev, "method 'musicManage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.musicManage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.play_next, "method 'musicManage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.musicManage(p0);
      }
    });
  }

  /**
   * Nulls the twelve bound view fields so the activity no longer holds its view tree. Click
   * listeners are not removed. A handler that runs after unbind would still reach the target,
   * whose view fields are now null.
   */
  @Override
  public void unbind(T target) {
    target.mTopIv = null;
    target.mSeekBar = null;
    target.mStartOrStop = null;
    target.mCurrentTv = null;
    target.mTotalTime = null;
    target.mPlayMode = null;
    target.mPlayTitle = null;
    target.mPlayContent = null;
    target.mMain = null;
    target.mBlurImage = null;
    target.mCollectIv = null;
    target.mDownloadIv = null;
  }
}
