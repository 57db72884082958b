/*
 * Binds each servant row: the name, the reward text and the avatar, plus a take button that is
 * visible only while is_take is "0". Clicks on that button go to the adapter's child click
 * listener, which MentoringActivity handles.
 */
package com.zaldevel.ard.hsfs.ui.mentoring;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.user_auth_servant.UserAuthServantModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import com.zaldevel.ard.hsfs.utils.ValueUtils;

import java.util.List;

public class MentoringAdapter extends BaseQuickAdapter<UserAuthServantModel.UserAuthServant,BaseViewHolder> {

	@Override
	protected void convert(BaseViewHolder baseViewHolder, UserAuthServantModel.UserAuthServant servant) {
		convertServant(baseViewHolder,servant);
	}

	public MentoringAdapter(List<UserAuthServantModel.UserAuthServant> data) {
		// Each row uses item_mentoring; passing a null list starts the adapter empty.
		super(R.layout.item_mentoring, data);
	}

	protected void convertServant(BaseViewHolder holder, UserAuthServantModel.UserAuthServant modelObject) {
		holder.setText(R.id.name_tv, modelObject.name)
				.setText(R.id.tili_tv, modelObject.master_total_cash_format);

		//领取按钮
		if (ValueUtils.equalsNullSafe("0", modelObject.is_take)) {
			holder.getView(R.id.lq_btn).setVisibility(View.VISIBLE);
			// Only visible buttons get a click listener. Because rows are recycled, the else
			// branch has to hide the button again for rows that are already taken.
			holder.addOnClickListener(R.id.lq_btn);
		} else {
			holder.getView(R.id.lq_btn).setVisibility(View.GONE);
		}

		ImageView headerIv = holder.getView(R.id.header_iv);
		// The avatar shows a placeholder while loading and an error image if the load fails.
		PicassoUtils.loadImage(BaseActivity.getAppContext(), modelObject.header_img, R.mipmap.picasso_error_v1h1).placeholder(R.mipmap.picasso_placeholder_v1h1).centerInside().into(headerIv);

	}
}
