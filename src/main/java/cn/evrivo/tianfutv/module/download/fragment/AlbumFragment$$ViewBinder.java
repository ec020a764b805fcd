/*
 * Looks up the size label and the list view in AlbumFragment's layout by id, casts them into its
 * fields, and sets both back to null on unbind.
 */
package cn.evrivo.tianfutv.module.download.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.evrivo.tianfutv.R;

public class AlbumFragment$$ViewBinder<T extends AlbumFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks this id, naming the field in its
    // message.
    view = finder.findRequiredView(source, R.id.tv_size_info, "field 'tvSizeInfo'");
    target.tvSizeInfo = finder.castView(view, R.id.tv_size_info, "field 'tvSizeInfo'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.tvSizeInfo = null;
    target.mListView = null;
  }
}
