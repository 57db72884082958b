/*
 * Holds a list of system notice entries, each with an id, content text, a creation time and a read
 * flag.
 */
package com.zaldevel.ard.hsfs.network.model.notice_sys_list;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeSysListModel implements Serializable {

    private static final long serialVersionUID = -5882721404490541057L;

    // 打印log用的
    private static final String TAG = "NoticeSysListModel";

    public ArrayList<NoticeSysList> items;

    public class NoticeSysList implements Serializable {

        private static final long serialVersionUID = -4997882595302106750L;
        public String msg_id ;
        public String content;
        public String create_time ;
        /**
         * A boolean defaults to false, so a newly built entry counts as unread until the flag is
         * set.
         */
        public boolean isRead ; // 用来判断这个条目是否已读
    }
}
