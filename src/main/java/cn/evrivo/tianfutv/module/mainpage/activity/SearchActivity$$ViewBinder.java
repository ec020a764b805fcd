/*
 * Attaches the search screen's views and click handling to a SearchActivity. bind looks up the
 * history tag layout, the hot-keyword tag layout and the input box by id and stores them in the
 * activity's fields. It routes clicks on the cancel and clear views to the activity's click
 * method. unbind later clears those fields again.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

import com.zhy.view.flowlayout.TagFlowLayout;

// Generated code from Butter Knife. Do not modify!
public class SearchActivity$$ViewBinder<T extends cn.evrivo.tianfutv.module.mainpage.activity.SearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when the id is absent from source, so the layout must contain all five
   * ids. castView converts the found View to the field's type before assignment.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.flow_layout_history, "field 'mFlowLayoutHistory'");
    target.mFlowLayoutHistory = finder.castView(view, R.id.flow_layout_history, "field 'mFlowLayoutHistory'");
    view = finder.findRequiredView(source, R.id.flow_layout_hot, "field 'mTagFlowLayoutHot'");
    target.mTagFlowLayoutHot = finder.castView(view, R.id.flow_layout_hot, "field 'mTagFlowLayoutHot'");
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.cancel, "method 'click'");
    // DebouncingOnClickListener passes only the first of rapidly repeated clicks on to doClick.
    // Both buttons share one click(View) target, which tells them apart by view id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.click(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.clear, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.click(p0);
        }
      });
  }

  /**
   * Only the three view fields are cleared; the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mFlowLayoutHistory = null;
    target.mTagFlowLayoutHot = null;
    target.mEditText = null;
  }
}
