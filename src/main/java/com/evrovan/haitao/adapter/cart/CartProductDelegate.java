/*
 * Renders one cart product row and handles taps on it: a selection check image, opening the
 * product's detail page, and quantity changes through plus and minus buttons or a number dialog.
 * All row data lives in the Product given to the constructor, and clicks write back into it. The
 * check toggle changes Product.select and then calls host.refreshSummary(). Quantity changes write
 * Product.quantity and the visible number directly. The delegate itself is the click listener for
 * every tappable view in the row. bindHolder must run before any click, because it registers the
 * listeners and stores the holder as a tag on the views.
 */
package com.evrovan.haitao.adapter.cart;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.WebActivity;
import com.evrovan.haitao.adapter.AbstractViewType;
import com.evrovan.haitao.adapter.MultiTypeAdapter;
import com.evrovan.haitao.fragment.CartFragment;
import com.evrovan.haitao.pojo.Product;
import com.evrovan.haitao.pojo.Promotion;
import com.evrovan.haitao.pojo.PromotionGroup;
import com.evrovan.haitao.util.CollectionUtils;

import java.text.DecimalFormat;

public class CartProductDelegate extends AbstractViewType<CartProductDelegate.ProductHolder> implements 
        View.OnClickListener {
    public static final String TAG = CartProductDelegate.class.getSimpleName();
    /**
     * The row's data. Every bind and click reads or writes this one object, so each delegate
     * instance belongs to a single product.
     */
    Product product;
    /**
     * Supplies the activity for intents, dialogs and toasts, and receives refreshSummary() after a
     * selection change.
     */
    CartFragment host;
    
    /**
     * Always prints two decimals, so 5 shows as "5.00" and 12.5 as "12.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");
    /**
     * Set only in the constructor, so a row's separator choice cannot change after the delegate is
     * created.
     */
    private boolean isLast = false;

    public CartProductDelegate(Product product, CartFragment host, boolean isLast) {
        this.product = product;
        this.host = host;
        this.isLast = isLast;
    }

    /**
     * The editable flag is stored as the product's selection flag. setEditable(true) therefore
     * also marks the product selected, and isEditable() reports the check state.
     */
    @Override
    public void setEditable(boolean editable) {
        product.setSelect(editable);
    }

    @Override
    public boolean isEditable() {
        return product.isSelect();
    }

    @Override
    public int getSpanSize() {
        // Takes two spans, twice the span of a recommendation tile, which returns 1.
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_product;
    }

    @Override
    public ProductHolder createHolder(MultiTypeAdapter adapter, View view) {
        return new ProductHolder(view);
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, ProductHolder holder, int position) {
        // Read once per bind. A null group or an empty list sends the bind into the delivery-tag
        // branch below.
        PromotionGroup promotionGroup = product.getPromotionGroup();
        // The promotion header is hidden on every bind, and this method never fills the holder's
        // promotion name or content views.
        holder.promotionLayout.setVisibility(View.GONE);

        // The check image is reset on every bind because holders are recycled between rows and may
        // still show another product's state.
        if (product.isSelect()) {
            holder.checkBox.setImageResource(R.drawable.selected);
        } else {
            holder.checkBox.setImageResource(R.drawable.select);
        }
        holder.checkBox.setOnClickListener(this);

        // Loading through the application instance ties the request to the app's lifetime rather
        // than to the fragment. DiskCacheStrategy.SOURCE caches the original downloaded data.
        Glide.with(HaiTaoApp.getInstance())
                .load(product.getPic_url())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.picView);

        holder.goodsNameText.setText(product.getProduct_name());
        double productPrice = 0.0;
        productPrice = CollectionUtils.toDouble(product.getPrice());
        holder.priceText.setText(HaiTaoApp.getInstance().getString(R.string.cart_bi) + priceFormat.format(productPrice));
        // A quantity of 3 shows as "X3".
        holder.numText.setText("X" + product.getQuantity());
        holder.sizeText.setText(product.getSpec_name_desc());

        // Only the first promotion's name is shown, and any further entries are ignored. When a
        // promotion exists, both the tag1 label and the third-party label are hidden.
        if (promotionGroup != null && CollectionUtils.isNotEmpty(promotionGroup.getList())) {
            Promotion promotion = promotionGroup.getList().get(0);

            holder.tag2Text.setVisibility(View.VISIBLE);
            holder.tag2Text.setText(promotion.getName());
            holder.thirdProText.setVisibility(View.GONE);
            holder.tag1Text.setVisibility(View.GONE);
        } 
        else {
            // A sell side of "2" shows the third-party label. Any other value, including null,
            // shows tag1 with the fixed label. Calling "2".equals() keeps a null sell side from
            // throwing.
            if ("2".equals(product.getSell_side())) {
                holder.tag1Text.setVisibility(View.GONE);
                holder.thirdProText.setVisibility(View.VISIBLE);
            } else {
                holder.tag1Text.setVisibility(View.VISIBLE);
                holder.thirdProText.setVisibility(View.GONE);
                holder.tag1Text.setText("官网发货");
            }
            holder.tag2Text.setText(HaiTaoApp.getInstance().getString(R.string.time_free));
        }// promotionGroup

        // isLast only picks which separator is visible.
        if (isLast) {
            holder.sepView1.setVisibility(View.GONE);
            holder.sepView2.setVisibility(View.VISIBLE);
        } else {
            holder.sepView1.setVisibility(View.VISIBLE);
            holder.sepView2.setVisibility(View.GONE);
        }
        // The edit-mode copies of the spec and quantity are refreshed on every bind, so switching
        // modes shows current values.
        holder.editSizeText.setText(product.getSpec_name_desc());
        holder.productNumText.setText("" + product.getQuantity());
        holder.itemLayout.setOnClickListener(this);
        holder.addButton.setOnClickListener(this);
        holder.minButton.setOnClickListener(this);
        holder.productNumText.setOnClickListener(this);
        // The holder is stored as a tag so that onClick can reach this row's quantity text from
        // whichever view was clicked.
        holder.addButton.setTag(holder);
        holder.minButton.setTag(holder);
        holder.productNumText.setTag(holder);

        // The normal and edit layouts follow the base class's isVisible(), not isLast.
        if (isVisible()) {
            holder.normalLayout.setVisibility(View.GONE);
            holder.editLayout.setVisibility(View.VISIBLE);
        } else {
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.editLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves every tappable view in the row, and the view id picks the action.
        switch (view.getId()) {
            // The image and the flag are flipped together, then the host recomputes its summary
            // from the updated selection.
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
            case R.id.rl_item:
                // The detail page opens only when the row is not in the isVisible() state;
                // otherwise tapping the row does nothing. The product id and source are appended
                // as query parameters.
                if (!isVisible()) {
                    Intent intent = new Intent(host.getActivity(), WebActivity.class);
                    intent.putExtra("url",
                            "http://shop.example/haitao2/h5/release/detail.html?p_r=partner&p_k=wap_cart&id="
                                    + product.getProduct_id() + "&source=" + product.getSource());
                    host.getActivity().startActivity(intent);
                }
                break;
            // Decrementing stops at 1. A quantity of 1 stays 1, and a quantity of 4 becomes 3 in
            // both the text and the product.
            case R.id.iv_min:
                ProductHolder minHolder = (ProductHolder) view.getTag();
                int minNum = product.getQuantity();
                if (minNum > 1) {
                    minNum = minNum - 1;
                    minHolder.productNumText.setText("" + minNum);
                    product.setQuantity(minNum);
                }
                break;
            case R.id.tv_product_num:
                ProductHolder productHolder = (ProductHolder) view.getTag();
                showEditDialog(productHolder);
                break;
            // Incrementing is capped at 10. At 10, the next value is 11, so a toast appears and
            // the quantity stays 10. At 9, the quantity becomes 10.
            case R.id.iv_add:
                ProductHolder addProductHolder = (ProductHolder) view.getTag();
                int num = product.getQuantity();
                num = num + 1;
                if (num > 10) {
                    Toast.makeText(host.getActivity(), R.string.cart_product_num_max, Toast.LENGTH_SHORT).show();
                } else {
                    addProductHolder.productNumText.setText("" + num);
                    product.setQuantity(num);
                }
                break;
        }
    }

    /**
     * Builds a dialog whose edit field starts with the current quantity. Its OK button validates
     * and writes the quantity back to both the holder and the product.
     */
    private void showEditDialog(final ProductHolder holder) {
        View editView = View.inflate(host.getActivity(), R.layout.dialog_edit_num, null);
        final EditText text = (EditText) editView.findViewById(R.id.et_num);
        Button cancelBtn = (Button) editView.findViewById(R.id.btn_cancel);
        Button okBtn = (Button) editView.findViewById(R.id.btn_ok);
        text.setText("" + product.getQuantity());
        AlertDialog.Builder checkDialog = new AlertDialog.Builder(host.getActivity());
        checkDialog.setView(editView);
        // The dialog is declared final so that both button listeners can close it.
        final AlertDialog dialog = checkDialog.create();
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty or non-numeric text makes parseInt throw, so num stays 0. Zero and
                // negative values then return early, leaving the dialog open and the quantity
                // unchanged.
                String numStr = text.getText().toString();
                int num = 0;
                try {
                    num = Integer.parseInt(numStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (num < 1) {
                    return;
                }

                // Values above 10 are clamped, so typing "25" shows a toast and sets both the text
                // and the quantity to 10. Values from 1 to 10 are written as typed, so "05"
                // displays "05" while the quantity becomes 5.
                if (num > 10) {
                    Toast.makeText(host.getActivity(), R.string.cart_product_num_max, Toast.LENGTH_SHORT).show();
                    numStr = "10";
                    num = 10;
                }
                holder.productNumText.setText(numStr);
                product.setQuantity(num);
                dialog.cancel();
            }

        });
        dialog.show();
    }

    /**
     * Caches the row's view lookups once per holder. An id missing from the inflated layout leaves
     * the matching field null, because findViewById returns null.
     */
    static class ProductHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView checkBox;
        public RelativeLayout promotionLayout;
        public TextView promotionName;
        public TextView promotionContent;
        public ImageView arrowView;
        public ImageView picView;
        public RelativeLayout normalLayout;
        public TextView goodsNameText;
        public TextView sizeText;
        public TextView tag1Text;
        public TextView tag2Text;
        public TextView priceText;
        public TextView numText;
        public TextView productNumText;
        public RelativeLayout editLayout;
        public ImageView addButton;
        public ImageView minButton;
        public TextView editSizeText;
        public View sepView1;
        public TextView thirdProText;
        public View sepView2;

        public ProductHolder(View itemView) {
            super(itemView);
            promotionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_promotion);
            promotionName = (TextView) itemView.findViewById(R.id.tv_promotion_name);
            promotionContent = (TextView) itemView.findViewById(R.id.tv_promotion_content);
            arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
            checkBox = (ImageView) itemView.findViewById(R.id.iv_check);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            normalLayout = (RelativeLayout) itemView.findViewById(R.id.rl_normal);
            priceText = (TextView) itemView.findViewById(R.id.tv_price);
            goodsNameText = (TextView) itemView.findViewById(R.id.tv_good_name);
            sizeText = (TextView) itemView.findViewById(R.id.tv_size);
            tag1Text = (TextView) itemView.findViewById(R.id.tv_tag1);
            tag2Text = (TextView) itemView.findViewById(R.id.tv_tag2);
            numText = (TextView) itemView.findViewById(R.id.tv_num);
            editLayout = (RelativeLayout) itemView.findViewById(R.id.rl_edit);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            minButton = (ImageView) itemView.findViewById(R.id.iv_min);
            productNumText = (TextView) itemView.findViewById(R.id.tv_product_num);
            addButton = (ImageView) itemView.findViewById(R.id.iv_add);
            editSizeText = (TextView) itemView.findViewById(R.id.tv_edit_size);
            thirdProText = (TextView) itemView.findViewById(R.id.tv_thrid_pro);
            sepView1 = itemView.findViewById(R.id.v_sep_1);
            sepView2 = itemView.findViewById(R.id.v_sep_2);
        }
    }
}
