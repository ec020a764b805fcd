/*
 * Subclass that only passes the context and XML attributes on to the library layout, so layout
 * files can declare it by this project's class name.
 */
package cn.evrivo.tianfutv.module.mainpage.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/**
 * 项目中使用的下拉刷新、上拉加载布局，方向在布局文件中设置
 */
public class MySwipyRefreshLayout extends SwipyRefreshLayout {

	public MySwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
