/*
 * Binds each task step into an item_task row: a step label from the row position, title and
 * description in server-given colors, a section chosen by step_type, and a bottom button whose tap
 * goes to the owner's child-click listener. The static userName and headerImage fields are cleared
 * by each constructor call. When set, they override the bound name and avatar in bind_account
 * rows.
 */
package com.zaldevel.ard.hsfs.ui.task;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import com.zaldevel.ard.hsfs.utils.PicassoUtils;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.zaldevel.ard.hsfs.network.model.task_auth_start_task.TaskAuthStartTaskModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;

public class TaskAdapter extends BaseQuickAdapter<TaskAuthStartTaskModel.StepList, BaseViewHolder> {

    public static String userName = "";
    public static String headerImage = "";

    public TaskAdapter() {
        super(R.layout.item_task, null);
        userName = "";
        headerImage = "";
    }

    @Override
    protected void convert(BaseViewHolder helper, TaskAuthStartTaskModel.StepList model) {
        // The label counts from 1, so layout position 0 shows 第1步 and position 2 shows 第3步.
        helper.setText(R.id.part_tv, "第" + (helper.getLayoutPosition() + 1) + "步")
                .setText(R.id.title_tv, StringUtils.nullToEmpty(model.title)).setTextColor(R.id.title_tv, Color.parseColor(model.title_color))
                .setText(R.id.content_tv, StringUtils.nullToEmpty(model.title_descript)).setTextColor(R.id.content_tv, Color.parseColor(model.title_descript_color));
        // setGone removes copy_tv from the layout, while setVisible(false) hides name_tv and
        // header_cv but keeps their space; a step type other than these three keeps whatever a
        // recycled holder showed before.
        switch (model.step_type) {
            case "jump_protocol":
                helper.setGone(R.id.copy_tv, false).setVisible(R.id.name_tv, false).setVisible(R.id.header_cv, false);
                break;
            case "bind_account":
                helper.setVisible(R.id.name_tv, true).setGone(R.id.copy_tv, false).setVisible(R.id.header_cv, true);
                ImageView header_iv = helper.getView(R.id.header_iv);
                // A non-empty headerImage wins; otherwise bind_photo's header image is loaded, and
                // the same rule picks the name on the next line.
                PicassoUtils.loadImage(BaseActivity.getAppContext(), ValueUtils.isEmptyString(headerImage) ? model.bind_photo.header_img : headerImage).into(header_iv, null);
                helper.setText(R.id.name_tv, ValueUtils.isEmptyString(userName) ? StringUtils.nullToEmpty(model.bind_photo.user_name) : userName);
                break;
            case "copy_value":
                helper.setGone(R.id.copy_tv, true).setVisible(R.id.name_tv, false).setVisible(R.id.header_cv, false);
                break;
        }
        // Taps on bind_cv reach whatever child-click listener the owner registers.
        helper.setText(R.id.bind_tv, StringUtils.nullToEmpty(model.bottom_btn_value)).setText(R.id.copy_tv, StringUtils.nullToEmpty(model.copy_value))
                .setTextColor(R.id.bind_tv, Color.parseColor(model.btn_font_color)).addOnClickListener(R.id.bind_cv);
        CardView bind_cv = helper.getView(R.id.bind_cv);
        bind_cv.setCardBackgroundColor(Color.parseColor(model.btn_bg_color));
    }

}
