/*
 * A reply made of only a status code and its message text.
 */
package com.zaldevel.ard.hsfs.network.model;

import java.io.Serializable;

public class SimpleResponse implements Serializable {
    public int code;
    public String code_str;
}
