/*
 * Butter Knife binder for TopRightFragment: bind finds the content and user views and casts them
 * into the fragment's fields, and unbind sets both fields back to null.
 */
package cn.evrivo.tianfutv.module.music.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cn.evrivo.tianfutv.R;

public class TopRightFragment$$ViewBinder<T extends TopRightFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws, citing the quoted field, when this id is missing from source.
    view = finder.findRequiredView(source, R.id.content, "field 'mContentTv'");
    target.mContentTv = finder.castView(view, R.id.content, "field 'mContentTv'");
    view = finder.findRequiredView(source, R.id.user, "field 'mUserTv'");
    target.mUserTv = finder.castView(view, R.id.user, "field 'mUserTv'");
  }

  @Override public void unbind(T target) {
    target.mContentTv = null;
    target.mUserTv = null;
  }
}
