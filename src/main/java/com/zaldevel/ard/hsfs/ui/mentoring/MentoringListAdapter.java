/*
 * Binds each log record to a row: its description, formatted cash amount and creation time are
 * shown as text, and its type icon is loaded with placeholder and error images.
 */
package com.zaldevel.ard.hsfs.ui.mentoring;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.invite_auth_log.InviteAuthLogModel;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;

import java.util.List;

public class MentoringListAdapter extends BaseQuickAdapter<InviteAuthLogModel.InviteAuthLog,BaseViewHolder> {

	@Override
	protected void convert(BaseViewHolder baseViewHolder, InviteAuthLogModel.InviteAuthLog authLog) {
		convertLog(baseViewHolder,authLog);
	}

	public MentoringListAdapter(List<InviteAuthLogModel.InviteAuthLog> data) {
		// Each row uses item_mentoringlist; passing a null list starts the adapter empty.
		super(R.layout.item_mentoringlist, data);
	}

	protected void convertLog(BaseViewHolder holder, InviteAuthLogModel.InviteAuthLog modelObject) {
		holder.setText(R.id.desc_tv, modelObject.desc)
				.setText(R.id.cash_num_format, modelObject.cash_num_format)
				.setText(R.id.create_time_tv, modelObject.create_time);


		ImageView iconIv = holder.getView(R.id.icon_iv);

		// The icon shows a placeholder while loading and an error image if the load fails.
		PicassoUtils.loadImage(BaseActivity.getAppContext(), modelObject.type_icon, R.mipmap.picasso_error_v1h1).placeholder(R.mipmap.picasso_placeholder_v1h1).centerInside().into(iconIv);

	}

}
