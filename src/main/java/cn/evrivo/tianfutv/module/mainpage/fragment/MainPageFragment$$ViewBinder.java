/*
 * Binds the main page fragment's views for ButterKnife. bind finds the tab strip, refresh layout
 * and list by id through findRequiredView, casts them and stores them in the target's fields, then
 * sends debounced clicks on the search view to the target's search method. unbind sets those three
 * view fields back to null.
 */
package cn.evrivo.tianfutv.module.mainpage.fragment;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;

public class MainPageFragment$$ViewBinder<T extends cn.evrivo.tianfutv.module.mainpage.fragment.MainPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    // The search view only gets a click listener and is never stored in a field, so unbind has
    // nothing of it to clear.
    view = finder.findRequiredView(source, R.id.search, "method 'search'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mTabLayout = null;
    target.mRefreshLayout = null;
    target.mListView = null;
  }
}
