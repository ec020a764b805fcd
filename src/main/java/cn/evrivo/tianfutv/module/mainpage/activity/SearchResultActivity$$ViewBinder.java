/*
 * Attaches the search-result screen's views and handlers to a SearchResultActivity. bind stores
 * the pager, the two tab labels, their two indicator views and the input box in the activity's
 * fields. It sends clicks on both tab labels and on cancel to selectTab, which tells them apart by
 * view id. unbind nulls every stored field.
 */
package cn.evrivo.tianfutv.module.mainpage.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;
import cn.evrivo.tianfutv.core.widget.NoScrollViewPager;

// Generated code from Butter Knife. Do not modify!
public class SearchResultActivity$$ViewBinder<T extends cn.evrivo.tianfutv.module.mainpage.activity.SearchResultActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every id is required, so the layout must contain all eight looked up here. The album_tv and
   * voice_tv views are both stored in a field and given a click listener.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.album_tv, "field 'mAlbumTv' and method 'selectTab'");
    target.mAlbumTv = finder.castView(view, R.id.album_tv, "field 'mAlbumTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.album_v, "field 'mAlbumV'");
    // The indicator views are stored as plain View, so they need no cast.
    target.mAlbumV = view;
    view = finder.findRequiredView(source, R.id.voice_tv, "field 'mVoiceTv' and method 'selectTab'");
    target.mVoiceTv = finder.castView(view, R.id.voice_tv, "field 'mVoiceTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectTab(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.voice_v, "field 'mVoiceV'");
    target.mVoiceV = view;
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.edit_text, "field 'mEditText'");
    // cancel gets only a click handler and no field. It shares selectTab, which calls finish for
    // this id.
    view = finder.findRequiredView(source, R.id.cancel, "method 'selectTab'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.selectTab(p0);
        }
      });
  }

  /**
   * The listeners attached in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.mViewPager = null;
    target.mAlbumTv = null;
    target.mAlbumV = null;
    target.mVoiceTv = null;
    target.mVoiceV = null;
    target.mEditText = null;
  }
}
