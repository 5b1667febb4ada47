/*
 * Runs the subclass's onCheckPassed once login is confirmed: startCheck hands a callback to
 * LoginManager.run, and that callback's execute calls the hook. The constructor stores the
 * context, the person info and a progress dialog.
 */
package com.neusoft.gopaync.ecard.flow;

import android.content.Context;

import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

public abstract class EcardCheckTask {

    private Context context;
    private PersonInfoEntity personInfo;
    //进度条
    private LoadingDialog2 progressDialog;

    protected abstract void onCheckPassed();

    public EcardCheckTask(Context context,PersonInfoEntity personInfo){
        this.context=context;
        this.personInfo=personInfo;
        this.progressDialog=LoadingDialog2.createProgrssDialog(this.context);
    }

    public void startCheck(){
        LoginManager.run(context, new LoginCallback() {
            @Override
            public void execute() {
                // No check beyond login happens here; the hook fires whenever LoginManager.run
                // calls execute.
                onCheckPassed();
            }
        });
    }
}
