/*
 * Lists social security cards handed in by the caller and returns the one the user taps.
 * readCardsFromIntent loads the list from the "request_param_card" extra during initData.
 * initEvent then binds that list to a SiCardAdapter, so initData must run first. Tapping a row
 * sends that card back under "card" with RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.adapter.SiCardAdapter;
import com.neusoft.gopaync.insurance.data.SiCardInfo;

import java.util.List;

/**
 * 描述：社保卡列表选择页面
 */
public class InsuranceCardListActivity extends SiActivity {
    private ListView listView;

    private SiCardAdapter adapter;
    /**
     * The same list the adapter shows, so a tapped row's position indexes it directly; it stays
     * null when there is no intent or extra.
     */
    private List<SiCardInfo> cards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_org_select);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        readCardsFromIntent();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.insurance_sitype_title));
    }

    @Override
    protected void initEvent() {
        adapter = new SiCardAdapter(InsuranceCardListActivity.this, cards);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position comes from the ListView backed by this same list, so it is in range.
                SiCardInfo card = cards.get(position);
                Intent intent = new Intent();
                intent.putExtra("card", card);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed, which finishes the activity with this result.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private void readCardsFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        cards = (List<SiCardInfo>) intent.getSerializableExtra("request_param_card");
    }
}
