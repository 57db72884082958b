/*
 * Serializable plain data holder made of three public string fields and no behavior.
 */
package com.zaldevel.ard.hsfs.ui.web.javascript_java.model;

import java.io.Serializable;

public class AlertEntity implements Serializable {


	private static final long serialVersionUID = 5058498021232625322L;

	public String title;
    public String action;
	public String method;
}
