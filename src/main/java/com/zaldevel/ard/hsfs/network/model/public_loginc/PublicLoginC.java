/*
 * Serializable holder for a single String, P3LK, with a serialVersionUID unlike the other models'.
 */
package com.zaldevel.ard.hsfs.network.model.public_loginc;

import java.io.Serializable;

public class PublicLoginC implements Serializable {

    private static final String TAG = "PublicLoginC";

    private static final long serialVersionUID = 4697854153477216821L;

    public String      P3LK;

}
