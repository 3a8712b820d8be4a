/*
 * Shows a fixed full-width logo row inflated from the cart_logo_send layout. The delegate keeps no
 * state, and bindHolder leaves the holder's views exactly as they were inflated.
 */
package com.evrovan.haitao.adapter.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.haitao.R;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;

public class LogoSendDelegate extends AbstractViewType<LogoSendDelegate.LogoSendHolder> {
    public static final String TAG = LogoSendDelegate.class.getSimpleName();

    public LogoSendDelegate() {
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_logo_send;
    }

    @Override
    public LogoSendHolder createHolder(MultiTypeAdapter adapter, View view) {
        return new LogoSendHolder(view);
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, LogoSendHolder holder, int position) {

    }

    static class LogoSendHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder from the iv_logo_beishu id. It is null if the layout lacks
         * that id.
         */
        private ImageView logoView;

        public LogoSendHolder(View itemView) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.iv_logo_beishu);
        }
    }
}
