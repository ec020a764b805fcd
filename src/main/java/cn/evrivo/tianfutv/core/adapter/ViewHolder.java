/*
 * Wraps one inflated row view and caches its child views by id, so findViewById runs once per id
 * for each row. The holder is stored as the row view's tag, and get recovers it from a recycled
 * view and updates its position.
 */
package cn.evrivo.tianfutv.core.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用ViewHolder：缓存一行里找过的View，复用时更新位置
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<>();

	private final View mConvertView;

	private final int mLayoutResId;

	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mLayoutResId = layoutId;
		mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is how get finds the holder again. get casts the tag, so any convertView passed
		// to it must carry a ViewHolder tag.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// A recycled row from a different layout is not reused; a new row is inflated instead.
			if (holder.mLayoutResId == layoutId) {
				holder.mPosition = position;
				return holder;
			}
		}
		return new ViewHolder(context, parent, layoutId, position);
	}

	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		// An id missing from the row caches null, and a null entry reads the same as no entry, so
		// it is looked up again on every call.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// at the caller.
		return (V) view;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getLayoutResId() {
		return mLayoutResId;
	}

	public int getPosition() {
		return mPosition;
	}
}
