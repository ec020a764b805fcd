/*
 * Wires the question-details screen's views to its activity. bind looks up the refresh layout,
 * list, answer-count text and input box by id and stores them in the target's fields. It then
 * routes taps on the back and send views to the target's click method, and unbind clears the four
 * fields again.
 */
package cn.evrivo.tianfutv.module.questions.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.module.mainpage.widget.MySwipyRefreshLayout;

public class QuestionsDetailsActivity$$ViewBinder<T extends QuestionsDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the field when the id is missing from the
    // inflated layout, so a layout change that drops a view shows up at bind time.
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.title_num, "field 'mTitleNum'");
    target.mTitleNum = finder.castView(view, R.id.title_num, "field 'mTitleNum'");
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    // Back and send share one click method, which tells them apart by view id; the debouncing
    // listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.send, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.mListView = null;
    target.mTitleNum = null;
    target.mEditText = null;
  }
}
