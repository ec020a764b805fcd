/*
 * Connects a VoiceFragment's views to its fields and detaches them again. bind looks up three
 * required views by id, casts each into its field and routes taps on the clear button to the
 * fragment's click method. unbind nulls the same three fields, so the fragment stops holding views
 * after its layout is torn down.
 */
package cn.evrivo.tianfutv.module.download.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class VoiceFragment$$ViewBinder<T extends cn.evrivo.tianfutv.module.download.fragment.VoiceFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_size_info, "field 'tvSizeInfo'");
    target.tvSizeInfo = finder.castView(view, R.id.tv_size_info, "field 'tvSizeInfo'");
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    // The description string names both the field and the click method, so a failed lookup reports
    // everything that depends on this id.
    view = finder.findRequiredView(source, R.id.tv_clear, "field 'tvClear' and method 'click'");
    target.tvClear = finder.castView(view, R.id.tv_clear, "field 'tvClear'");
    // The debouncing listener lets rapid repeated taps collapse into a single call to click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tvSizeInfo = null;
    target.mListView = null;
    target.tvClear = null;
  }
}
