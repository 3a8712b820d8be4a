/*
 * Header row for one supplier group, showing the country flag, the supplier name, the group's
 * alias and a checkbox that selects the whole group. Selection lives on the MyGroup object, which
 * setEditable and isEditable read and write directly. Each bind first reconciles the group flag
 * with its products' flags and then draws the icon. A tap flips the group and every product in it,
 * then asks the fragment to refresh its summary.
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
import com.evrovan.haitao.pojo.MyGroup;
import com.evrovan.haitao.pojo.Product;
import com.evrovan.haitao.util.CollectionUtils;

import java.util.List;

public class GroupTitleItem extends AbstractViewType<GroupTitleItem.GroupViewHolder> implements View.OnClickListener {
    public static final String TAG = GroupTitleItem.class.getSimpleName();

    MyGroup group;

    CartFragment callback;

    public GroupTitleItem(MyGroup group, CartFragment callback) {
        this.group = group;
        this.callback = callback;
    }

    /**
     * Only the group flag changes while the products keep theirs, so the next bind may overwrite
     * it through syncGroupSelection.
     */
    @Override
    public void setEditable(boolean selected) {
        group.setSelect(selected);
    }

    @Override
    public boolean isEditable() {
        return group.isSelect();
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cart_group_title;
    }

    @Override
    public GroupViewHolder createHolder(MultiTypeAdapter adapter, View itemView) {
        return new GroupViewHolder(itemView);
    }

    @Override
    public void bindHolder(MultiTypeAdapter adapter, GroupViewHolder holder, int position) {
        Glide.with(HaiTaoApp.getInstance())
                .load(group.getCountryUrl())
                .into(holder.flagView);
        holder.supplierNameView.setText(group.getSupplierName());
        // The second label shows the alias taken from the partner's response, not the partner
        // string used for matching.
        holder.partnerView.setText(group.getAlias());

        // Runs before the icon is chosen, so the icon follows the products rather than a stale
        // group flag.
        syncGroupSelection();

        if (group.isSelect()) {
            holder.checkView.setImageResource(R.drawable.selected);
        } else {
            holder.checkView.setImageResource(R.drawable.select);
        }

        // Attached on every bind because holders are reused.
        holder.checkView.setOnClickListener(this);
    }

    /**
     * Clears the flag when any product is unselected and sets it when all are selected. Example: 2
     * of 3 selected clears it. An empty list leaves it unchanged.
     */
    private void syncGroupSelection() {
        List<Product> products = group.getList();
        if (CollectionUtils.isNotEmpty(products)) {
            int selectNum = 0;
            int unSelectNum = 0;
            for (Product product : products) {
                if (product.isSelect()) {
                    selectNum++;
                } else {
                    unSelectNum++;
                }
            }
            if (unSelectNum > 0) {
                group.setSelect(false);
            }
            if (selectNum == products.size()) {
                group.setSelect(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 整组全选切换
        ImageView iv = (ImageView) v;
        // The icon is swapped directly, so the row updates without a rebind; refreshSummary then
        // lets the fragment recount the selection.
        if (group.isSelect()) {
            iv.setImageResource(R.drawable.select);
            group.setSelect(false);
            setAllProductsSelected(false);
        } else {
            iv.setImageResource(R.drawable.selected);
            group.setSelect(true);
            setAllProductsSelected(true);
        }

        callback.refreshSummary();
    }

    private void setAllProductsSelected(boolean selected) {
        List<Product> products = group.getList();
        if (CollectionUtils.isNotEmpty(products)) {
            for (Product product : products) {
                product.setSelect(selected);
            }
        }
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkView;
        public ImageView flagView;
        public TextView supplierNameView;
        public TextView partnerView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            checkView = (ImageView) itemView.findViewById(R.id.iv_check);
            flagView = (ImageView) itemView.findViewById(R.id.iv_flag);
            supplierNameView = (TextView) itemView.findViewById(R.id.tv_supplierName);
            partnerView = (TextView) itemView.findViewById(R.id.tv_partner);
        }
    }
}
