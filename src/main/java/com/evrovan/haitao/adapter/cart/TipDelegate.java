/*
 * Shows a fixed full-width tip row from the cart_tip layout. It has no fields, its holder keeps no
 * view references, and binding changes nothing.
 */
package com.evrovan.haitao.adapter.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.haitao.R;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;

public class TipDelegate extends AbstractViewType<TipDelegate.TipHolder> {
    public static final String TAG = TipDelegate.class.getSimpleName();

    public TipDelegate() {
    }

    @Override
    public int getSpanSize() {
        // Takes two spans, like the other full-width rows.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_tip;
    }

    @Override
    public TipHolder createHolder(MultiTypeAdapter adapter, View view) {
        return new TipHolder(view);
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, TipHolder holder, int position) {

    }

    static class TipHolder extends RecyclerView.ViewHolder {
        public TipHolder(View itemView) {
            super(itemView);
        }
    }
}
