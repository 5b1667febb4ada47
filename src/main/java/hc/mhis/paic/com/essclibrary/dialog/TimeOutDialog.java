/*
 * Shows a modal dialog with an exit button and a re-detect button, and blocks both the back key
 * and touches outside it. The type argument is read in onCreateView and selects which of two fixed
 * tip texts replaces the layout's text. Listeners must be set through the setters before a button
 * is clicked. Each click calls its listener and then dismisses the dialog; with no listener set,
 * the click does nothing.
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
import android.widget.TextView;

import hc.mhis.paic.com.essclibrary.ResourceIds;

/**
 * The type is kept in the arguments, so the system can recreate the dialog with the no-argument
 * constructor.
 */
public class TimeOutDialog extends DialogFragment implements DialogInterface.OnKeyListener {
    private TextView exitButton, reDetectButton;
    private View rootView;
    private ExitListener exitListener;
    private ReDetectListener reDetectListener;
    /**
     * Read from the arguments in onCreateView; it stays 0 when no arguments were set, so a dialog
     * built with the no-argument constructor shows the type-0 tip.
     */
    private int type;

    public TimeOutDialog() {
    }

    public TimeOutDialog(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * Must run after the buttons are looked up in onCreateView, or the setOnClickListener calls
     * would hit null views.
     */
    private void bindClickListeners() {
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnExitClickListener(exitListener);
                // dismiss() sits inside the null check, so without an exit listener the dialog
                // stays open; because back and outside touches are blocked, a listener is the only
                // way the user can close it.
                if(exitListener != null) {
                    exitListener.onExitClick();
                    dismiss();
                }
            }
        });

        reDetectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOnReDetectClickListener(reDetectListener);
                if(reDetectListener != null) {
                    reDetectListener.onReDetectClick();
                    dismiss();
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().setCanceledOnTouchOutside(false); // Cannot dismiss on touch outside

        getDialog().setOnKeyListener(this);

        rootView = inflater.inflate(ResourceIds.LayoutIds.essc_dialog_time_out, container);
        exitButton = (TextView) rootView.findViewById(ResourceIds.ViewIds.tv_exit);
        reDetectButton = (TextView) rootView.findViewById(ResourceIds.ViewIds.tv_re_start);

        TextView tip = (TextView) rootView.findViewById(ResourceIds.ViewIds.tv_tip);
        // A bundle without a "type" key yields -1, which matches neither branch below and leaves
        // the layout's own tip text.
        if (getArguments() != null) {
            type = getArguments().getInt("type", -1);
        }
        if(type == 1){
            tip.setText("非法攻击");
        }else if(type == 0){
            tip.setText("操作超时");
        }

        bindClickListeners();

        return rootView;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes both the down and up events of the back key, so the dialog
        // cannot be cancelled with it; other keys fall through to default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Disable back press key for dialog

            return true;
        } else{
            return false;
        }
    }

    public void setOnExitClickListener(ExitListener listener){
        this.exitListener = listener;
    }

    public void setOnReDetectClickListener(ReDetectListener listener){
        this.reDetectListener = listener;
    }

    public interface ExitListener{
        void onExitClick();
    }

    public interface ReDetectListener{
        void onReDetectClick();
    }

}
