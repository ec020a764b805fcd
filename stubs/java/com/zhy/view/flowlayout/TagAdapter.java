// Stand-in for the flowlayout library's TagAdapter, which no registry here serves (see FlowLayout):
// makes the tag views of a TagFlowLayout from a list it keeps by reference.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {

	private final List<T> mData;
	private TagFlowLayout mLayout;

	public TagAdapter(List<T> data) {
		mData = data;
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	public int getCount() {
		return mData.size();
	}

	public T getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Rebuilds the tag views of the layout this adapter is set on, from the list as it is now.
	 */
	public void notifyDataChanged() {
		if (mLayout != null) {
			mLayout.addTags(this);
		}
	}

	void setLayout(TagFlowLayout layout) {
		mLayout = layout;
	}
}
