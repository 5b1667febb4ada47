/*
 * Serializable wrapper around a list of MainEntryModel buttons. The list starts null and is stored
 * and returned as the same reference.
 */
package com.neusoft.gopaync.home.data;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName ButtonRequest
 * @Description 按钮请求结构
 */
public class ButtonRequest implements Serializable {

	private static final long serialVersionUID = -9169820794168709218L;

	private List<MainEntryModel> buttons;	// 按钮列表

	public List<MainEntryModel> getButtons() {
		return buttons;
	}

	public void setButtons(List<MainEntryModel> buttons) {
		this.buttons = buttons;
	}

}
