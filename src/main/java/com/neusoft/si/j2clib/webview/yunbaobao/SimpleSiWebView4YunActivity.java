/*
 * Logs in with a code from the launching intent, builds the session, and only then creates and
 * shows the first TenView. handleTenview calls loginWithCode, which posts the code. A 200 reply
 * gives a PersonDetail and token that are stored in the static currentSession. With exactly one
 * associated person the view is shown at once. With several, fetchPersons loads their details,
 * showList lets the user choose, and selectPerson matches the choice by id before showing the
 * view. A 401 or other login status, a network failure, or a cancelled choice dialog finishes the
 * activity.
 */
package com.neusoft.si.j2clib.webview.yunbaobao;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.si.j2clib.AppResources;
import com.neusoft.si.j2clib.base.speech.JsonUtils;
import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;
import com.neusoft.si.j2clib.webview.api.NetworkApi;
import com.neusoft.si.j2clib.webview.person.PersonIdentityAdapter;
import com.neusoft.si.j2clib.webview.person.PersonInfo2;
import com.neusoft.si.j2clib.webview.views.TenView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 处理登录过程，获取用户信息
 */

public class SimpleSiWebView4YunActivity extends TenBaseSiWebViewActivity {

    private final String className = SimpleSiWebView4YunActivity.class.getSimpleName();

