/*
 * Holds an index screen's lists: ad, top, shortcut_grop and other all use the Index entry type,
 * while notice holds plain strings.
 */
package com.zaldevel.ard.hsfs.network.model.index_index;

import java.io.Serializable;
import java.util.ArrayList;

public class IndexIndexModel implements Serializable {

    private static final long serialVersionUID = -5882721404490541057L;

    // 打印log用的
    private static final String TAG = "IndexIndexModel";

    public ArrayList<Index> ad;
    public ArrayList<String> notice;

    public ArrayList<Index> top;
    public ArrayList<Index> shortcut_grop;
    public ArrayList<Index> other;

    /**
     * Index is a non-static inner class, so each instance refers to its outer model, and that
     * model is serialized along with it.
     */
    public class Index implements Serializable {
        public String desc;
        public String img;
        public String herf;
        public int open_type;
        public String pic;
        public String title;

    }
}
