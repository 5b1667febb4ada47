/*
 * Shows a two-pane picker: areas of the saved city on the left and, for the selected area, a list
 * of organisations on the right. The chosen organisation is returned to the caller as the activity
 * result. onCreate runs initView, initData and initEvent in that order. initData reads the person
 * type, creates the lists and starts loadAreas. A successful area load selects the first area and
 * chains into loadOrgs. The adapters wrap the same list objects this class mutates, so every
 * change is followed by notifyDataSetChanged. loadAreas is started before initEvent builds the
 * adapters, and its success handler uses areaAdapter.
 */
package com.neusoft.gopaync.designated;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.designated.adapter.AreaListAdapter;
import com.neusoft.gopaync.designated.adapter.OrgListAdapter2;
import com.neusoft.gopaync.designated.api.MzPubApi;
import com.neusoft.gopaync.designated.data.ComMzPubHosEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class DesignatedOrgActivity extends SiActivity {
    /**
     * Each constant's name is sent as the sign-type request parameter in loadOrgs. That parameter
     * is chosen from personType.
     */
    private enum SignType {
        all,
        zgsign,
        jmsign
    }

    private ListView areaListView;
    private ListView orgListView;
    private EditText filterEditText;
    private ImageView filterImageView;
    private ImageView clearImageView;

    private AreaListAdapter areaAdapter;
    private OrgListAdapter2 orgAdapter;
    private List<AreaEntity> areas;
    /**
     * The rows actually shown by orgAdapter; the filter and clear handlers rebuild this from
     * allOrgs.
     */
    private List<ComMzPubHosEntity> orgs;
    /**
     * Comes from the "personType" intent extra and stays null when there is no intent; loadOrgs
     * compares it with two string resources.
     */
    private String personType;
    /**
     * The full organisation list from the last successful load for the selected area, kept so
     * filtering can be undone.
     */
    private List<ComMzPubHosEntity> allOrgs;
    /**
     * Shared by both loads; each shows it only if it is not already showing. The chained
     * loadAreas-to-loadOrgs sequence therefore keeps one dialog open until organisations arrive.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designated_org_list);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        areaListView = (ListView) findViewById(R.id.listView);
        orgListView = (ListView) findViewById(R.id.subListView);
        filterEditText = (EditText) findViewById(R.id.editTextFilter);
        filterImageView = (ImageView) findViewById(R.id.imageViewFilter);
        clearImageView = (ImageView) findViewById(R.id.imageViewClear);
        loadingDialog = LoadingDialog2.createProgrssDialog(DesignatedOrgActivity.this);
    }

    @Override
    protected void initData() {
        loadPersonType();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, getString(R.string.activity_designated_org_title));
        areas = new ArrayList<AreaEntity>();
        orgs = new ArrayList<ComMzPubHosEntity>();
        allOrgs = new ArrayList<ComMzPubHosEntity>();

        loadAreas();
    }

    @Override
    protected void initEvent() {
        // Adapters hold references to areas and orgs, not copies of them, so the lists must be
        // mutated in place rather than reassigned.
        areaAdapter = new AreaListAdapter(this, areas);
        orgAdapter = new OrgListAdapter2(this, orgs);
        areaListView.setAdapter(areaAdapter);
        orgListView.setAdapter(orgAdapter);

        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                areaAdapter.setSelection(position);
                areaAdapter.notifyDataSetChanged();
                // Clearing the filter first also fires afterTextChanged, which hides the clear
                // icon. Emptying both lists before the request keeps the previous area's
                // organisations from being shown or filtered while the new ones load.
                filterEditText.setText("");
                allOrgs.clear();
                orgs.clear();
                orgAdapter.notifyDataSetChanged();
                loadOrgs(areas.get(position).getCode());
            }
        });

        orgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the displayed, possibly filtered list, not allOrgs.
                ComMzPubHosEntity org = orgs.get(position);
                Intent i = new Intent();
                Bundle bdl = new Bundle();
                // Keyed by the simple class name, so the caller must read the extra under
                // "ComMzPubHosEntity".
                bdl.putSerializable(ComMzPubHosEntity.class.getSimpleName(), org);
                i.putExtras(bdl);
                // Set before finish so the caller receives the pick; finish also hides the
                // keyboard.
                setResult(RESULT_OK, i);
                finish();
            }
        });

        filterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the filter has text.
                if (s.length() > 0) {
                    clearImageView.setVisibility(View.VISIBLE);
                } else {
                    clearImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        filterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                String filterText = filterEditText.getText().toString();
                // An empty filter changes nothing; the full list is restored only through the
                // clear icon.
                if (StringUtils2.isNotEmpty(filterText)) {
                    orgs.clear();
                    // Starts from a full copy and removes non-matches. The loop iterates allOrgs
                    // rather than orgs, so removal does not modify the list being iterated. The
                    // match is a case-sensitive substring test: "People" keeps "City People
                    // Hospital" and drops "Central Clinic".
                    orgs.addAll(allOrgs);
                    // Drop the entries whose name does not contain the filter text
                    for (ComMzPubHosEntity org : allOrgs) {
                        if (!org.getHosName().contains(filterText)) {
                            orgs.remove(org);
                        }
                    }
                    orgAdapter.notifyDataSetChanged();
                }
            }
        });

        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                filterEditText.setText("");
                // Restores every organisation from the last load, undoing any filter.
                orgs.clear();
                orgs.addAll(allOrgs);
                orgAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadPersonType() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        personType = intent.getStringExtra("personType");
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // Reports RESULT_CANCELED so the caller can tell that nothing was picked.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    private void loadAreas() {
        MzPubApi request = new ServiceBuilder<MzPubApi>(this, HttpUrlStore.loadBaseHttpUrl(this), MzPubApi.class).create();
        // When no service is built, the method returns before the dialog is shown, so no dialog is
        // left open.
        if (request == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        request.getArea(CityPrefs.getCityId(this), new ApiCallback<List<AreaEntity>>(this, new TypeReference<List<AreaEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<AreaEntity> data) {
                // Both setItemChecked and the adapter selection are set so the first row is
                // highlighted. The dialog is left showing because loadOrgs hides it when it
                // finishes. An empty or null result only hides the dialog and leaves the right
                // pane empty.
                if (data != null && !data.isEmpty()) {
                    areas.clear();
                    areas.addAll(data);
                    areaListView.setItemChecked(0, true);
                    areaAdapter.setSelection(0);
                    areaAdapter.notifyDataSetChanged();
                    loadOrgs(data.get(0).getCode());
                } else if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMessage, Throwable e) {
                // Only error codes between -10 and 10 are shown to the user
                if (errCode > -10 && errCode < 10 && StringUtils2.isNotEmpty(errMessage)) {
                    Toast.makeText(DesignatedOrgActivity.this, errMessage, Toast.LENGTH_LONG).show();
                }
                // Logged for every failure, even when the toast is suppressed.
                Logger.e(DesignatedOrgActivity.class, errMessage);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void loadOrgs(String areaCode) {
        CookieStore cookieStore = new CookieStore(this);
        // Unlike loadAreas, this request is built with a cookie store.
        MzPubApi request = new ServiceBuilder<MzPubApi>(this, HttpUrlStore.loadBaseHttpUrl(this), MzPubApi.class).setCookie(cookieStore).create();
        if (request == null) {
            return;
        }
        // Defaults to all. For example, a personType equal to the worker label sends "zgsign", and
        // the citizen label sends "jmsign".
        SignType signType = SignType.all;
        if (personType.equals(getString(R.string.activity_designated_info_type_citizen))) {
            signType = SignType.jmsign;
        } else if (personType.equals(getString(R.string.activity_designated_info_type_worker))) {
            signType = SignType.zgsign;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        request.getOrgList(areaCode, signType.toString(), new ApiCallback<List<ComMzPubHosEntity>>(this, new TypeReference<List<ComMzPubHosEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<ComMzPubHosEntity> data) {
                // Null data keeps the previous lists, but the adapter is still refreshed and the
                // dialog hidden. Both lists get the full result, ignoring any filter text, because
                // an area click has already cleared that text.
                if (data != null) {
                    allOrgs.clear();
                    allOrgs.addAll(data);
                    orgs.clear();
                    orgs.addAll(data);
                }
                orgAdapter.notifyDataSetChanged();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMessage, Throwable e) {
                // Only error codes between -10 and 10 are shown to the user
                if (errCode > -10 && errCode < 10 && StringUtils2.isNotEmpty(errMessage)) {
                    Toast.makeText(DesignatedOrgActivity.this, errMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(DesignatedOrgActivity.class, errMessage);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

}
