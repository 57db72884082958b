/*
 * Flat product row that combines the fields of ProductListModel.Product with the platform_name,
 * platform_icon and reorder of its group, so one object describes a product without its
 * ProductList.
 */
package com.zaldevel.ard.hsfs.network.model.product_list;

import java.io.Serializable;

public class ProductSectionEntity implements Serializable {

    private static final String TAG = "ProductSectionEntity";

    private static final long serialVersionUID = 4852647313218020985L;

    public String    product_id;
    public String    product_title;
    public String    platform_id;
    public double    sub_cash;
    public double    unit_price;
    public int       is_vendor;
    public String    msg;
    public String    reorder;
    public String    thumb;
    public String    platform_name;
    public String    platform_icon;
}
