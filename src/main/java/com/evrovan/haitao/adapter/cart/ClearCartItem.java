/*
 * Full-width row placed under the unavailable products; tapping its text view only calls
 * reloadItems on the cart fragment.
 */
package com.evrovan.haitao.adapter.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.haitao.R;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;
import com.evrovan.haitao.fragment.CartFragment;

public class ClearCartItem extends AbstractViewType<ClearCartItem.ClearViewHolder> implements View.OnClickListener {
    public static final String TAG = ClearCartItem.class.getSimpleName();

    CartFragment listener;

    public ClearCartItem(CartFragment listener) {
        this.listener = listener;
    }

    @Override
    public int getSpanSize() {
        // Takes 2 spans in the adapter's grid, as the other cart rows in this package do.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_clear_product;
    }

    @Override
    public ClearViewHolder createHolder(MultiTypeAdapter adapter, View itemView) {
        ClearViewHolder viewHolder = new ClearViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, ClearViewHolder holder, int position) {
        // The listener is attached on every bind because holders are reused across positions.
        holder.clearView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tap does nothing beyond asking the fragment to reload; the row keeps no state of its
        // own.
        listener.reloadItems();
    }

    static class ClearViewHolder extends RecyclerView.ViewHolder {
        public TextView clearView;

        public ClearViewHolder(View itemView) {
            super(itemView);
            clearView = (TextView) itemView.findViewById(R.id.tv_clear);
        }
    }
}
