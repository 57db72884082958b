/*
 * Binds each lottery item into an item_market row: a price tag, join-count text, a progress bar of
 * joins against the cap, a status button and a banner image sized to the screen width. convert
 * only forwards to convertItem, which does all of the binding.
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

public class MarketMineAdapter extends BaseQuickAdapter<LotteryListModel.LotteryList, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, LotteryListModel.LotteryList item) {
        convertItem(helper, item);
    }

    public MarketMineAdapter(List<LotteryListModel.LotteryList> data) {
        super(R.layout.item_market, data);
    }

    protected void convertItem(BaseViewHolder helper, LotteryListModel.LotteryList item) {
        helper.setText(R.id.tag_tv, "参与需要" + item.unit_price + "体力")
                .setText(R.id.info_tv, item.num_max + "人次参与就开奖，已有" +
                        item.num_join + "人次参与");
        ProgressBar progressBar = helper.getView(R.id.vendor_pb);
        progressBar.setMax(item.num_max);
        // The bar is scaled by num_max, so num_max 100 with num_join 37 fills it 37 percent.
        progressBar.setProgress(item.num_join);
        //状态转换
        Button button = helper.getView(R.id.ljgm_btn);
        // A status outside 1 to 5 sets neither text nor background, so a recycled row keeps
        // whatever its previous item left there.
        switch (item.status) {
        case 1:
            button.setBackgroundResource(R.drawable.yuanjiao_shixin_orange);
            button.setText("参加");
            break;
        case 2:
            button.setBackgroundResource(R.drawable.yuanjiao_shixin_orange);
            button.setText("待开奖");
            break;
        case 3:
            button.setBackgroundResource(R.drawable.yuanjiao_shixin_orange);
            button.setText("待领奖");
            break;
        case 4:
            button.setBackgroundResource(R.drawable.yuanjiao_shixin_black);
            button.setText("已结束");
            break;
        case 5:
            button.setBackgroundResource(R.drawable.yuanjiao_shixin_black);
            button.setText("禁用");
            break;
        }
        //设置控件的大小
        ImageView imageView = helper.getView(R.id.image_iv);
        android.view.ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Screen width minus a 20dp margin; for example a 1080px screen at density 3 gives 1080 -
        // 60 = 1020px.
        params.width = ScreenUtils.getScreenWidth(BaseActivity.getAppContext()) - ScreenUtils.dp2px(BaseActivity.getAppContext(), 20.0F);
        // A 3:1 banner, so 1020px wide gives 340px high.
        params.height = params.width / 3;
        imageView.setLayoutParams(params);
        // Shows the placeholder while loading and the error image if the thumb fails, scaled down
        // inside the fixed frame.
        PicassoUtils.loadImage(BaseActivity.getAppContext(), item.thumb, R.mipmap.picasso_error_v1h1)
                .placeholder(R.mipmap.picasso_placeholder_v1h1)
                .centerInside()
                .into(imageView);
    }
}
