/*
 * Generic response envelope pairing a numeric code and its text form with a typed data payload.
 */
package com.zaldevel.ard.hsfs.network.model;

import java.io.Serializable;

public class VipResponse<T> implements Serializable {
    private static final long serialVersionUID = 5213230387175987834L;
    public int code;
    public String code_str;
    public T data;
}
