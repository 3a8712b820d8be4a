/*
 * Static full-width row that buildItems adds when there is no cart list or no product has status
 * "1"; it holds no data.
 */
package com.evrovan.haitao.adapter.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.haitao.R;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;

public class EmptyCartItem extends AbstractViewType<EmptyCartItem.EmptyViewHolder> {
    public static final String TAG = EmptyCartItem.class.getSimpleName();

    @Override
    public int getSpanSize() {
        // Takes 2 spans, like the other cart rows, so the placeholder fills the width.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_empty;
    }

    @Override
    public EmptyViewHolder createHolder(MultiTypeAdapter adapter, View itemView) {
        EmptyViewHolder empty = new EmptyViewHolder(itemView);
        return empty;
    }

    /**
     * Nothing to bind, because the layout alone shows the empty state.
     */
    @Override
    public void bindHolder(MultiTypeAdapter adapter, EmptyViewHolder holder, int position) {

    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
