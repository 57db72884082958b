/*
 * Carries the product catalogue grouped by platform: list holds one ProductList per platform, each
 * with its own products, plus a banner string.
 */
package com.zaldevel.ard.hsfs.network.model.product_list;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductListModel implements Serializable {

    private static final String TAG = "ProductListModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public ArrayList<ProductList> list;

    public String banner;

    /**
     * Both nested classes are inner, not static, so each instance keeps a reference to the
     * enclosing ProductListModel, and serializing one writes that model too.
     */
    public class ProductList implements Serializable {
        public String    platform_id;
        public String    platform_name;
        public String    platform_icon;
        public String    reorder;
        public ArrayList<Product> products;
    }

    public class Product implements Serializable {
        public String    product_id;
        public String    product_title;
        public String    platform_id;
        public double    sub_cash;
        public double    unit_price;
        public int       is_vendor;
        public String    msg;
        public String    thumb;

    }


}
