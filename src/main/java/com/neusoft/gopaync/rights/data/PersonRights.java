/*
 * Wraps the list of rights items that the queryConsume callback receives; the list is stored as
 * given and is null until set.
 */
package com.neusoft.gopaync.rights.data;

import java.io.Serializable;
import java.util.List;

/**
 * 权益实体类
 */
public class PersonRights implements Serializable{

	private static final long serialVersionUID = 4896780276318742557L;
	
	private List<PersonRightsItem> items;

	public List<PersonRightsItem> getItems() {
		return items;
	}

	public void setItems(List<PersonRightsItem> items) {
		this.items = items;
	}
}
