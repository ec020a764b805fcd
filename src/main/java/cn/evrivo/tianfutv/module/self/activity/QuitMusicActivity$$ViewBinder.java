/*
 * Wires the views of QuitMusicActivity's layout to its fields and its click handler, and clears
 * those fields again. bind looks up each id in the source and stores the four time choices, the
 * countdown text and the cancel view in the target. It routes taps on the four time views, cancel
 * and back to the single click method, which tells them apart by view id. unbind nulls the same
 * six fields, so the target should not touch them after unbind.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class QuitMusicActivity$$ViewBinder<T extends QuitMusicActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming this description when the id is absent, so every
    // id bound here must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.time_15, "field 'mTime15' and method 'click'");
    target.mTime15 = finder.castView(view, R.id.time_15, "field 'mTime15'");
    // Each listener forwards the tapped view itself, so click can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time_30, "field 'mTime30' and method 'click'");
    target.mTime30 = finder.castView(view, R.id.time_30, "field 'mTime30'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time_45, "field 'mTime45' and method 'click'");
    target.mTime45 = finder.castView(view, R.id.time_45, "field 'mTime45'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time_60, "field 'mTime60' and method 'click'");
    target.mTime60 = finder.castView(view, R.id.time_60, "field 'mTime60'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    // The countdown text only gets a field and has no click listener.
    view = finder.findRequiredView(source, R.id.time, "field 'mTimeTv'");
    target.mTimeTv = finder.castView(view, R.id.time, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancelTv' and method 'click'");
    target.mCancelTv = finder.castView(view, R.id.cancel, "field 'mCancelTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    // back is bound for clicks only, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTime15 = null;
    target.mTime30 = null;
    target.mTime45 = null;
    target.mTime60 = null;
    target.mTimeTv = null;
    target.mCancelTv = null;
  }
}
