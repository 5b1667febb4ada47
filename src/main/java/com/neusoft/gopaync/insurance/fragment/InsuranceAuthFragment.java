/*
 * Abstract base that the host activity uses to check input, set person information and set focus
 * on each authorization step.
 */
package com.neusoft.gopaync.insurance.fragment;

import android.content.Context;

import com.neusoft.gopaync.core.ui.activity.v4.SiFragment;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

public abstract class InsuranceAuthFragment extends SiFragment {

    public abstract boolean assertNull();

    public abstract void setPersonInfo(PersonInfoEntity info);

    public abstract void setFocus(Context context);
}
