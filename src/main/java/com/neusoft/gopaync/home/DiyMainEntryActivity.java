/*
 * Lets the user choose which home-screen entry buttons appear and in what order. It takes the
 * current entries and the full catalogue from Intent extras, then edits a cloned copy in a drag
 * grid while the catalogue shows in a sticky-header grid. On back or "complete" it compares the
 * copy with the original. If they match, it finishes with RESULT_CANCELED. If not, it saves: each
 * entry's position becomes its order, the list is posted for the current city, and an "OK" reply
 * returns the edited list with RESULT_OK. onCreate runs initView, initData and then initEvent, and
 * skips initEvent when loading has already finished the activity.
 */
package com.neusoft.gopaync.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.ui.stickyheadergridview.StickyGridHeadersGridView;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.home.adapter.DiyEntryGridAdapter;
import com.neusoft.gopaync.home.data.ButtonRequest;
import com.neusoft.gopaync.home.data.MainEntryModel;
import com.neusoft.gopaync.home.draggridview.DragCallback;
import com.neusoft.gopaync.home.draggridview.DragGridAdapter;
import com.neusoft.gopaync.home.draggridview.DragGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

/**
 * 首页个性化配置首页入口服务按钮导航页面
 */
public class DiyMainEntryActivity extends SiActivity {

