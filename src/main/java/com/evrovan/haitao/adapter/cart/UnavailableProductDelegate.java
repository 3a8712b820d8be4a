/*
 * Renders a cart row for a product shown as unavailable, using a Product and host fragment fixed
 * at construction. bindHolder fills only the picture, name and price, the price in the same
 * cart_bi-prefixed two-decimal form as the available product row. onClick mirrors the available
 * row's check toggle: it flips the product's selection and the clicked image, then asks the host
 * to recompute its summary.
 */
package com.evrovan.haitao.adapter.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;
import com.evrovan.haitao.fragment.CartFragment;
import com.evrovan.haitao.pojo.Product;
import com.evrovan.haitao.util.CollectionUtils;

import java.text.DecimalFormat;

public class UnavailableProductDelegate extends AbstractViewType<UnavailableProductDelegate.UnavailableHolder> implements
        View.OnClickListener {
    public static final String TAG = UnavailableProductDelegate.class.getSimpleName();
    Product product;
    CartFragment host;

    /**
     * Always prints two decimals, so 7 shows as "7.00".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    boolean isLast;

    public UnavailableProductDelegate(Product product, CartFragment host, boolean isLast) {
        this.product = product;
        this.host = host;
        this.isLast = isLast;
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_unavailable_product;
    }

    @Override
    public UnavailableHolder createHolder(MultiTypeAdapter adapter, View view) {
        return new UnavailableHolder(view);
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, UnavailableHolder holder, int position) {
        // Unlike the available row, no disk cache strategy is set here, so Glide's default caching
        // applies.
        Glide.with(HaiTaoApp.getInstance())
                .load(product.getPic_url()).into(holder.picView);
        holder.goodsNameText.setText(product.getProduct_name());
        double productPrice = 0.0;
        productPrice = CollectionUtils.toDouble(product.getPrice());
        holder.priceText.setText(HaiTaoApp.getInstance().getString(R.string.cart_bi) + priceFormat.format(productPrice));
    }

    @Override
    public void onClick(View view) {
        // Only the iv_check id is handled, and clicks on any other id fall through the switch with
        // no effect.
        switch (view.getId()) {
            case R.id.iv_check:
                ImageView image = (ImageView) view;
                if (product.isSelect()) {
                    image.setImageResource(R.drawable.select);
                    product.setSelect(false);
                } else {
                    image.setImageResource(R.drawable.selected);
                    product.setSelect(true);
                }
                host.refreshSummary();
                break;
        }
    }

    /**
     * Caches five view lookups from the cart_unavailable_product layout once per holder.
     */
    static class UnavailableHolder extends RecyclerView.ViewHolder {
        public TextView unavailableText;
        public ImageView picView;
        public TextView goodsNameText;
        public TextView sizeText;
        public TextView priceText;

        public UnavailableHolder(View itemView) {
            super(itemView);
            unavailableText = (TextView) itemView.findViewById(R.id.tv_unavailable);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            goodsNameText = (TextView) itemView.findViewById(R.id.tv_good_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            sizeText = (TextView) itemView.findViewById(R.id.tv_size);
        }
    }
}
