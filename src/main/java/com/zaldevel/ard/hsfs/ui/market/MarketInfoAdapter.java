/*
 * Binds the joiner entries of a lottery detail into a list, one avatar per row. convert casts each
 * item to LotteryAuthDetailModel.JoinList, so the data must hold only that type, and bindJoinItem
 * loads its header_img with placeholder and error images.
 */
package com.zaldevel.ard.hsfs.ui.market;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.lottery_auth_detail.LotteryAuthDetailModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;

import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class MarketInfoAdapter
		extends BaseQuickAdapter {

	@Override
	protected void convert(BaseViewHolder helper, Object item) {
		bindJoinItem(helper, (LotteryAuthDetailModel.JoinList) item);
	}

	public MarketInfoAdapter(List data) {
		super(R.layout.item_marketinfo, data);
	}

	protected void bindJoinItem(BaseViewHolder helper, LotteryAuthDetailModel.JoinList joinList) {
		ImageView iv = helper.getView(R.id.image_iv);
		// RoundedCornersTransformation(5, 0) rounds the corners with a radius of 5 and no margin;
		// header_img is the only field read, which is all the entries added by joinLottery carry.
		PicassoUtils.loadImage(BaseActivity.getAppContext(), joinList.header_img, R.mipmap.picasso_error_v1h1).placeholder(R.mipmap.picasso_placeholder_v1h1).transform(new RoundedCornersTransformation(5, 0)).centerInside().into(iv);
	}
}
