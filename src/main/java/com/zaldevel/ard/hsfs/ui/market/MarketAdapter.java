/*
 * Renders each lottery entry of a list as a card with its cost and participation text, a progress
 * bar of joins against the draw threshold, a status-coloured button and a screen-wide cover image.
 * BaseQuickAdapter calls convert for each bound row, which casts the item and passes it to
 * bindLottery, so the data list must hold only LotteryListModel.LotteryList objects.
 */
package com.zaldevel.ard.hsfs.ui.market;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.lottery_list.LotteryListModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.ScreenUtils;

import java.util.List;

public class MarketAdapter
        extends BaseQuickAdapter {

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Any other item type in the data list fails here with a ClassCastException.
        bindLottery(helper, (LotteryListModel.LotteryList) item);
    }

    public MarketAdapter(List data) {
        super(R.layout.item_market, data);
    }

    protected void bindLottery(BaseViewHolder helper, LotteryListModel.LotteryList lottery) {
        helper.setText(R.id.tag_tv, "参与需要" + lottery.unit_price + "体力")
                .setText(R.id.info_tv, lottery.num_max + "人次参与就开奖，已有" + lottery.num_join + "人次参与");

        ProgressBar pb = helper.getView(R.id.vendor_pb);
        // Max is set before progress so the progress is not clamped against the previous row's
        // max; e.g. num_max 100 and num_join 37 fills 37% of the bar.
        pb.setMax(lottery.num_max);
        pb.setProgress(lottery.num_join);
        Button btn = helper.getView(R.id.ljgm_btn);
        // A status outside 1–5 matches no case and leaves the button with whatever background and
        // text the recycled row last had.
        switch (lottery.status) {
            case 1:
                btn.setBackgroundResource(R.drawable.yuanjiao_shixin_orange);
                btn.setText("参加");
                break;
            case 2:
                btn.setBackgroundResource(R.drawable.yuanjiao_shixin_orange);
                btn.setText("待开奖");
                break;
            case 3:
                btn.setBackgroundResource(R.drawable.yuanjiao_shixin_orange);
                btn.setText("待领奖");
                break;
            case 4:
                btn.setBackgroundResource(R.drawable.yuanjiao_shixin_black);
                btn.setText("已结束");
                break;
            case 5:
                btn.setBackgroundResource(R.drawable.yuanjiao_shixin_black);
                btn.setText("禁用");
                break;
        }

        ImageView iv = helper.getView(R.id.image_iv);
        ViewGroup.LayoutParams lp = iv.getLayoutParams();
        // The image spans the screen width minus 20dp and keeps a 3:1 ratio; e.g. a 1080px screen
        // where 20dp is 60px gives 1020 wide and 1020 / 3 = 340 high.
        lp.width = ScreenUtils.getScreenWidth(BaseActivity.getAppContext()) - ScreenUtils.dp2px(BaseActivity.getAppContext(), 20.0F);
        lp.height = lp.width / 3;
        iv.setLayoutParams(lp);
        // The placeholder shows while the thumb loads and the error image if it fails, scaled to
        // fit inside the sized view.
        PicassoUtils.loadImage(BaseActivity.getAppContext(), lottery.thumb, R.mipmap.picasso_error_v1h1)
                .placeholder(R.mipmap.picasso_placeholder_v1h1).centerInside().into(iv);
    }
}
