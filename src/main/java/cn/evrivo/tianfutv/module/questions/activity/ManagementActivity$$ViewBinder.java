/*
 * Binds ManagementActivity's views: bind looks each id up in the source, assigns the typed fields
 * and attaches click forwarders, and unbind clears the fields afterward. The three tab labels
 * forward to selectTab, back and play_music forward to click, and every listener is a debouncing
 * listener that ignores rapid repeat taps.
 */
package cn.evrivo.tianfutv.module.questions.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class ManagementActivity$$ViewBinder<T extends ManagementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout; the string names the field and
    // method for that error message.
    view = finder.findRequiredView(source, R.id.quiz_tv, "field 'mQuizTv' and method 'selectTab'");
    // castView checks the view against the TextView field type, reusing the descriptor if the cast
    // fails.
    target.mQuizTv = finder.castView(view, R.id.quiz_tv, "field 'mQuizTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectTab(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.reply_tv, "field 'mReplyTv' and method 'selectTab'");
    target.mReplyTv = finder.castView(view, R.id.reply_tv, "field 'mReplyTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectTab(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_tv, "field 'mMeTv' and method 'selectTab'");
    target.mMeTv = finder.castView(view, R.id.me_tv, "field 'mMeTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectTab(p0);
      }
    });
    // Indicator views are plain View fields, so they are assigned without a cast.
    view = finder.findRequiredView(source, R.id.quiz_v, "field 'mQuizV'");
    target.mQuizV = view;
    view = finder.findRequiredView(source, R.id.reply_v, "field 'mReplyV'");
    target.mReplyV = view;
    view = finder.findRequiredView(source, R.id.me_v, "field 'mMeV'");
    target.mMeV = view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    // back and play_music have no field, only a listener, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.back, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.play_music, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * Clears all seven fields set in bind; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mQuizTv = null;
    target.mReplyTv = null;
    target.mMeTv = null;
    target.mQuizV = null;
    target.mReplyV = null;
    target.mMeV = null;
    target.mViewPager = null;
  }
}
