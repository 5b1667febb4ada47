/*
 * Fetches all service entries for the saved city and shows them in a two-column grid, grouped by
 * each entry's domains value. onCreateView builds the views, creates the two lists and binds
 * ServiceExpandableGroupAdapter to groupList, then requests the entries. Becoming visible or
 * calling setData requests again through loadData. A successful response refills totalEntryList,
 * groupEntries rebuilds groupList from it, and the adapter expands all groups and redraws.
 */
package com.neusoft.gopaync.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.expandablerecyclerview.ExpandableAdapter;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.adapter.ServiceExpandableGroupAdapter;
import com.neusoft.gopaync.home.data.MainEntryModel;
import com.neusoft.gopaync.home.data.ServiceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

/**
 * 便民服务
 */
public class ServiceFragment extends SiHomeFragment {

    private View rootView;
    private Toolbar toolbar;
    private RecyclerView recyclerView;

    private ExpandableAdapter adapter;
    private List<MainEntryModel> totalEntryList;
    /**
     * Built by groupEntries and held by reference in the adapter, so it is changed in place and
     * never reassigned.
     */
    private List<ServiceGroup> groupList;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_service_ex, container, false);
        initViews();
        // Must run before initListeners, which hands groupList to the adapter.
        initData();
        initListeners();

        isPrepared = true;
        loadServiceTotalFunc();
        super.lazyLoad();

        return rootView;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    @Override
    protected void initData() {
        totalEntryList = new ArrayList<MainEntryModel>();
        groupList = new ArrayList<ServiceGroup>();
    }

    @Override
    protected void initListeners() {
        adapter = new ServiceExpandableGroupAdapter(getActivity(), groupList);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            loadData();
        }
    }

    @Override
    protected void loadData() {
        loadServiceTotalFunc();
    }

    public void setData() {
        loadData();
    }

    public void loadServiceTotalFunc() {
        // The request is skipped once more than five entries are held. With six loaded no call is
        // made; with five or fewer, including the empty list after initData, the entries are
        // fetched.
        if (totalEntryList != null && totalEntryList.size() > 5) {
            return;
        }
        HomeActivity.HomeApi api = new ServiceBuilder<HomeActivity.HomeApi>(getActivity(), HttpUrlStore.loadBaseHttpUrl(getActivity()), HomeActivity.HomeApi.class).create();
        // When the builder yields no api, the method returns without any message.
        if (api == null) {
            return;
        }
        api.getAllEntryList(CityPrefs.getCityId(getActivity()), new ApiCallback<List<MainEntryModel>>(getActivity(), new TypeReference<List<MainEntryModel>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<MainEntryModel> entries) {
                // Only a non-null response clears and refills the lists; a null one leaves the
                // previous entries in totalEntryList.
                if (entries != null) {
                    groupList.clear();
                    totalEntryList.clear();
                    totalEntryList.addAll(entries);
                }

                groupEntries(totalEntryList);
                if (groupList != null) {
                    adapter.expandAllGroup();
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable cause) {

                // A toast appears only for an error code strictly between -10 and 10 with
                // non-empty text: code 3 shows it, while 10 or -10 does not. The message is logged
                // either way.
                if (errorCode > -10
                        && errorCode < 10
                        && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(ServiceFragment.this.getActivity(), msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(ServiceFragment.class.getSimpleName(), msg);
            }
        });
    }

    /**
     * Redraws the grid on request from outside; it does nothing until initListeners has created
     * the adapter.
     */
    public void diyListNotifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Relies on groupList starting empty, so each new group's id equals its index and
     * groupList.get(id) finds it later. With domains A, B, A: A opens group 0, B opens group 1,
     * and the third entry gets header id 0 and joins group 0.
     */
    private void groupEntries(List<MainEntryModel> entries) {
        Map<String, Integer> groupTitles = new HashMap<>();
        int groupId = -1;

        for (MainEntryModel entry : entries) {
            String domains = entry.getDomains();
            if (!groupTitles.containsKey(domains)) {
                groupId++;
                entry.setHeaderId(groupId);

                groupTitles.put(domains, groupId);

                // the first group is shown with type 1, all others with type 2
                int type = (groupId == 0) ? 1 : 2;
                ServiceGroup group = new ServiceGroup(domains, groupId, type);
                group.getSubs().add(entry);
                groupList.add(groupId, group);
            } else {
                entry.setHeaderId(groupTitles.get(domains));

                ServiceGroup group = groupList.get(groupTitles.get(domains));
                group.addEntryToSubs(entry);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later refills, and their changes count
     * toward the five-entry skip check.
     */
    public List<MainEntryModel> getTotalEntryList() {
        return totalEntryList;
    }
}
