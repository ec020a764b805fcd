// Stand-in for the flowlayout library's TagFlowLayout, which no registry here serves (see
// FlowLayout): a flow layout holding one view per item of its TagAdapter, each reporting its clicks.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private OnTagClickListener mOnTagClickListener;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	public void setAdapter(TagAdapter<?> adapter) {
		adapter.setLayout(this);
		addTags(adapter);
	}

	/**
	 * Replaces the children by a view for each item of the adapter.
	 */
	<T> void addTags(TagAdapter<T> adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View tag = adapter.getView(this, i, adapter.getItem(i));
			tag.setOnClickListener(v -> {
				if (mOnTagClickListener != null) {
					mOnTagClickListener.onTagClick(v, position, this);
				}
			});
			addView(tag);
		}
	}
}
