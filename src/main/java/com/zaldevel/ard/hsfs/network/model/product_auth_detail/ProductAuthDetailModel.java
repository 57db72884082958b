/*
 * Flat serializable record of one product's detail: prices, limits, help text and sub_cash
 * figures. The prices, the discount rate and top_task are doubles, while quantities, limits and
 * the cash values stay Strings.
 */
package com.zaldevel.ard.hsfs.network.model.product_auth_detail;

import java.io.Serializable;

public class ProductAuthDetailModel implements Serializable {

    private static final String TAG = "ProductAuthDetailModel";

    private static final long serialVersionUID = 4852647313288020985L;

    public String    product_id;
    /**
     * A double, so arithmetic on it is binary floating point; 0.1 plus 0.2 gives
     * 0.30000000000000004, which shows when totals are displayed unrounded.
     */
    public double    unit_price;
    public String    unit_type_id;
    public String    unit_type;
    public double    top_unit_price;
    public double    top_discount_rate;
    public String    unit_txt;
    public String    unit_icon;
    public String    unit_price_get;
    public double    top_task;
    public String    time_limit;
    public String    card_quantity;
    public String    min_quantity;
    public String    help_tip;
    public String    help_link;
    public String    help_txt;
    public String    recommended_limit;
    public String    recommended_limit_tip;
    public String    product_title;
    public String    sub_cash;
    public String    sub_cash_format;
    public String    platform_id;
}
