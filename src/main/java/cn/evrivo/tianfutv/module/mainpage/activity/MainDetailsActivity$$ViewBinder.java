/*
 * Wires the views and back-button handler of MainDetailsActivity. bind looks each view up by id in
 * the source, casts it to its field's type and stores it on the target, then gives the back view a
 * debouncing listener that forwards to target.click. unbind clears the four view fields again.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;

public class MainDetailsActivity$$ViewBinder<T extends cn.evrivo.tianfutv.module.mainpage.activity.MainDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a label naming the member it fills, which the finder uses to describe a
    // view that is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.pic, "field 'mPic'");
    target.mPic = finder.castView(view, R.id.pic, "field 'mPic'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.click(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.mPic = null;
    target.mRefreshLayout = null;
    target.mListView = null;
  }
}
