/*
 * Shows an order's cost breakdown from the serialized CompanyInfo passed in the intent and, when
 * the user taps pay, opens the order's submit page in WebActivity. onCreate reads the extra before
 * building the views because initViews immediately reads companyInfo to bind the amounts. Every
 * amount arrives as a string in cents and is shown in yuan with two decimals. Paying builds the
 * submit URL from the goods list, starts the web page, finishes this screen and then posts
 * "tag_submit_order" on the shared bus.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.haitao.R;
import com.evrovan.haitao.common.BusHolder;
import com.evrovan.haitao.pojo.CompanyInfo;
import com.evrovan.haitao.pojo.DataInfo;
import com.evrovan.haitao.pojo.GoodId;
import com.evrovan.haitao.pojo.OrderAmount;
import com.evrovan.haitao.pojo.OrderData;
import com.evrovan.haitao.util.CollectionUtils;

import java.text.DecimalFormat;
import java.util.List;

public class SettlementActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = SettlementActivity.class.getSimpleName();
    private LinearLayout contentLayout;
    private ImageView closeView;
    private TextView productPriceView;
    private TextView officeSendView;
    private TextView interSendView;
    private TextView taxView;
    private TextView couponView;
    private TextView priceView;
    private TextView payView;

    CompanyInfo companyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("CompanyInfo")) {
            companyInfo = (CompanyInfo) intent.getSerializableExtra("CompanyInfo");
        }
        // Must run after companyInfo is assigned above, since initViews dereferences it right
        // away.
        initViews();
    }

    private void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        closeView = (ImageView) findViewById(R.id.iv_close);
        productPriceView = (TextView) findViewById(R.id.tv_product_price);
        officeSendView = (TextView) findViewById(R.id.tv_office_send);
        interSendView = (TextView) findViewById(R.id.tv_inter_send);
        taxView = (TextView) findViewById(R.id.tv_tax);
        couponView = (TextView) findViewById(R.id.tv_coupon);
        priceView = (TextView) findViewById(R.id.tv_price);
        payView = (TextView) findViewById(R.id.tv_pay);

        closeView.setOnClickListener(this);
        payView.setOnClickListener(this);

        // Amounts are bound only when the whole chain down to OrderAmount is present; otherwise
        // the price views keep whatever text the layout gives them.
        DataInfo<OrderData> amountInfo = companyInfo.getPayAmount();
        if (amountInfo != null) {
            OrderData orderData = amountInfo.getData();
            if (orderData != null) {
                OrderAmount orderAmount = orderData.getOrder_amount();
                if (orderAmount != null) {
                    bindAmount(orderAmount);
                }
            }
        }
    }

    private void bindAmount(OrderAmount orderAmount) {
        // Each string is a whole number of cents, so "12345" becomes 123.45. A null or non-numeric
        // field makes parseDouble throw, and nothing here catches it.
        double totalFee = Double.parseDouble(orderAmount.getTotal_fee()) / 100;
        String discountAmount = orderAmount.getDiscount_amount();
        String total_price = orderAmount.getTotal_price();

        double totalCouponPrice = Double.parseDouble(discountAmount) / 100;//优惠券减免
        double totalProductPrice = Double.parseDouble(total_price) / 100;//商品价格
        double localSendPrice = 0;
        String official_postage = orderAmount.getOfficial_postage();//国内运费
        String pay_official_postage = orderAmount.getPay_official_postage();//国内运费是否需要支付
        // Each fee is always added and displayed, even when its pay flag says it is not owed; that
        // flag only changes how the text is drawn further down.
        localSendPrice += Double.parseDouble(official_postage) / 100;
        double interSendPrice = 0;
        String international_postage = orderAmount.getInternational_postage();//国际运费
        String pay_international_postage = orderAmount.getPay_international_postage();//国际运费是否需要支付
        interSendPrice += Double.parseDouble(international_postage) / 100;
        double tax = 0;//税款
        String tax_fee = orderAmount.getTax_fee();
        String pay_tax_fee = orderAmount.getPay_tax_fee();
        tax += Double.parseDouble(tax_fee) / 100;

        // "0.00" always prints two decimals, so 5.0 gives "5.00" and 123.456 gives "123.46".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        productPriceView.setText("¥" + decimalFormat.format(totalProductPrice));
        officeSendView.setText("¥" + decimalFormat.format(localSendPrice));
        interSendView.setText("¥" + decimalFormat.format(interSendPrice));
        taxView.setText("¥" + decimalFormat.format(tax));
        // The coupon is shown as a deduction with a leading minus sign. The total comes straight
        // from total_fee and is never recomputed from the parts shown above it.
        couponView.setText("-¥" + decimalFormat.format(totalCouponPrice));
        priceView.setText("¥" + decimalFormat.format(totalFee));

        // Any flag other than "1", null included, marks the fee as not owed. The amount stays
        // visible but struck through; the strike is added to the paint's flags, so anti-aliasing
        // stays.
        if (!"1".equals(pay_official_postage)) {
            officeSendView.getPaint().setAntiAlias(true);//抗锯齿
            officeSendView.getPaint().setFlags(officeSendView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (!"1".equals(pay_international_postage)) {
            interSendView.getPaint().setAntiAlias(true);//抗锯齿
            interSendView.getPaint().setFlags(interSendView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (!"1".equals(pay_tax_fee)) {
            taxView.getPaint().setAntiAlias(true);//抗锯齿
            taxView.getPaint().setFlags(taxView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_pay:
                submitOrder();
                break;
        }
    }

    /**
     * Does nothing when the goods list is empty, so the screen stays open. Otherwise it builds the
     * submit URL in three steps. First, the query q lists each good as "id-quantity", with the
     * pairs joined by underscores. Second, a source parameter is added for the two known partners.
     * Third, it hands the URL to WebActivity.
     */
    private void submitOrder() {
        List<GoodId> goodIdList = companyInfo.getGoodIdList();
        String url;
        StringBuilder submitUrl = new StringBuilder();
        if (CollectionUtils.isNotEmpty(goodIdList)) {
            submitUrl.append("https://shopping.example/haitao2/h5/release/submit.html?head=1");
            submitUrl.append("&q=");
            // Goods 7 with quantity 2 and goods 9 with quantity 1 append "7-2_9-1_". The delete on
            // the next step removes that trailing underscore, giving "q=7-2_9-1".
            for (GoodId data : goodIdList) {
                submitUrl.append(data.getGoods_id()).append("-")
                        .append(data.getQuantity()).append("_");
            }
            submitUrl.deleteCharAt(submitUrl.length() - 1);

            // Only the two partners named in string resources get a source parameter; any other
            // partner gets none.
            if (companyInfo.getPartner().equals(getString(R.string.partner_dsb))) {
                submitUrl.append("&source=__dsb");
            } else if (companyInfo.getPartner().equals(getString(R.string.partner_blyd))) {
                submitUrl.append("&source=__blyd");
            }

            url = submitUrl.toString();
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            // The activity finishes before the bus event is posted, so listeners react after this
            // screen has been asked to close.
            finish();
            BusHolder.getBus().post("tag_submit_order", "");
        }
    }
}
