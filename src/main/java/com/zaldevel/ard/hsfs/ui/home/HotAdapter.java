/*
 * Feeds a sectioned list in which every row is a ShortcutProject wrapping a YewuListEntity. Header
 * rows show the entity's tag title and tag image, and ordinary rows show only its background
 * image. Both bind methods cast the wrapped value back to YewuListEntity, so any other payload
 * type throws ClassCastException.
 */
package com.zaldevel.ard.hsfs.ui.home;

import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.yewu_list.YewuListEntity;
import com.zaldevel.ard.hsfs.utils.StringUtils;

public class HotAdapter extends BaseSectionQuickAdapter{

    public HotAdapter() {
        // The item layout comes first and the section header layout second; no initial data list
        // is given, so rows have to be supplied later.
        super(R.layout.item_fhot, R.layout.item_fhot_tag, null);
    }

    @Override
    public void convertHead(BaseViewHolder helper, SectionEntity item) {
        YewuListEntity entity = (YewuListEntity)((ShortcutProject) item).t;
        helper.setText(R.id.title_tv, StringUtils.nullToEmpty(entity.tag_title));
        ImageView imageView = helper.getView(R.id.img_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), entity.tag_pic).placeholder(R.mipmap.picasso_placeholder_v1h1).into(imageView, null);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        ShortcutProject entity = (ShortcutProject)item;
        // Registers order_pay so that taps on it reach the adapter's child-click listener rather
        // than the row click.
        helper.addOnClickListener(R.id.order_pay);
        YewuListEntity yewuListEntity = (YewuListEntity)entity.t;
        ImageView order_iv = helper.getView(R.id.img_iv);
        PicassoUtils.loadImage(BaseActivity.getAppContext(), yewuListEntity.bg_img).placeholder(R.mipmap.picasso_placeholder_v1h2).into(order_iv, null);
    }
}
