/*
 * Adapter that renders each notice's HTML content and creation time, and greys both once the
 * notice is marked read.
 */
package com.zaldevel.ard.hsfs.ui.wode;

import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zaldevel.ard.hsfs.R;
import com.zaldevel.ard.hsfs.network.model.notice_sys_list.NoticeSysListModel;
import com.zaldevel.ard.hsfs.utils.StringUtils;

/**
 * 消息的适配器
 */
public class MessageAdapter extends BaseQuickAdapter<NoticeSysListModel.NoticeSysList, BaseViewHolder> {

    public MessageAdapter() {
        super(R.layout.item_message, null);
    }

    /**
     * content is rewritten before Html.fromHtml: for example, "A<point>B\r\nC" becomes "A<font
     * color='red'>●</font>B<br>C", because HTML parsing would otherwise fold the CRLF into a
     * space. Read items use app_zt_glay and unread items use app_zt_black.
     */
    @Override
    public void convert(BaseViewHolder helper, NoticeSysListModel.NoticeSysList item) {
        // 通知里用 <point> 表示一个点, 要把它替换成红色的点
        helper.
                setText(R.id.content_tv, Html.fromHtml(StringUtils.nullToEmpty(item.content.replaceAll("<point>", "<font color='red'>●</font>").replaceAll("\r\n", "<br>")))).
                setTextColor(R.id.content_tv, item.isRead ? AppUtils.getColor(R.color.app_zt_glay) : AppUtils.getColor(R.color.app_zt_black)).
                setText(R.id.time_tv, StringUtils.nullToEmpty(item.create_time)).
                setTextColor(R.id.time_tv, item.isRead ? AppUtils.getColor(R.color.app_zt_glay) : AppUtils.getColor(R.color.app_zt_black));
    }
}
