/*
 * Serializable holder of an order id together with string fields for a referer, a regExp value and
 * two payment web URLs.
 */
package com.zaldevel.ard.hsfs.network.model.auth_wxh5_order;

import java.io.Serializable;

public class AuthWxh5OrderModel implements Serializable {
    private static final String TAG = "AuthWxh5OrderModel";
    private static final long serialVersionUID = 4697854153477216821L;

    public String order_id;
    public String regExp;
    public String referer;
    public String payWebUrl;
    public String mweb_url; // 支付链接
}
