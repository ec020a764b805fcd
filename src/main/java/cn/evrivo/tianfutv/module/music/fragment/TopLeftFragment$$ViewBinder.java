/*
 * Binds TopLeftFragment's title, play count, save icon and root layout fields by resource id.
 * Clicks on the back and share views are routed to target.click through DebouncingOnClickListener,
 * which ignores further clicks that arrive before the first one has been handled. unbind clears
 * only the four view fields.
 */
package cn.evrivo.tianfutv.module.music.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class TopLeftFragment$$ViewBinder<T extends TopLeftFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.play_num, "field 'mPlayNum'");
    target.mPlayNum = finder.castView(view, R.id.play_num, "field 'mPlayNum'");
    view = finder.findRequiredView(source, R.id.save, "field 'mSaveIv'");
    target.mSaveIv = finder.castView(view, R.id.save, "field 'mSaveIv'");
    view = finder.findRequiredView(source, R.id.main, "field 'mMain'");
    target.mMain = finder.castView(view, R.id.main, "field 'mMain'");
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.share, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.click(p0);
        }
      });
  }

  /**
   * The back and share views keep their click listeners after this, and those listeners still hold
   * the target.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mPlayNum = null;
    target.mSaveIv = null;
    target.mMain = null;
  }
}
