/*
 * Wires a LiveAudioListActivity's layout into the activity. bind finds each required view by id,
 * casts it into the matching field, and sends clicks on the back view to target.click. unbind
 * later sets those four fields back to null.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class LiveAudioListActivity$$ViewBinder<T extends LiveAudioListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.pic, "field 'mPic'");
    target.mPic = finder.castView(view, R.id.pic, "field 'mPic'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    // The back view is not stored in a field. Its debouncing listener drops rapid repeat taps and
    // forwards the rest to click, which checks the view id.
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.click(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mPic = null;
    target.mRefreshLayout = null;
    target.mListView = null;
  }
}
