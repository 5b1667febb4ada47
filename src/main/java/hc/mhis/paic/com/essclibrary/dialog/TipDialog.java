/*
 * Shows a modal dialog whose only control is a close image; the back key and touches outside are
 * blocked, so that image is the only way to close it. Clicking the image calls the CloseListener
 * set through setOnCloseClickListener and then dismisses the dialog.
 */
package hc.mhis.paic.com.essclibrary.dialog;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import hc.mhis.paic.com.essclibrary.ResourceIds;

public class TipDialog extends DialogFragment implements DialogInterface.OnKeyListener, View.OnClickListener{
    private ImageView closeImage;
    private CloseListener closeListener;

    private void bindClick() {
        closeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setOnCloseClickListener(closeListener);
        // Dismissal happens only when a listener is set; with none, tapping the close image leaves
        // the dialog open.
        if(closeListener != null) {
            closeListener.onCloseClick();
            dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCanceledOnTouchOutside(false); // Cannot dismiss on touch outside

        getDialog().setOnKeyListener(this);

        View rootView = inflater.inflate(ResourceIds.LayoutIds.dialog_tip, container);
        closeImage = (ImageView) rootView.findViewById(ResourceIds.ViewIds.iv_x);

        bindClick();

        return rootView;
    }


    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes back-key events so the dialog cannot be cancelled that way.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Disable back press key for dialog

            return true;
        } else{
            return false;
        }
    }

    public void setOnCloseClickListener(CloseListener listener){
        this.closeListener = listener;
    }



    public interface CloseListener{
        void onCloseClick();
    }
}
