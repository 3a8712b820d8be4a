/*
 * Full-width separator row drawn from a static layout; it carries no data, so creating the holder
 * is all it needs.
 */
package com.evrovan.haitao.adapter.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.haitao.R;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;

public class DividerItem extends AbstractViewType<DividerItem.DividerViewHolder> {
    public static final String TAG = DividerItem.class.getSimpleName();

    @Override
    public int getSpanSize() {
        // Takes 2 spans, matching the other cart rows so the divider crosses the whole width.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_divide;
    }

    @Override
    public DividerViewHolder createHolder(MultiTypeAdapter adapter, View itemView) {
        DividerViewHolder divide = new DividerViewHolder(itemView);
        return divide;
    }

    /**
     * Nothing to bind, because the layout alone draws the divider.
     */
    @Override
    public void bindHolder(MultiTypeAdapter adapter, DividerViewHolder holder, int position) {

    }

    static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
