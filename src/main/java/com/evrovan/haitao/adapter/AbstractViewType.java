/*
 * Base item type for MultiTypeAdapter, with no-op editing, a stored visibility flag, and a
 * fallback layout id; subclasses create, bind and size holders.
 */
package com.evrovan.haitao.adapter;

import android.support.v7.widget.RecyclerView;

public abstract class AbstractViewType<T extends RecyclerView.ViewHolder>
		implements ItemType<T> {
    public boolean visible = false;

	@Override
	public void setEditable(boolean editable) {

	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void setVisible(boolean  visible) {
		this.visible = visible;
	}
	public boolean isVisible() {
		return visible;
	}

    @Override
    public int getLayoutId() {
        return 2;
    }
}
