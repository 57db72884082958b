/*
 * Base for the homeherf models, holding only a page string that subclasses inherit.
 */
package com.zaldevel.ard.hsfs.network.model.homeherf;

import java.io.Serializable;

/**
 * Model基类
 *
 */

public class HomeHerfModel implements Serializable {
    private static final String TAG = "HomeHerfModel";

    public String page;

}
