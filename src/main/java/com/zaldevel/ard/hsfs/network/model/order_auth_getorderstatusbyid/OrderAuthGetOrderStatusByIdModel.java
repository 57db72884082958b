/*
 * Carries one order's payment status as an int code; an unset field reads 0, which is neither of
 * the codes 1 and 2.
 */
package com.zaldevel.ard.hsfs.network.model.order_auth_getorderstatusbyid;

import java.io.Serializable;

public class OrderAuthGetOrderStatusByIdModel implements Serializable {

    private static final long serialVersionUID = 4697854153477216821L;

    // 打印log用的
    private static final String TAG = "OrderAuthGetOrderStatusByIdModel";

    // 1 ： 待支付 2：已支付
    public int pay_status;
}
