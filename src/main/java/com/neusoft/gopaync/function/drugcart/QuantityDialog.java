/*
 * Shows a NumberPicker dialog for a cart quantity from 1 to 999, starting at the given count. Each
 * picker change is copied into quantity and shown in the title, and the confirm button passes that
 * value to the registered listener, while cancel just closes the dialog.
 */
package com.neusoft.gopaync.function.drugcart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.neusoft.gopaync.R;

public class QuantityDialog extends AlertDialog implements
		DialogInterface.OnClickListener {

	private NumberPicker picker;
	private int quantity;
	private OnNumSetListener numSetListener;
	private Context context;

	@SuppressLint("InflateParams")
	public QuantityDialog(Context ctx, int num) {
		super(ctx);
		this.context = ctx;

		LayoutInflater inflater = LayoutInflater.from(ctx);
		final View dialogview = inflater.inflate(R.layout.view_dialog_numpicker, null);

		setView(dialogview);

		this.quantity = num;

		picker = (NumberPicker) dialogview.findViewById(R.id.picker);
		picker.setMaxValue(999);
		picker.setMinValue(1);
		picker.setValue(quantity);
		// Blocks focus on the picker's inner text field, so the value changes only by scrolling or
		// the arrows.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int vold, int vnew) {
				quantity = QuantityDialog.this.picker.getValue();
				updateTitle();
			}
		});

		setButton(ctx.getResources().getString(R.string.action_confirm), this);
		setButton2(ctx.getResources().getString(R.string.action_cancel), (DialogInterface.OnClickListener) null);

		updateTitle();
	}

	private void updateTitle() {
		this.setTitle(context.getResources().getString(R.string.fragment_drugcart_quantity) + quantity);
	}

	public interface OnNumSetListener {
        void OnNumSet(AlertDialog d, int quantity);
    }

	public void setNumSetListener(OnNumSetListener l) {
		numSetListener = l;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (numSetListener != null) {
			numSetListener.OnNumSet(this, quantity);
		}
	}

}
