/*
 * Connects PublishActivity's layout to its fields and click handler: bind looks up three required
 * views by id, casts them into mHintRl, mTitle and mContent, then attaches a debouncing listener
 * to the back, submit and ok views that forwards each click to target.click. unbind clears the
 * three view fields so the activity no longer holds those views.
 */
package cn.evrivo.tianfutv.module.questions.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class PublishActivity$$ViewBinder<T extends PublishActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hint_rl, "field 'mHintRl'");
    target.mHintRl = finder.castView(view, R.id.hint_rl, "field 'mHintRl'");
    view = finder.findRequiredView(source, R.id.edit_text_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.edit_text_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.edit_text_content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.edit_text_content, "field 'mContent'");
    // All three buttons share one handler, and target.click tells them apart by view id.
    // findRequiredView fails with the given description if the id is absent from the layout.
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ok, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mHintRl = null;
    target.mTitle = null;
    target.mContent = null;
  }
}
