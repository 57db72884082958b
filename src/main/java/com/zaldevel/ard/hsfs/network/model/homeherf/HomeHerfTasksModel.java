/*
 * Pairs the inherited page string with a single IndexListModel.Tasks entry held in data.
 */
package com.zaldevel.ard.hsfs.network.model.homeherf;

import com.zaldevel.ard.hsfs.network.model.index_list.IndexListModel;

import java.io.Serializable;

public class HomeHerfTasksModel extends HomeHerfModel implements Serializable {

	public IndexListModel.Tasks data;
}