    /**
     * Shows editEntryList, the working copy.
     */
    private DragGridView dragGridView;
    private DragGridAdapter dragAdapter;
    /**
     * Shows totalEntryList, the full catalogue.
     */
    private StickyGridHeadersGridView stickyGridView;
    private DiyEntryGridAdapter totalAdapter;
    /**
     * 编辑状态的入口列表（本页操作中）
     */
    private List<MainEntryModel> editEntryList;
    /**
     * 第一页上显示的入口列表（传入）
     */
    private List<MainEntryModel> diyEntryList;
    /**
     * 全部入口列表（传入）
     */
    private List<MainEntryModel> totalEntryList;
    /**
     * 关闭页面时提示对话框
     */
    private MaterialDialog closeDialog;
    /**
     * Shown while the save request is in flight.
     */
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_main_entry);
        initView();
        initData();
        // loadEntryLists finishes the activity when the extras are missing. Returning here keeps
        // initEvent from building adapters over null lists.
        if (isFinishing()) {
            return;
        }
        initEvent();
    }

    @Override
    protected void initView() {
        dragGridView = (DragGridView) findViewById(R.id.gridViewDrag);
        stickyGridView = (StickyGridHeadersGridView) findViewById(R.id.gridViewSH);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        loadEntryLists();

        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unchanged list closes without any network call.
                        if (isSameEntryList(editEntryList, diyEntryList)) {
                            setResult(RESULT_CANCELED);
                            finish();
                        } else {
                            // 保存自定义入口
                            saveEntries();
                        }
                    }
                },
                getResources().getString(R.string.action_complete),
                getResources().getString(R.string.activity_diy_entry_title)
        );
    }

    @Override
    protected void initEvent() {
        totalAdapter = new DiyEntryGridAdapter(this, totalEntryList);
        stickyGridView.setAdapter(totalAdapter);
        dragAdapter = new DragGridAdapter(DiyMainEntryActivity.this, editEntryList);
        dragGridView.setAdapter(dragAdapter);
        dragGridView.setDragCallback(new DragCallback() {
            @Override
            public void startDrag(int position) {
                Logger.d(DiyMainEntryActivity.class.getSimpleName(), "start drag at " + String.valueOf(position));
            }

            @Override
            public void endDrag(int position) {
                Logger.d(DiyMainEntryActivity.class.getSimpleName(), "end drag at " + String.valueOf(position));
            }
        });
        dragGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dragGridView.clicked(position);
            }
        });
        dragGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean result = false;
                // Long-pressing the last slot titled "more" starts no drag, and returning true
                // consumes the press. A "more" entry at any other position can still be dragged.
                if (position == editEntryList.size() - 1
                        && getString(R.string.main_menu_more).equals
                        (editEntryList.get(position).getTitle())) {
                    result = true;
                } else {
                    dragGridView.startDrag(position);
                }
                return result;
            }
        });
    }

    private void loadEntryLists() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Unchecked casts: the caller must put a Serializable List of MainEntryModel under each
        // key.
        diyEntryList = (List<MainEntryModel>) intent.getSerializableExtra("diyEntryList");
        totalEntryList = (List<MainEntryModel>) intent.getSerializableExtra("totalEntryList");
        // If either list is missing, the activity cancels and finishes, and editEntryList stays
        // null.
        if (diyEntryList == null || totalEntryList == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        editEntryList = new ArrayList<>();
        editEntryList.clear();
        // Each entry is cloned so that reordering, setOrders and removals touch only the copy.
        // diyEntryList stays the original that isSameEntryList compares against.
        int count = diyEntryList.size();
        for (int i = 0; i < count; i++) {
            editEntryList.add((MainEntryModel) diyEntryList.get(i).clone());
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing changed; otherwise it asks whether to save.
        if (isSameEntryList(editEntryList, diyEntryList)) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            // 显示对话框，是否保存自定义入口
            showCloseDialog();
        }
    }

    /**
     * 判断两个入口列表是否完全相同（顺序也要一致）
     * @param list1 编辑状态的列表（用于显示）
     * @param list2 原始传入的第一页入口列表
     * @return true-相同，false-不同
     */
    private boolean isSameEntryList(List<MainEntryModel> list1, List<MainEntryModel> list2) {
        // Sizes are checked first, then entries pair by pair with compare, so order matters.
        // Example: [A, B] against [B, A] fails at index 0 and returns false.
        int count1 = list1.size();
        int count2 = list2.size();
        if (count1 != count2) {
            return false;
        }
        for (int i = 0; i < count1; i++) {
            if (!list1.get(i).compare(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    // 显示关闭页面提示对话框
    public void showCloseDialog() {
        // Save runs saveEntries; cancel discards the edits with RESULT_CANCELED. Touching outside
        // does not close the dialog.
        closeDialog = new MaterialDialog.Builder(this).
                content(getString(R.string.activity_diy_entry_leave)).
                positiveText(getString(R.string.accinfo_accinfo_save)).
                onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        saveEntries();
                    }
                }).negativeText(getString(R.string.action_cancel)).
                onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .cancelable(true)
                .canceledOnTouchOutside(false)
                .keyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back closes only the dialog and keeps the activity open with its edits;
                        // returning true consumes the key.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (closeDialog != null) {
                                closeDialog.dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .show();
    }

    /**
     * 保存用户定制的首页入口列表，从服务器请求
     */
    private void saveEntries() {
        // 保存页面首页显示的入口的顺序
        for (int i = 0; i < editEntryList.size(); i++) {
            // The list index becomes the order value, so the third entry gets 2. This changes
            // editEntryList before the request, even if the request later fails.
            editEntryList.get(i).setOrders(i);
        }

        // 请求服务器
        CookieStore cookieStore = new CookieStore(this);
        String baseUrl = HttpUrlStore.loadBaseHttpUrl(this);
        HomeActivity.HomeApi api = new ServiceBuilder<HomeActivity.HomeApi>(this, baseUrl,
                HomeActivity.HomeApi.class).setCookie(cookieStore).create();
        // Without a service, the method returns before the dialog shows and the page stays open.
        if (api == null) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        ButtonRequest request = new ButtonRequest();
        request.setButtons(editEntryList);
        // Sends the list for the city id stored in CityPrefs.
        api.setDiyEntryList(CityPrefs.getCityId(this), request,
                new ApiCallback<String>(this, new com.fasterxml.jackson.core.type.TypeReference<String>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String content) {
                        // Only an exact "OK" body closes the page. Any other body just hides the
                        // dialog, with no message.
                        if ("OK".equals(content)) {
                            // 保存成功
                            finishWithEntries();
                        }
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int messageCode, String errorMessage, Throwable throwable) {
                        // A toast appears only for message codes -9 through 9 with a non-empty
                        // message. Every failure is logged and the user stays on the page.
                        if (messageCode > -10 && messageCode < 10
                                && StringUtils2.isNotEmpty(errorMessage)) {
                            Toast.makeText(DiyMainEntryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(DiyMainEntryActivity.class.getSimpleName(), errorMessage);

                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                    }
                }
        );
    }

    private void finishWithEntries() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Returns the edited list under the same "diyEntryList" key it came in with. The cast
        // holds because the list was created as an ArrayList.
        bundle.putSerializable("diyEntryList", (Serializable) editEntryList);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the live working list, not a copy, so a caller's changes alter what is compared and
     * saved.
     */
    public List<MainEntryModel> getEditEntryList() {
        return editEntryList;
    }

    public void addEntry(MainEntryModel entry) {
        // Caps the working list at 16 entries. With 16 already present, the next add is refused
        // with a toast.
        if (editEntryList.size() >= 16) {
            Toast.makeText(this, getString(R.string.activity_diy_entry_err_full), Toast.LENGTH_LONG).show();
            return;
        }
        editEntryList.add(entry);
        dragAdapter.notifyDataSetChanged();
    }

    public void removeEntry(MainEntryModel entry) {
        for (MainEntryModel model : editEntryList) {
            // Removes the first entry that compare matches, unless the passed entry's own title is
            // "more". Breaking right after remove stops the for-each loop before its iterator can
            // throw ConcurrentModificationException.
            if (entry.compare(model) && !getString(R.string.main_menu_more).equals(entry.getTitle())) {
                editEntryList.remove(model);
                break;
            }
        }
        dragAdapter.notifyDataSetChanged();
    }

    public void removeEntryChecked(MainEntryModel entry) {
        // Unchecks the first catalogue entry that compare matches. With no match, the grid is only
        // refreshed.
        for (MainEntryModel model : totalEntryList) {
            if (entry.compare(model)) {
                model.setChecked(false);
                break;
            }
        }
        totalAdapter.notifyDataSetChanged();
    }

}
