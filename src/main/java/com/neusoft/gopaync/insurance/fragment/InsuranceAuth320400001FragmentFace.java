/*
 * Runs the face-verification step of insurance authorization and hands its result to the host
 * InsuranceAuthInfoActivity. Tapping the face button starts a chain: checkAuthStatus asks the
 * server about the ID number, processEcardAuth runs the face check, and checkSitypeStatus asks
 * whether a password step applies. That last answer either opens the password screen (request code
 * 10) or passes the person and face data straight to the host. The faceData field carries the face
 * result from the face task's callback to whichever host call finishes the flow. The host activity
 * must be InsuranceAuthInfoActivity, because the code casts to it.
 */
package com.neusoft.gopaync.insurance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.ecard.face.FaceAuthTask;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceCardListActivity;
import com.neusoft.gopaync.insurance.InsurancePwdResetActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.SiCardInfo;

import java.io.Serializable;
import java.util.List;

import retrofit.client.Header;

public class InsuranceAuth320400001FragmentFace extends InsuranceAuthFragment {
    /**
     * Kept across onCreateView calls so the layout is inflated and wired only once per fragment
     * instance.
     */
    private View rootView = null;

    private RelativeLayout cardLayout;
    private LinearLayout tipLayout;
    private RelativeLayout faceLayout;

    private TextView cardText;
    private ImageView cardImage;
    private Button faceButton;

    private PersonInfoEntity personInfo;
    /**
     * Set in the face task's onVerified callback and read later by authByFaceOwn or, after the
     * password screen returns, by authByFace.
     */
    private String faceData;
    private boolean isReadOnly;
    /**
     * Filled only from a request-code-12 result of the card list screen.
     */
    private SiCardInfo selectedCard;
    private List<SiCardInfo> cardList;

