/*
 * Binds FabuProject entries in a sectioned list, using item_fabu_type_item for entries and
 * item_fabu_type for headers. Both kinds must hold a ProductSectionEntity in t. Headers show the
 * platform name and icon. Items show the product title and thumbnail. For vendor products, items
 * also show how far the balance shared by FabuTypeFragment covers the unit price, unless the user
 * is a tourist.
 */
package com.zaldevel.ard.hsfs.ui.task;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.product_list.ProductSectionEntity;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

import java.util.List;

public class FabuTypeAdapter extends BaseSectionQuickAdapter<FabuProject, BaseViewHolder> {

    private Context context;

    public FabuTypeAdapter(Context context, List<FabuProject> data) {
        super(R.layout.item_fabu_type_item, R.layout.item_fabu_type, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, FabuProject item) {
        bindItem(helper, item);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, FabuProject item) {
        bindHeader(helper, item);
    }

    /**
     * Item entries must carry a ProductSectionEntity in t. Tourists never see the progress bar.
     */
    protected void bindItem(BaseViewHolder helper, FabuProject data) {
        ProductSectionEntity entity = (ProductSectionEntity) data.t;
        helper.setText(R.id.name_tv, entity.product_title);
        ImageView imageView = helper.getView(R.id.icon_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), entity.thumb, R.mipmap.head).placeholder(R.mipmap.head).into(imageView);
        ProgressBar vendorPb = helper.getView(R.id.vendor_pb);
        if (FabuTypeFragment.isTourist) {
            vendorPb.setVisibility(View.GONE);
        } else {
            // Only vendor products (is_vendor 1) show the bar; others hide it, so recycled rows
            // never keep a stale bar.
            if (entity.is_vendor == 1) {
                vendorPb.setVisibility(View.VISIBLE);
                double balance = ValueUtils.toDouble(FabuTypeFragment.balance);
                double unitPrice = entity.unit_price;
                // How many times the balance covers the unit price
                double progressInfo = (balance / unitPrice);
                // With a balance of 35 and a unit price of 10, progressInfo is 3.5, so the bar
                // gets 350 and the title gets "(3)". With a balance of 5, the bar gets 50 and no
                // suffix is added.
                vendorPb.setProgress((int) Math.floor(100 * progressInfo));
                if (Math.floor(progressInfo) >= 1) {
                    helper.setText(R.id.name_tv, entity.product_title + "(" + (int) Math.floor(progressInfo) + ")");
                }
            } else {
                vendorPb.setVisibility(View.GONE);
            }
        }
    }

    protected void bindHeader(BaseViewHolder helper, FabuProject data) {
        // Headers also cast t, so header entries need a ProductSectionEntity too.
        ProductSectionEntity entity = (ProductSectionEntity) data.t;
        helper.setText(R.id.name_tv, entity.platform_name);
        ImageView imageView = helper.getView(R.id.icon_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), entity.platform_icon, R.mipmap.head).placeholder(R.mipmap.head).into(imageView);
    }
}
