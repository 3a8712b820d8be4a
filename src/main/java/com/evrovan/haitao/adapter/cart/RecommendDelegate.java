/*
 * Shows one recommended-goods tile in the cart list, using a RecommendGoods object fixed at
 * construction. bindHolder loads the product image and the country flag with Glide, then fills in
 * the supplier name, title and price. Tapping the image opens RedirectActivty with the product URL
 * encoded as a parameter of a redirect page address.
 */
package com.evrovan.haitao.adapter.cart;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.RedirectActivty;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;
import com.evrovan.haitao.fragment.CartFragment;
import com.evrovan.haitao.pojo.RecommendGoods;

import java.net.URLEncoder;
import java.text.DecimalFormat;

public class RecommendDelegate extends AbstractViewType<RecommendDelegate.RecommendHolder> implements View.OnClickListener {
    public static final String TAG = RecommendDelegate.class.getSimpleName();

    RecommendGoods recommend;
    /**
     * Created in the constructor with two fixed decimals, so 19.9 prints as "19.90".
     */
    DecimalFormat priceFormat;
    CartFragment host;

    public RecommendDelegate(RecommendGoods recommend, CartFragment host) {
        this.recommend = recommend;
        this.host = host;
        priceFormat = new DecimalFormat("0.00");
    }

    @Override
    public int getSpanSize() {
        // Takes one span, half of a full-width row, so a tile fills only half a line of the grid.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_recommend;
    }

    @Override
    public RecommendHolder createHolder(MultiTypeAdapter adapter, View view) {
        return new RecommendHolder(view);
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, RecommendHolder holder, int position) {
        Glide.with(HaiTaoApp.getInstance())
                .load(recommend.getFirst_pic()).into(holder.recommendImage);
        Glide.with(HaiTaoApp.getInstance())
                .load(recommend.getCountry_pic()).into(holder.recomFlagView);
        holder.countryText.setText(recommend.getSupplier_name());
        holder.nameText.setText(recommend.getTitle());
        // The price string is treated as hundredths: "1999" becomes 19.99 and shows "19.99", while
        // "5" shows "0.05". parseDouble throws on a null or non-numeric price.
        double price = Double.parseDouble(recommend.getPrice()) / 100.0;
        holder.priceText.setText(priceFormat.format(price));

        // Only the image is clickable, and the delegate handles the tap.
        holder.recommendImage.setOnClickListener(this);
        // Stores this tile's layout id under the tag_second key. Using a keyed tag keeps it
        // separate from the view's plain tag.
        holder.itemLayout.setTag(R.id.tag_second, R.layout.cart_recommend);
    }

    @Override
    public void onClick(View view) {
        String url = recommend.getProduct_url();

        Intent intent = new Intent(host.getActivity(), RedirectActivty.class);
        // URL-encoding as UTF-8 escapes reserved characters, so the product URL survives as a
        // single query value. If encoding throws, url keeps the raw product URL and is passed
        // unwrapped.
        try {
            url = "https://shop.example/haitao2/app/redirect.html?url=" + URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
        }
        intent.putExtra("url", url);
        host.getActivity().startActivity(intent);
    }

    static class RecommendHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView recommendImage;
        public ImageView recomFlagView;
        public TextView countryText;
        public TextView nameText;
        public TextView priceText;

        public RecommendHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);
            recommendImage = (ImageView) itemView.findViewById(R.id.iv_recommend);
            recomFlagView = (ImageView) itemView.findViewById(R.id.iv_recom_flag);
            countryText = (TextView) itemView.findViewById(R.id.tv_country);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }
}