    /**
     * Only INTENT_PARAM_CODE is read in this class, by loginWithCode.
     */
    public static void startJ2CActivity(Context context, String url, String title,
                                        Boolean hiddenTitle, String code) {
        Intent intent = new Intent();
        intent.setClass(context, SimpleSiWebView4YunActivity.class);

        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_CODE", code);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("INTENT_PARAM_HIDDEN_TITLE", hiddenTitle);
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument form, plus an INTENT_PARAM_COLOR int extra.
     */
    public static void startJ2CActivity(Context context, String url, String title,
                                        Boolean hiddenTitle, String code, int color) {
        Intent intent = new Intent();
        intent.setClass(context, SimpleSiWebView4YunActivity.class);

        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_CODE", code);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("INTENT_PARAM_HIDDEN_TITLE", hiddenTitle);
        intent.putExtra("INTENT_PARAM_COLOR", color);
        context.startActivity(intent);
    }

    /**
     * No view is created here; it waits until login, and any person choice, has succeeded.
     */
    @Override
    public void handleTenview() {
        loginWithCode();
    }

    /**
     * Replaced from the intent on each login.
     */
    private String code = "";
    /**
     * Created on a successful login. fetchPersons reads its token for the Authorization header, so
     * it must be set before that call.
     */
    private LoginSession session;
    /**
     * Used for the connect, write and read timeouts of both requests.
     */
    private long timeoutSeconds = 60;

    private void loginWithCode() {
        code = getIntent().getStringExtra("INTENT_PARAM_CODE");
        try {
            HashMap<String, String> headers = new HashMap<>();
            // identity asks the server for an uncompressed body.
            headers.put("Accept-Encoding", "identity");
            // Form body with one field, for example code=abc.
            RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), "code=" + code);
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();
            // A new client and Retrofit instance are built for each request. With no converter
            // added, the reply stays a raw ResponseBody.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HttpUrlStore.loadYbbHttpUrl(SimpleSiWebView4YunActivity.this))
                    .client(client)
                    .build();
            NetworkApi networkService = retrofit.create(NetworkApi.class);
            // enqueue runs the call in the background, and Retrofit on Android delivers callbacks
            // on the main thread, so toasts and view changes are allowed in them.
            networkService.requestNetPost("/uaa/api/third/login", headers, body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response == null) {
                        Toast.makeText(SimpleSiWebView4YunActivity.this, "response 为空", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // 401 means the login has expired. 200 continues. Any other status is shown as
                    // a number and the activity finishes.
                    if (response.code() == 401) {
                        Toast.makeText(SimpleSiWebView4YunActivity.this, "登录过期，请重新登录！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (response.code() == 200) {
                        session = new LoginSession();
                        try {
                            // The body can be read only once. A decoding failure goes to the catch
                            // below, which shows the message and finishes the activity.
                            LoginResult loginInfo = JsonUtils.decode(response.body().string(), LoginResult.class);
                            person = new PersonDetail();
                            person.setName(loginInfo.getName());
                            person.setMobile(loginInfo.getMobile());
                            person.setIdNumber(loginInfo.getIdNumber());
                            session.setToken(loginInfo.getAccessToken());
                            // Branches on the number of associated persons: none clears the list,
                            // one is used directly, several need a choice from the user.
                            if (loginInfo.getAssociatedPersons() == null || loginInfo.getAssociatedPersons().size() <= 0) {
                                person.setAssociatedPersons(null);
                            } else if (loginInfo.getAssociatedPersons().size() == 1) {
                                ResponsePerson rPerson = loginInfo.getAssociatedPersons().get(0);
                                AssociatedPerson aPerson = new AssociatedPerson();
                                aPerson.setId(rPerson.getId());
                                aPerson.setName(rPerson.getName());
                                aPerson.setPersonNumber(rPerson.getPersonNumber());
                                List<AssociatedPerson> list = new ArrayList<>();
                                list.add(aPerson);
                                person.setAssociatedPersons(list);
                                session.setPersonInfo(person);
                                // Static, so YbbTenView.getToken can read the session. It is set
                                // before the view exists, so token requests from the page find it.
                                currentSession = session;
                                // 初始化 TenView
                                TenView tenView = createTenView(SimpleSiWebView4YunActivity.this, url, "root", "", 0, title, hiddenTitle);
                                addTenToStack(tenView);
                                // 显示 TenView
                                disPlayTenView(peekTenFromStack());
                                // The resume calls go to the tenView field, not to the local
                                // variable created above.
                                SimpleSiWebView4YunActivity.this.tenView.tenResumeTimers();
                                SimpleSiWebView4YunActivity.this.tenView.tenOnResume();
                            } else {
                                session.setPersonInfo(person);
                                currentSession = session;
                                // Full list kept so selectPerson can map the chosen PersonInfo2
                                // back to its ResponsePerson by id.
                                persons = loginInfo.getAssociatedPersons();
                                fetchPersons(loginInfo.getIdNumber());
                            }
                        } catch (Exception e) {
                            Toast.makeText(SimpleSiWebView4YunActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            finish();
                        }
                    } else {
                        Toast.makeText(SimpleSiWebView4YunActivity.this, response.code() + "", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(SimpleSiWebView4YunActivity.this, "前置请求失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so it outlives this activity instance; each successful login replaces it.
     */
    public static LoginSession currentSession;
    private List<ResponsePerson> persons;
    private PersonDetail person;

    /**
     * Every TenView here is a YbbTenView that fills its parent. It is built with this activity,
     * not with the context argument.
     */
    @Override
    protected TenView createTenView(Context context, String url, String title, String mhmlUrl, int popType,
                                    String navigationTitle, boolean naviGone) {
        TenView tenView = new YbbTenView(this, url, title, mhmlUrl, popType, navigationTitle, naviGone);
        tenView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return tenView;
    }

    /**
     * Only reached with several associated persons. It loads details for the account with this
     * idNumber and passes them to showList.
     */
    private void fetchPersons(String idNumber) {
        try {
            HashMap<String, String> paramsGet = new HashMap<>();
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Accept-Encoding", "identity");
            // Token taken from the login reply.
            headers.put("Authorization", "bearer " + session.getToken());
            paramsGet.put("applySrc", "2");
            paramsGet.put("idNumber", idNumber);

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HttpUrlStore.loadYbbHttpUrl(SimpleSiWebView4YunActivity.this))
                    .client(client)
                    .build();
            NetworkApi networkService = retrofit.create(NetworkApi.class);
            String url = "/mobile/ehrss-si-person/api/homepage/person/baseInfo/forMultiple";
            Call<ResponseBody> call = networkService.requestNetGet(url, headers, paramsGet);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response == null) {
                        Toast.makeText(SimpleSiWebView4YunActivity.this, "response 为空", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    if (response.code() == 401) {
                        Toast.makeText(SimpleSiWebView4YunActivity.this, "登录过期，请重新登录！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (response.code() == 200) {
                        try {
                            String list = response.body().string();
                            ArrayList<PersonInfo2> pList = new ArrayList<>(JSONArray.parseArray(list, PersonInfo2.class));
                            showList(pList);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(SimpleSiWebView4YunActivity.this, "前置请求失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kept so selectPerson can dismiss it, and onDestroy can close it if it is still showing.
     */
    private Dialog personDialog;

    /**
     * Picking a row passes its position to selectPerson. Cancelling the dialog with back or an
     * outside touch finishes the activity, since no person has been chosen.
     */
    public void showList(final List<PersonInfo2> list) {
        LayoutInflater inflater = LayoutInflater.from(SimpleSiWebView4YunActivity.this);
        View layout = inflater.inflate(AppResources.LayoutIds.j2clib_list_person_identity, null, false);
        ListView listView = ((ListView) layout.findViewById(AppResources.ViewIds.list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleSiWebView4YunActivity.this.selectPerson(list, position);
            }
        });
        listView.setAdapter(new PersonIdentityAdapter(list, SimpleSiWebView4YunActivity.this));
        personDialog = new Dialog(SimpleSiWebView4YunActivity.this);
        personDialog.setContentView(layout);
        personDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        personDialog.show();
    }

    /**
     * Finds the ResponsePerson whose id equals the chosen row's id by linear search. For example,
     * a row whose id is X finds the persons entry with id X. That entry becomes the only
     * associated person. persons is set only in the several-persons branch of login.
     */
    private void selectPerson(List<PersonInfo2> list, int position) {
        for (int i = 0; i < persons.size(); i++) {
            if (persons.get(i).getId().equals(list.get(position).getId())) {
                ResponsePerson rp = persons.get(i);
                AssociatedPerson aPerson = new AssociatedPerson();
                aPerson.setId(rp.getId());
                aPerson.setName(rp.getName());
                aPerson.setPersonNumber(rp.getPersonNumber());
                List<AssociatedPerson> listPerson = new ArrayList<>();
                listPerson.add(aPerson);
                person.setAssociatedPersons(listPerson);
                // dismiss does not call the OnCancelListener, so the activity is not finished
                // here.
                personDialog.dismiss();
                // 初始化 TenView
                TenView tenView = createTenView(SimpleSiWebView4YunActivity.this, url, "root", "", 0, title, hiddenTitle);
                addTenToStack(tenView);
                // 显示 TenView
                disPlayTenView(peekTenFromStack());
                SimpleSiWebView4YunActivity.this.tenView.tenResumeTimers();
                SimpleSiWebView4YunActivity.this.tenView.tenOnResume();
            }
        }
    }

    /**
     * Dismissing here avoids a leaked-window error if the activity is destroyed while the dialog
     * is showing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (personDialog != null) {
            personDialog.dismiss();
        }
    }
}