    /**
     * One loading dialog shared by both network calls; every show and hide checks isShow first, so
     * overlapping calls do not show or hide it twice.
     */
    private LoadingDialog2 progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views, data and listeners are set up only on the first call; later calls reuse the
        // cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_insurance_auth_face, container, false);
            initViews();
            initData();
            initListeners();
        }

        // A reused view can still be attached to the previous container, and adding a view that
        // already has a parent throws, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        cardLayout = (RelativeLayout) rootView.findViewById(R.id.layoutCard);
        cardText = (TextView) rootView.findViewById(R.id.textViewCard);
        cardImage = (ImageView) rootView.findViewById(R.id.imageViewCard);
        faceButton = (Button) rootView.findViewById(R.id.buttonFace);

        tipLayout = (LinearLayout) rootView.findViewById(R.id.layoutTip);
        faceLayout = (RelativeLayout) rootView.findViewById(R.id.layoutFace);

        ((InsuranceAuthInfoActivity) getActivity()).hideSaveButton();

        // Created after the views are bound; the hideSaveButton call above needs the host to be
        // InsuranceAuthInfoActivity or the cast throws.
        progressDialog = LoadingDialog2.createProgrssDialog(getActivity());
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Arguments are required: a null bundle fails here, and personInfo supplies the name and
        // ID number to every request and to the face task.
        personInfo = (PersonInfoEntity) bundle.getSerializable("personInfoEntity");
        isReadOnly = bundle.getBoolean("isReadOnly", false);

        // In read-only mode the tip and face areas are hidden, so the face button cannot start
        // verification.
        if (isReadOnly) {
            tipLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
            faceLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        if (rootView != null) {
            cardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), InsuranceCardListActivity.class);
                    // The card list screen returns its choice under request code 12, handled in
                    // onActivityResult.
                    intent.putExtra("request_param_card", (Serializable) cardList);
                    startActivityForResult(intent, 12);
                }
            });
            // Entry point of the whole verification chain.
            faceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 检查是否已经授权过
                    checkAuthStatus();
                }
            });

            // The card row starts hidden and non-clickable, so its listener only fires if other
            // code shows and enables it.
            cardLayout.setVisibility(View.GONE);
            cardLayout.setClickable(false);
        }
    }

    @Override
    public <T> void setData(T data) {

    }

    @Override
    public boolean assertNull() {
        // Always reports true; this screen has no input fields for the caller to check.
        return true;
    }

    @Override
    public void setPersonInfo(PersonInfoEntity info) {
        if (rootView != null) {
            // Acts only after the view exists; it copies the stored entity's own ID number into
            // its SiNo field, and the passed info is not read.
            personInfo.setSiNo(personInfo.getIdCardNo());
        }
    }

    @Override
    public void setFocus(Context context) {

    }

    /**
     * Each call builds a fresh API client with a cookie store; if creation yields null, the method
     * returns before the loader is shown.
     */
    private void checkAuthStatus() {
        CookieStore cookieStore = new CookieStore(getActivity());
        InsuranceApi api = new ServiceBuilder<InsuranceApi>(getActivity(), HttpUrlStore.loadBaseHttpUrl(getActivity()),
                InsuranceApi.class).setCookie(cookieStore).create();

        if (api == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        api.getAuthStatus(personInfo.getIdCardNo(), new ApiCallback<PersonInfoEntity>(getActivity(),
                new TypeReference<PersonInfoEntity>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity response) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                // A null response continues to face verification; any non-null response shows a
                // non-cancelable alert and stops the flow.
                if (response == null) {
                    processEcardAuth();
                } else {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.prompt_alert)
                            .content(getActivity().getString(R.string.insurance_auth_only_one))
                            .positiveText(R.string.action_confirm)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable error) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                // Errors are toasted only for codes -9 through 9 with a non-empty message; every
                // failure is logged either way.
                if (errorCode > -10 && errorCode < 10
                        && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceAuthInfoActivity.class.getSimpleName(), errorMsg);
            }
        });
    }

    private void processEcardAuth() {
        // The face task receives the name and ID number; success stores the face data and moves on
        // to the password check, while errors only toast, since no loader is showing here.
        FaceAuthTask task = new FaceAuthTask(getActivity(), personInfo.getName(), personInfo.getIdCardNo()) {
            @Override
            protected void onVerified(String faceData) {
                InsuranceAuth320400001FragmentFace.this.faceData = faceData;
                checkSitypeStatus();
            }

            @Override
            protected void onError(int errCode, String errMsg) {
                if (errCode > -10 && errCode < 10
                        && StringUtils2.isNotEmpty(errMsg)) {
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
                }
            }
        };
        task.process();
    }

    /**
     * Maps person_type codes "1", "2" and "3" to display labels; any other code, including null,
     * gets the fallback label because "1".equals(null) is false.
     */
    private String getPersonTypeName(String code) {

        if ("1".equals(code)) {
            return "企业职工";

        } else if ("2".equals(code)) {
            return "机关事业单位职工";

        } else if ("3".equals(code)) {
            return "居民人员";
        } else {
            return "其他";
        }

    }

    private void checkSitypeStatus() {
        CookieStore cookieStore = new CookieStore(getActivity());
        InsuranceApi api = new ServiceBuilder<InsuranceApi>(getActivity(), HttpUrlStore.loadBaseHttpUrl(getActivity()),
                InsuranceApi.class).setCookie(cookieStore).create();

        if (api == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        // Sends the name and ID number; the Boolean result decides whether a password step is
        // needed.
        api.getSitypeStatus(personInfo.getName(), personInfo.getIdCardNo(), new ApiCallback<Boolean>(getActivity(),
                new TypeReference<Boolean>() {
                }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean isSetPwd) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                // A null result ends the flow after the loader is hidden; true opens the password
                // screen under request code 10, and false calls authByFaceOwn with the face data
                // and no password.
                if (isSetPwd != null) {
                    if (isSetPwd) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), InsurancePwdResetActivity.class);

                        startActivityForResult(intent, 10);
                    } else {
                        ((InsuranceAuthInfoActivity) getActivity()).authByFaceOwn(personInfo, faceData);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable error) {
                if (errorCode > -10 && errorCode < 10
                        && StringUtils2.isNotEmpty(errorMsg)) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceAuthInfoActivity.class.getSimpleName(), errorMsg);

                // 取消progress
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Intent data is read only on RESULT_OK; a cancelled screen does nothing, leaving the user
        // on this step.
        if (requestCode == 10) {
            if (resultCode == getActivity().RESULT_OK) {
                // The password screen returns its input in the "pwd" extra, which is sent along
                // with the face data stored earlier.
                String pwd = data.getStringExtra("pwd");
                ((InsuranceAuthInfoActivity) getActivity()).authByFace(personInfo, faceData, pwd);
            }
        }
        else if (requestCode == 12) {
            if (resultCode == getActivity().RESULT_OK) {
                selectedCard = (SiCardInfo) data.getSerializableExtra("card");
                // The label is the person-type name followed directly by the card number; for
                // example, person_type "3" with card number 123 shows the third label immediately
                // followed by 123.
                cardText.setText(getPersonTypeName(selectedCard.getPerson_type()) + selectedCard.getSicardNo());
            }
        }

    }
}
