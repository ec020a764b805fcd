/*
 * Base fragment that releases its ButterKnife bindings once its view is destroyed, so no field
 * keeps pointing at the old views.
 */
package cn.evrivo.tianfutv.core.fragment;

import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

/**
 * 所有Fragment的基类，视图销毁时解除ButterKnife绑定
 */
public class RootFragment extends Fragment {

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
}
