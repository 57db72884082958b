/*
 * Groups business items into categories. The top-level list holds YewuList entries, and each entry
 * has a cid, a title, a picture and its own ywlist of Yewu items.
 */
package com.zaldevel.ard.hsfs.network.model.yewu_list;

import java.io.Serializable;
import java.util.ArrayList;

public class YewuListModel implements Serializable {

    private static final String TAG = "YewuListModel";
    private static final long serialVersionUID = -5882721404490541057L;

    /**
     * Has the same item fields as YewuListEntity minus the tag fields. It is non-static, so each
     * Yewu needs an enclosing YewuListModel instance.
     */
    public class Yewu implements Serializable{

        private static final long serialVersionUID = -4997882592222106750L;
        public String yw_id;
        public String order_title;
        public String open_type;
        public String open_url;
        public String jiaocheng_url;
        public String bg_img;
        public String cid;
    }

    public class YewuList implements Serializable{

        private static final long serialVersionUID = -4997882522202106750L;
        public String cid;
        public String title;
        public String pic;
        public ArrayList<Yewu> ywlist;
    }

    public ArrayList<YewuList> list;
}
