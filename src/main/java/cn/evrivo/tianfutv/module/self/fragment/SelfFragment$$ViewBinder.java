/*
 * Connects the views in a SelfFragment layout to its fields and sends their clicks to its methods,
 * matching each view by id. bind finds each required view in source through the finder. It casts
 * the view where the field has a narrower type. Where a method is bound, it adds a
 * DebouncingOnClickListener that passes the click to selectTab for the three tab labels, or to
 * click for the avatar and the time_out, setting and vip views. unbind clears the eleven view
 * fields and leaves the listeners in place.
 */
package cn.evrivo.tianfutv.module.self.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class SelfFragment$$ViewBinder<T extends SelfFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each block reassigns it first, so the listener
    // added after a lookup is attached to that view.
    View view;
    view = finder.findRequiredView(source, R.id.blur_image, "field 'mBlurImageView'");
    target.mBlurImageView = finder.castView(view, R.id.blur_image, "field 'mBlurImageView'");
    // This view both fills a field and gets a click listener, so the cast and the listener share
    // one lookup.
    view = finder.findRequiredView(source, R.id.history_tv, "field 'mHistoryTv' and method 'selectTab'");
    target.mHistoryTv = finder.castView(view, R.id.history_tv, "field 'mHistoryTv'");
    // The debouncing listener ignores clicks that follow too closely on one it has just passed on,
    // so a quick double tap triggers selectTab once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTab(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.comment_tv, "field 'mCommentTv' and method 'selectTab'");
    target.mCommentTv = finder.castView(view, R.id.comment_tv, "field 'mCommentTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTab(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.collect_tv, "field 'mCollectTv' and method 'selectTab'");
    target.mCollectTv = finder.castView(view, R.id.collect_tv, "field 'mCollectTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectTab(p0);
      }
    });
    // The underline fields are typed as plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.history_v, "field 'mHistoryV'");
    target.mHistoryV = view;
    view = finder.findRequiredView(source, R.id.comment_v, "field 'mCommentV'");
    target.mCommentV = view;
    view = finder.findRequiredView(source, R.id.collect_v, "field 'mCollectV'");
    target.mCollectV = view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.user_img, "field 'mDraweeView' and method 'click'");
    target.mDraweeView = finder.castView(view, R.id.user_img, "field 'mDraweeView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserNameTv'");
    target.mUserNameTv = finder.castView(view, R.id.user_name, "field 'mUserNameTv'");
    view = finder.findRequiredView(source, R.id.is_vip, "field 'mIsVipIv'");
    target.mIsVipIv = finder.castView(view, R.id.is_vip, "field 'mIsVipIv'");
    // time_out, setting and vip have no field and are looked up only to attach the click handler,
    // but they must still exist in the layout.
    view = finder.findRequiredView(source, R.id.time_out, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.setting, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.vip, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * Nulls each bound field so the fragment stops holding the views; the click listeners set in
   * bind are not removed here.
   */
  @Override
  public void unbind(T target) {
    target.mBlurImageView = null;
    target.mHistoryTv = null;
    target.mCommentTv = null;
    target.mCollectTv = null;
    target.mHistoryV = null;
    target.mCommentV = null;
    target.mCollectV = null;
    target.mViewPager = null;
    target.mDraweeView = null;
    target.mUserNameTv = null;
    target.mIsVipIv = null;
  }
}
