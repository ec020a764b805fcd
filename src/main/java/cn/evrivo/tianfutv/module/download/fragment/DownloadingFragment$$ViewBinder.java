/*
 * Generated ButterKnife binder that finds the size label and the list view in the fragment's
 * layout, casts them into the target's fields, and clears both fields again on unbind.
 */
package cn.evrivo.tianfutv.module.download.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.evrivo.tianfutv.R;

public class DownloadingFragment$$ViewBinder<T extends DownloadingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_size_info, "field 'tvSizeInfo'");
    target.tvSizeInfo = finder.castView(view, R.id.tv_size_info, "field 'tvSizeInfo'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  /**
   * Nulling both fields drops the view references so they don't outlive the destroyed view.
   */
  @Override public void unbind(T target) {
    target.tvSizeInfo = null;
    target.mListView = null;
  }
}
