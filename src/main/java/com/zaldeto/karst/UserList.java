package com.zaldeto.karst;

import com.zaldeto.karst.bean.BaseEntity;
import com.zaldeto.karst.bean.MessageObject;

import java.util.List;

/**
 * Reply of a group's members: data holds the members, createUserId the group's creator.
 */
public class UserList extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private List<MessageObject> data;
	/**
	 * Id of the group's creator, sent alongside the member list.
	 */
	private String createUserId;

	public List<MessageObject> getData() {
		return data;
	}

	public String getCreateUserId() {
		return createUserId;
	}

}
