/*
 * Integer request codes for activity results, one per constant; each name matches its own value,
 * and BaseActivity uses _10002 for the bind screen result.
 */
package com.zaldevel.ard.hsfs.base;

import java.io.Serializable;

public class RequestCode implements Serializable {

    private static final long serialVersionUID = 4057296755710185368L;

    public static final int _10000 = 10000;

    public static final int _10001 = 10001;

    /**
     * 去绑定页
     */
    public static final int _10002 = 10002;

    public static final int _10003 = 10003;

    public static final int _10004 = 10004;

    public static final int _10005 = 10005;

    public static final int _10006 = 10006;

    public static final int _10007 = 10007;

    public static final int _10008 = 10008;
}
