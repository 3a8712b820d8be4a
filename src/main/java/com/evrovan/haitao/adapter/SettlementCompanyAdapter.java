/*
 * ListView adapter for the settlement screen, with one row per company showing its alias, goods
 * count and payable total. The expand area and pay button of each row carry that row's CompanyInfo
 * as their tag and use the owning SepSettlementActivity as their click listener. The total is read
 * from a chain of nested response objects and shown with two decimals.
 */
package com.evrovan.haitao.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.haitao.HaiTaoApp;
import com.evrovan.haitao.R;
import com.evrovan.haitao.activity.SepSettlementActivity;
import com.evrovan.haitao.pojo.CompanyInfo;
import com.evrovan.haitao.pojo.DataInfo;
import com.evrovan.haitao.pojo.OrderAmount;
import com.evrovan.haitao.pojo.OrderData;

import java.text.DecimalFormat;
import java.util.List;

public class SettlementCompanyAdapter extends ListDataAdapter<CompanyInfo> {
    public final static String TAG = SettlementCompanyAdapter.class.getSimpleName();
    SepSettlementActivity activity;

    public SettlementCompanyAdapter(SepSettlementActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A holder is built only for a newly inflated view and then read back from the view's tag
        // on reuse.
        CompanyHolder holder = null;
        if (convertView == null) {
            // Inflated with the application context and no parent.
            convertView = View.inflate(HaiTaoApp.getInstance(), R.layout.adapter_sepsettlement, null);
            holder = new CompanyHolder(convertView);
            convertView.setTag(holder);
        }
        holder = (CompanyHolder) convertView.getTag();
        // getData() must be non-null here; getCount reports 0 for a null list, so this is only
        // reached with data.
        CompanyInfo info = getData().get(position);
        List list = info.getGoodIdList();
        // An alias "A" with three goods ids shows "A(共3件商品)"; a null id list throws.
        holder.partnerName.setText(info.getAlias() + "(共" + list.size() + "件商品)");
        // Tags are reset on every bind, because recycled rows would otherwise point to another
        // company.
        holder.downLayout.setTag(info);

        holder.downLayout.setOnClickListener(activity);
        holder.payView.setTag(info);
        holder.payView.setOnClickListener(activity);
        // Stays 0 when any object in the chain is missing, which shows "¥0.00".
        double total = 0;
        DataInfo<OrderData> infoData = info.getPayAmount();
        if (infoData != null) {
            OrderData orderData = infoData.getData();
            if (orderData != null) {
                OrderAmount orderAmount = orderData.getOrder_amount();
                if (orderAmount != null) {
                    // total_fee is a string in hundredths, so "12345" becomes 123.45; a
                    // non-numeric string throws NumberFormatException, and null throws
                    // NullPointerException.
                    total = Double.parseDouble(orderAmount.getTotal_fee()) / 100.0;
                }
            }
        }
        // Always two decimals, so 5 becomes "5.00".
        DecimalFormat fnum = new DecimalFormat("0.00");
        holder.priceView.setText("¥" + fnum.format(total));
        return convertView;
    }

    /**
     * Extends RecyclerView.ViewHolder only to hold the row's views; the ListView stores it in the
     * view tag.
     */
    static class CompanyHolder extends RecyclerView.ViewHolder {
        public TextView partnerName;
        public LinearLayout downLayout;
        public TextView priceView;
        public TextView payView;

        public CompanyHolder(View itemView) {
            super(itemView);
            partnerName = (TextView) itemView.findViewById(R.id.tv_partner);

            downLayout = (LinearLayout) itemView.findViewById(R.id.ll_down);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            payView = (TextView) itemView.findViewById(R.id.tv_pay);
        }
    }
}
