/*
 * Base ListView adapter over a replaceable list: a null list counts as empty, and positions past
 * the end give null from getItem.
 */
package com.evrovan.haitao.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListDataAdapter<T> extends BaseAdapter {
	protected List<T> data;

	public List<T> getData() {
		return data;
	}
	public void setData(List<T> datas) {
		this.data = datas;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (data == null || position >= data.size()) {
			return null;
		}
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids move when items are inserted or removed.
		return position;
	}

}
