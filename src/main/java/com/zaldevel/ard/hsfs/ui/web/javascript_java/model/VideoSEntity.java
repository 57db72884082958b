/*
 * Serializable plain data holder of three public string fields with no methods; isVip is kept as
 * text, not as a boolean.
 */
package com.zaldevel.ard.hsfs.ui.web.javascript_java.model;

import java.io.Serializable;

public class VideoSEntity implements Serializable
{

    private static final long serialVersionUID = 6539650670315631595L;
	public String isVip;
	public String iqiyi_s;
	public String iqiyi_vf_js;
}
