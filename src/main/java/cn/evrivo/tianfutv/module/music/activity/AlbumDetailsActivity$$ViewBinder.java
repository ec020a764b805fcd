/*
 * Binds the views of AlbumDetailsActivity from the layout to its fields and wires three clickable
 * views to its selectTab method. bind must run after the content view is set, because each lookup
 * needs the ids to exist in the layout. unbind later clears the field references.
 */
package cn.evrivo.tianfutv.module.music.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class AlbumDetailsActivity$$ViewBinder<T extends AlbumDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error if the id is missing from the layout. The quoted
    // description is used only in that error message.
    view = finder.findRequiredView(source, R.id.top_img, "field 'mTopImg'");
    target.mTopImg = finder.castView(view, R.id.top_img, "field 'mTopImg'");
    view = finder.findRequiredView(source, R.id.list_tv, "field 'mListTv' and method 'selectTab'");
    target.mListTv = finder.castView(view, R.id.list_tv, "field 'mListTv'");
    // ButterKnife's DebouncingOnClickListener drops a click that arrives while a previous one is
    // still being handled. Rapid double taps therefore call selectTab only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectTab(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.comment_tv, "field 'mCommentTv' and method 'selectTab'");
    target.mCommentTv = finder.castView(view, R.id.comment_tv, "field 'mCommentTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectTab(p0);
      }
    });
    // mListV and mCommentV are plain View fields, so no castView is needed here.
    view = finder.findRequiredView(source, R.id.list_v, "field 'mListV'");
    target.mListV = view;
    view = finder.findRequiredView(source, R.id.comment_v, "field 'mCommentV'");
    target.mCommentV = view;
    view = finder.findRequiredView(source, R.id.view_pager_top, "field 'mViewPagerTop'");
    target.mViewPagerTop = finder.castView(view, R.id.view_pager_top, "field 'mViewPagerTop'");
    view = finder.findRequiredView(source, R.id.view_pager_content, "field 'mViewPagerContent'");
    target.mViewPagerContent = finder.castView(view, R.id.view_pager_content, "field 'mViewPagerContent'");
    // The play view is bound only to the click handler. It has no field, and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.play, "method 'selectTab'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectTab(p0);
      }
    });
  }

  /**
   * unbind only nulls the field references. The click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.mTopImg = null;
    target.mListTv = null;
    target.mCommentTv = null;
    target.mListV = null;
    target.mCommentV = null;
    target.mViewPagerTop = null;
    target.mViewPagerContent = null;
  }
}
