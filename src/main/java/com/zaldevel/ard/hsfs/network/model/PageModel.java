/*
 * Pagination counters held as plain public longs, inherited by paged response models that add
 * their own payload fields.
 */
package com.zaldevel.ard.hsfs.network.model;

import java.io.Serializable;

public class PageModel implements Serializable {
	private static final String TAG = "PageModel";

	private static final long serialVersionUID = 4852647313288020985L;

	public long totalSize;
	public long totalPage;
	public long page;
	public long pageSize;
	public long limit;

	
}
