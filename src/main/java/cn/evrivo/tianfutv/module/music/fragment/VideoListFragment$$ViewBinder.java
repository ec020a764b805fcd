/*
 * Looks up the fragment's three required views by id and casts them into its fields, and routes
 * clicks on the bulk-download and sort-order views to the target's single click method. unbind
 * clears those three fields.
 */
package cn.evrivo.tianfutv.module.music.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class VideoListFragment$$ViewBinder<T extends cn.evrivo.tianfutv.module.music.fragment.VideoListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.desc_tv, "field 'mDescTv'");
    target.mDescTv = finder.castView(view, R.id.desc_tv, "field 'mDescTv'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.bulk_download, "method 'click'");
    // Both listeners call the same target.click, which tells the two views apart by id.
    // DebouncingOnClickListener ignores a second click posted before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.desc_rl, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mDescTv = null;
    target.mRefreshLayout = null;
    target.mListView = null;
  }
}
