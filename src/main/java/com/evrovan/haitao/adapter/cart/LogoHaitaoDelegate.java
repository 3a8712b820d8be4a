/*
 * Shows a fixed full-width logo row from the cart_logo_haitao layout. It holds no data, and
 * bindHolder does nothing, so all its content comes from the layout.
 */
package com.evrovan.haitao.adapter.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrovan.haitao.R;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;

public class LogoHaitaoDelegate extends AbstractViewType<LogoHaitaoDelegate.LogoHaitaoHolder> {
    public static final String TAG = LogoHaitaoDelegate.class.getSimpleName();

    public LogoHaitaoDelegate() {
    }

    @Override
    public int getSpanSize() {
        // Takes two spans, like the other full-width cart rows, so it fills a whole line of the
        // grid.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_logo_haitao;
    }

    @Override
    public LogoHaitaoHolder createHolder(MultiTypeAdapter adapter, View view) {
        return new LogoHaitaoHolder(view);
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, LogoHaitaoHolder holder, int position) {

    }

    static class LogoHaitaoHolder extends RecyclerView.ViewHolder {
        public LogoHaitaoHolder(View itemView) {
            super(itemView);
        }
    }
}
