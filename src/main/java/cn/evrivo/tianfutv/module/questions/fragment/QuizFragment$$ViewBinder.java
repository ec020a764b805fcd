/*
 * Wires the three views of a QuizFragment layout into its fields and releases them again: bind
 * looks up each id as a required view and casts it to the field's declared type, and unbind nulls
 * the same three fields so the fragment no longer holds the inflated view tree.
 */
package cn.evrivo.tianfutv.module.questions.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.widget.MyListView;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;

public class QuizFragment$$ViewBinder<T extends QuizFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup reports the quoted field name when the id is absent, instead of leaving
    // the field null.
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list_view_unchecked, "field 'mUnListView'");
    target.mUnListView = finder.castView(view, R.id.list_view_unchecked, "field 'mUnListView'");
    view = finder.findRequiredView(source, R.id.list_view_check, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view_check, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mUnListView = null;
    target.mListView = null;
  }
}
