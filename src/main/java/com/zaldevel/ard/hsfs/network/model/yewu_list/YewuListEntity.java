/*
 * Flat record for one business item plus its tag fields. HotAdapter reads tag_title and tag_pic
 * for section headers and bg_img for ordinary cells, after unwrapping the record from a
 * ShortcutProject.
 */
package com.zaldevel.ard.hsfs.network.model.yewu_list;

import java.io.Serializable;

public class YewuListEntity implements Serializable {

    private static final String TAG = "YewuListEntity";
    private static final long serialVersionUID = -4997882592222106750L;

    public String yw_id;
    public String order_title;
    public String open_type;
    public String open_url;
    public String jiaocheng_url;
    public String bg_img;
    public String cid;
    public String tag_title;
    public String tag_pic;
    public String tag_cid;
}
