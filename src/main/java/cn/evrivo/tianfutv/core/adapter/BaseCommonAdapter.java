/*
 * Base list adapter for rows that all use one layout. getView gets a recycled or new ViewHolder
 * for the layout id and hands it, with the row's item, to the subclass's convert. The list is held
 * by reference, so the caller's changes show after notifyDataSetChanged.
 */
package cn.evrivo.tianfutv.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器基类：一种布局，子类在convert中填充每一行。
 * mDataSet是调用者自己的列表，改动后调用notifyDataSetChanged。
 */
public abstract class BaseCommonAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected List<T> mDataSet;

	protected int mLayoutId;

	public BaseCommonAdapter(Context context, List<T> datas, int layoutId) {
		this.mContext = context;
		this.mDataSet = datas;
		this.mLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mDataSet.size();
	}

	@Override
	public T getItem(int position) {
		return mDataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView is reused only if it was inflated from this same layout id.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item);
}
