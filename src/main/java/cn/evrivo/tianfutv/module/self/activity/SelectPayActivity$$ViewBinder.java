/*
 * Binds SelectPayActivity's two payment-choice images to its fields. It also routes taps on back,
 * submit and the two payment rows to the activity's click method, which branches on the view id.
 * unbind nulls only the two image fields, since those are the only views stored on the target.
 */
package cn.evrivo.tianfutv.module.self.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.evrivo.tianfutv.R;

public class SelectPayActivity$$ViewBinder<T extends SelectPayActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weixin_iv, "field 'mWeixinIv'");
    target.mWeixinIv = finder.castView(view, R.id.weixin_iv, "field 'mWeixinIv'");
    view = finder.findRequiredView(source, R.id.zhifubao_iv, "field 'mZhifubaoIv'");
    target.mZhifubaoIv = finder.castView(view, R.id.zhifubao_iv, "field 'mZhifubaoIv'");
    // These four views get listeners but no fields, so unbind clears nothing for them; each id
    // must still be present, or findRequiredView fails with the given description.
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
    view = finder.findRequiredView(source, R.id.weixin, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.zhifubao, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mWeixinIv = null;
    target.mZhifubaoIv = null;
  }
}
