/*
 * Base activity that adds itself to ActivityManager on create and removes itself on destroy. On
 * every resume it passes itself to RootApplication.setContext, so the stored context follows the
 * activity in front.
 */
package cn.evrivo.tianfutv.core.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import cn.evrivo.tianfutv.core.application.RootApplication;

/**
 * 所有Activity的基类：登记到ActivityManager，前台时作为RootApplication的上下文。
 * 布局、绑定和事件总线由子类自己处理。
 */
public class RootActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getActivityManager().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RootApplication.setContext(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bindings are released and the activity is taken off the stack before
		// RootApplication.checkApplicationDestroy is called.
		ButterKnife.unbind(this);
		ActivityManager.getActivityManager().removeActivity(this);
		RootApplication.checkApplicationDestroy();
	}
}
