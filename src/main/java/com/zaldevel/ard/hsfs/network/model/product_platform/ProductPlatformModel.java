/*
 * Carries the list of platforms, each a static nested ProductPlatform with id, name, icon and
 * reorder. ProductListModel.ProductList starts with the same four fields, but it is a separate
 * class that also holds products.
 */
package com.zaldevel.ard.hsfs.network.model.product_platform;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductPlatformModel implements Serializable {

    private static final String TAG = "ProductPlatformModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public ArrayList<ProductPlatform> list;

    public static class ProductPlatform implements Serializable {
        public String    platform_id;
        public String    platform_name;
        public String    platform_icon;
        public String    reorder;
    }


}
