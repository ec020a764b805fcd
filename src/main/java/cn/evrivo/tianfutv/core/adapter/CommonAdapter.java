/*
 * Lets a list adapter pick a layout and view type for each item through an optional CommonSupport
 * callback; when no callback is given, every override falls back to BaseCommonAdapter.
 * getViewTypeCount and getItemViewType drive the list's view recycling, and getView builds a
 * holder with the chosen layout before handing it to convert.
 */
package cn.evrivo.tianfutv.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseCommonAdapter<T> {

	/**
	 * Android expects each item view type to lie between 0 and getViewTypeCount() minus 1, so the
	 * callback's three answers must agree with each other.
	 */
	public interface CommonSupport<T> {

		int getLayoutId(int position, T item);

		int getViewTypeCount();

		int getItemViewType(int position, T item);
	}

	protected CommonSupport<T> mCommonSupport;

	public CommonAdapter(Context context, List<T> datas, int layoutId,
			CommonSupport<T> commonSupport) {
		super(context, datas, layoutId);
		this.mCommonSupport = commonSupport;
	}

	@Override
	public int getViewTypeCount() {
		return mCommonSupport != null ? mCommonSupport.getViewTypeCount()
				: super.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The data item is passed along so the type can depend on the item as well as its
		// position.
		return mCommonSupport != null ? mCommonSupport.getItemViewType(
				position, mDataSet.get(position)) : super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mCommonSupport == null)
			return super.getView(position, convertView, parent);

		// The layout is looked up again on every call, so the holder's layout follows the
		// callback's current answer for this item.
		int layoutId = mCommonSupport.getLayoutId(position, getItem(position));
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				layoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}
}
