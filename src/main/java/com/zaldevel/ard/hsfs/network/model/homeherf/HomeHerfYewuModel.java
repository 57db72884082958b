/*
 * Pairs the inherited page string with a single YewuListModel.Yewu entry held in data.
 */
package com.zaldevel.ard.hsfs.network.model.homeherf;

import com.zaldevel.ard.hsfs.network.model.yewu_list.YewuListModel;

import java.io.Serializable;

public class HomeHerfYewuModel extends HomeHerfModel implements Serializable {

	public YewuListModel.Yewu data;
}
