/*
 * Wraps the list of in-service insurance items that the queryOnjob callback receives; the list is
 * stored as given and stays null until set.
 */
package com.neusoft.gopaync.rights.data;

import java.io.Serializable;
import java.util.List;

/**
 * 在职参保实体类
 */
public class InServiceSiIncome implements Serializable {
	
	private static final long serialVersionUID = -6142888293436811098L;
	
	private List<InServiceSiIncomeItem> items;

	public List<InServiceSiIncomeItem> getItems() {
		return items;
	}

	public void setItems(List<InServiceSiIncomeItem> items) {
		this.items = items;
	}
}
