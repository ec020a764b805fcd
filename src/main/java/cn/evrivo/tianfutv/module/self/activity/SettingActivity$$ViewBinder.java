/*
 * Wires the settings screen's views into a SettingActivity instance. bind looks up four required
 * views and stores them in the target's fields, then gives nine more views a debouncing click
 * listener. Each of those listeners forwards the clicked view to target.click, and the activity
 * switches on the view's id. unbind clears only the four view fields, so those fields are usable
 * only between bind and unbind.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting the given description, when the id is not in the inflated
    // layout, so every id bound here must exist in that layout. castView then casts the view to
    // the type of the field it is assigned to.
    view = finder.findRequiredView(source, R.id.list_bt_1, "field 'mListBt1'");
    target.mListBt1 = finder.castView(view, R.id.list_bt_1, "field 'mListBt1'");
    view = finder.findRequiredView(source, R.id.list_bt_2, "field 'mListBt2'");
    target.mListBt2 = finder.castView(view, R.id.list_bt_2, "field 'mListBt2'");
    view = finder.findRequiredView(source, R.id.list_bt_3, "field 'mListBt3'");
    target.mListBt3 = finder.castView(view, R.id.list_bt_3, "field 'mListBt3'");
    view = finder.findRequiredView(source, R.id.data, "field 'mDataTv'");
    target.mDataTv = finder.castView(view, R.id.data, "field 'mDataTv'");
    // This listener and the eight below all forward to the same click method, and the debouncing
    // base class filters rapid repeat clicks before doClick runs.
    view = finder.findRequiredView(source, R.id.about_me, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.list_1, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.list_2, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.list_3, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.update, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.feedback, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.time_out, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.clear_data, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * Only the four view fields are nulled here, while the click listeners attached in bind stay on
   * their views.
   */
  @Override public void unbind(T target) {
    target.mListBt1 = null;
    target.mListBt2 = null;
    target.mListBt3 = null;
    target.mDataTv = null;
  }
}
