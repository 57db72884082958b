/*
 * Holds a page of bound photo accounts, each with ids, type, open_protocol, header image, user
 * name and an int is_used flag.
 */
package com.zaldevel.ard.hsfs.network.model.user_auth_getbindphoto;

import com.zaldevel.ard.hsfs.network.model.PageModel;

import java.io.Serializable;
import java.util.ArrayList;

public class UserAuthGetbindphotoModel extends PageModel implements Serializable {

	// 打印log用的
	private static final String TAG = "UserAuthGetbindphotoModel";

	public ArrayList<UserAuthGetbindphoto> items;

	public class UserAuthGetbindphoto implements Serializable {
		public String bid;
		public String type;
		public String open_protocol;
		public String header_img;
		public String user_id;
		public String user_name;
		/**
		 * is_used stays 0 until set.
		 */
		public int is_used;
	}
}
