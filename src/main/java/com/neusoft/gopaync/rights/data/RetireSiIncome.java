/*
 * Wraps the list of retirement items that the queryRetire callback receives; the list is stored as
 * given and is null until set.
 */
package com.neusoft.gopaync.rights.data;

import java.io.Serializable;
import java.util.List;

public class RetireSiIncome implements Serializable{

	private static final long serialVersionUID = 7259732881364526310L;

	private List<RetireSiIncomeItem> items;

	public List<RetireSiIncomeItem> getItems() {
		return items;
	}

	public void setItems(List<RetireSiIncomeItem> items) {
		this.items = items;
	}
	
}
