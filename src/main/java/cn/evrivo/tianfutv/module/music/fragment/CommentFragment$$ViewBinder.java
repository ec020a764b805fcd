/*
 * Binds CommentFragment's refresh layout and list view by resource id onto the target's fields,
 * and the finder fails if either required view is absent. unbind sets both fields back to null, so
 * the fragment drops its references to the view tree.
 */
package cn.evrivo.tianfutv.module.music.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;

public class CommentFragment$$ViewBinder<T extends CommentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mListView = null;
  }
}
