/*
 * Lists the partner orders split out of a ProductPay so that each can be checked out separately.
 * onCreate builds one CompanyInfo for each partner present, labels it with that partner's name
 * string and gives the list to SettlementCompanyAdapter. Views with the ids tv_pay and ll_down
 * carry their CompanyInfo as the tag and are handled in onClick. Paying builds a submit URL from
 * the goods and quantities and opens it in WebActivity. The screen also closes when a
 * "tag_submit_order" bus event arrives, and it unregisters from the bus in onDestroy.
 */
package com.evrovan.haitao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.evrovan.haitao.R;
import com.evrovan.haitao.adapter.SettlementCompanyAdapter;
import com.evrovan.haitao.analytics.AnalyticsTracker;
import com.evrovan.haitao.common.BusHolder;
import com.evrovan.haitao.pojo.CompanyInfo;
import com.evrovan.haitao.pojo.GoodId;
import com.evrovan.haitao.pojo.ProductPay;
import com.evrovan.haitao.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class SepSettlementActivity extends BaseActivity implements View.OnClickListener {
    public static final String     logTag = SepSettlementActivity.class.getSimpleName();
    private LinearLayout           contentLayout;
    private ListView               listView;
    private ImageView              closeButton;
    SettlementCompanyAdapter       adapter;
    ProductPay                     payInfo;
    List<CompanyInfo>               companyInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sep_settlement);
        AnalyticsTracker.getInstance().trackSepSettlementShow();
        // Registering here lets finishActivity receive bus events from the start; onDestroy
        // removes the registration.
        BusHolder.getBus().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            payInfo = (ProductPay) intent.getSerializableExtra("pay_info");
            // The first partner's info, when present, is added before the second's, and a missing
            // partner is skipped, so the list has zero, one or two entries.
            companyInfos = new ArrayList<>();
            CompanyInfo dsbCompanyInfo = payInfo.get__dsb();
            if (dsbCompanyInfo != null) {
                // The partner label set here is the string that the click handling and
                // openSubmitPage later compare against.
                dsbCompanyInfo.setPartner(getString(R.string.partner_dsb));
                companyInfos.add(dsbCompanyInfo);
            }
            CompanyInfo blCompanyInfo = payInfo.get__blyd();
            if (blCompanyInfo != null) {
                blCompanyInfo.setPartner(getString(R.string.partner_blyd));
                companyInfos.add(blCompanyInfo);
            }
        }
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        listView = (ListView) findViewById(R.id.listview);
        closeButton.setOnClickListener(this);
        adapter = new SettlementCompanyAdapter(this);
        adapter.setData(companyInfos);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close: {
                finish();
                break;
            }
            case R.id.tv_pay: {
                CompanyInfo companyInfo = (CompanyInfo) view.getTag();
                String partner = companyInfo.getPartner();
                // Any partner other than the first name string is tracked under the second label.
                if (getString(R.string.partner_dsb).equals(partner)) {
                    AnalyticsTracker.getInstance().trackCartBuy("duoshoubang");
                } else {
                    AnalyticsTracker.getInstance().trackCartBuy("boluo");
                }
                openSubmitPage(companyInfo);
                break;
            }
            case R.id.ll_down: {
                CompanyInfo companyInfo = (CompanyInfo) view.getTag();
                Intent intent = new Intent(SepSettlementActivity.this, SettlementActivity.class);
                intent.putExtra("CompanyInfo", companyInfo);
                startActivity(intent);
                break;
            }

        }
    }

    private void openSubmitPage(CompanyInfo companyInfo) {
        List<GoodId> goodIdList = companyInfo.getGoodIdList();
        StringBuilder sb = new StringBuilder();
        // Nothing happens when the goods list is empty; the screen stays open.
        if (CollectionUtils.isNotEmpty(goodIdList)) {
            sb.append("https://shop.example/store/h5/release/submit.html?head=1");
            sb.append("&q=");
            // Each good appends "id-quantity_", and the trailing "_" is then removed. For example,
            // goods 12 x2 and 34 x1 give q=12-2_34-1.
            for (GoodId goodId : goodIdList) {
                sb.append(goodId.getGoods_id());
                sb.append("-");
                sb.append(goodId.getQuantity());
                sb.append("_");
            }
            sb.deleteCharAt(sb.length() - 1);
            //判断是不多手帮还是博罗
            if (companyInfo.getPartner().equals(getString(R.string.partner_dsb))) {
                sb.append("&source=__dsb");
            } else if (companyInfo.getPartner().equals(getString(R.string.partner_blyd))) {
                sb.append("&source=__blyd");
            }
            // A partner matching neither name string gets no source parameter.
            String url = sb.toString();
            Intent intent = new Intent(SepSettlementActivity.this, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            // This screen closes after the checkout page has been started.
            finish();
        }
    }

    /**
     * Any String posted under tag_submit_order closes the screen on the main thread, and the
     * payload is ignored.
     */
    @Subscribe(tags = {@Tag("tag_submit_order")}, thread = EventThread.MAIN_THREAD)
    public void finishActivity(String s) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }
}
