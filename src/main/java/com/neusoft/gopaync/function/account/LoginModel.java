/*
 * Keeps the signed-in user's session as a single shared instance whose login fields are static, so
 * screens can read them without holding the object. doLoginBackend calls the account service; on
 * success setLoginInfo stores the account, name, phone, level, extra type fields, credential and
 * user JSON in shared preferences, writes token cookies into the CookieStore, and a login
 * broadcast follows. At start, refreshLoginForStart either rebuilds the static fields from
 * preferences or calls setLoginFailed, which runs logout; logout clears caches, preferences and
 * token cookies and broadcasts a logout. The static readers use the context captured by Instance,
 * so Instance must run before any of them.
 */
package com.neusoft.gopaync.function.account;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.data.ComMemberInfo;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.BadgeUtils;
import com.neusoft.gopaync.base.util.Checksum;
import com.neusoft.gopaync.base.util.CipherUtils;
import com.neusoft.gopaync.base.util.JsonUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.net.util.CookieUtils;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.account.data.AuthDTO;
import com.neusoft.gopaync.function.account.data.AuthExtra;
import com.neusoft.gopaync.function.account.data.BaseUserForcz;
import com.neusoft.gopaync.function.account.data.BaseUserForczPerson;
import com.neusoft.gopaync.function.account.data.LoginData;
import com.neusoft.gopaync.function.account.data.LoginResponseData;
import com.neusoft.gopaync.function.account.data.User;
import com.neusoft.gopaync.function.address.AddressCache;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.store.InsuranceStore;
import com.neusoft.gopaync.jtcweb.data.PersonInfo;
import com.neusoft.gopaync.jtjWeb.data.PreferenceHelper;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class LoginModel {
    /**
     * Static so the static readers below can reach preferences; it is assigned only in the
     * constructor, which runs once, so those readers depend on Instance having been called first.
     */
    private static Context context;
    /**
     * Only readLoginType assigns the codes 1 to 4; a stored Visitor or None string, an unknown
     * string or no string at all all map to -1.
     */
    private int loginType = -1; // -1-未登录，1-用户名模式，2-邮箱模式，3-手机模式，4-证件号模式
    /**
     * These static fields are an in-memory copy of what the save methods write to preferences;
     * restoreLoginStatus refills them and setLoginFailed and the clear helpers null them.
     */
    private static String loginAccount;
    private static String loginName;
    private static String loginPhone;
    private static String userId;
    private static boolean loggedIn;// 默认非登录状态
    /**
     * Created on the first Instance call; every later call returns it and ignores its own context
     * argument.
     */
    private static LoginModel instance;

    /**
     * Holds the token cookies written by saveToken and removed in logout; other code reaches it
     * through getCookieStore.
     */
    private CookieStore cookieStore;

    private LoginModel(Context applicationContext) {
        context = applicationContext;
        cookieStore = new CookieStore(applicationContext);
    }

    /**
     * The context from the first call is kept for the life of the process, so the first caller
     * decides which context all static readers use.
     */
    public static LoginModel Instance(Context applicationContext) {
        if (instance == null) {
            instance = new LoginModel(applicationContext);
        }
        return instance;
    }

    public CookieStore getCookieStore() {
        return this.cookieStore;
    }

    /**
     * loginUser and dto are dereferenced outside any try block, so both must be non-null;
     * saveLoginAuthDTO runs before saveToken and sets userId from the DTO's public id.
     */
    public void setLoginInfo(String loginType, String userLevel, AuthExtra authExtra, String username, boolean isAutoLogin, AuthDTO dto, User loginUser) {
        this.saveLoginType(loginType);
        this.saveUserLevel(userLevel);
        this.saveAuthExtra(authExtra);
        this.saveLoginAccount(username);
        this.saveLoginName(loginUser.getUsername());
        this.saveLoginPhone(loginUser.getPhone());
        this.saveAutoLogin(isAutoLogin);
        this.saveLoginAuthDTO(dto);
        this.saveToken(dto);//加入Cookie管理
        this.saveBaseUserGF(loginUser);
        // The flag flips only after every value and cookie has been written, so hasLogin never
        // reports a half-stored session.
        loggedIn = true;
    }

    /**
     * Resets the in-memory fields first; logout then writes Visitor as the stored type, clears the
     * stored values and cookies and sends the logout broadcast.
     */
    public void setLoginFailed() {
        loginType = -1;
        loggedIn = false;
        loginAccount = null;
        loginName = null;
        loginPhone = null;
        userId = null;
        logout();
    }

    /**
     * Adds a token cookie for the base URL, then for the store URL when it differs from base, then
     * for the passport URL when it differs from store; with all three URLs equal one cookie is
     * added, with store differing from both others three are added.
     */
    public void saveToken(AuthDTO authDTO) {
        try {
            // Dropping every cookie first keeps a token from an earlier session from lingering; a
            // malformed URL later aborts the remaining additions, leaving only cookies added
            // before it.
            cookieStore.removeAll();
            String baseHttpUrl = HttpUrlStore.loadBaseHttpUrl(context);
            String storeHttpUrl = HttpUrlStore.loadStoreHttpUrl(context);
            String passportUrl = HttpUrlStore.loadPassportHttpUrl(context);
            URI uri = new URI(baseHttpUrl);
            cookieStore.add(uri, CookieUtils.genCookie(uri, "token", authDTO.getToken()));
            if (!storeHttpUrl.equals(baseHttpUrl)) {
                uri = new URI(storeHttpUrl);
                cookieStore.add(uri, CookieUtils.genCookie(uri, "token", authDTO.getToken()));
            }
            if (!storeHttpUrl.equals(passportUrl)) {
                uri = new URI(passportUrl);
                cookieStore.add(uri, CookieUtils.genCookie(uri, "token", authDTO.getToken()));
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    // 身份注销。
    public void clearLoginInfo() {
        // unbindPhone has an empty body, so signing out here has the same effect as calling
        // logout.
        this.unbindPhone();
        this.logout();
    }

    /**
     * Clears the address and insurance caches, the push-id preference, the app badge count and the
     * stored badge number; called first in logout.
     */
    private void clearLoginCaches() {
        AddressCache.clearAddressCache(context);
        InsuranceStore.clearInsuranceCache(context);
        PrefUtils.clearSharePref(context, "pref_jpush_id");
        BadgeUtils.resetBadgeCount(context, R.drawable.ico_red_circle);
        PrefUtils.clearSharePref(context, "BADGE_NUM");
    }

    /**
     * These static getters return only the in-memory copy, which stays null until setLoginInfo or
     * restoreLoginStatus fills it; they never read preferences.
     */
    public static String getLoginAccount() {
        return loginAccount;
    }

    public static String getLoginName() {
        return loginName;
    }

    public static String getLoginPhone() {
        return loginPhone;
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Returns the same flag as getUserPermission.
     */
    public static boolean hasLogin() {
        return loggedIn;
    }

    // 从缓存中恢复登录信息
    public void restoreLoginStatus() {
        // Called for its side effect of setting loginType; its return value is not used here.
        readLoginType();
        if (loginType == -1) {
            loggedIn = false;// 缓存中并无登录信息
        } else if (loginType == 1 || loginType == 2 || loginType == 3 || loginType == 4) {
            loginAccount = readLoginAccount();
            loginName = readLoginName();
            loginPhone = readLoginPhone();
            // Needs a stored AuthDTO, otherwise getPublicid is called on null;
            // refreshLoginForStart checks readLoginAuthDTO before choosing this path.
            AuthDTO authDTO = readLoginAuthDTO();
            userId = authDTO.getPublicid();// 最重要的uid
            loggedIn = true;// 取得缓存中登录信息
            initMsgPush();
        }
    }

    public static boolean getUserPermission() {
        return loggedIn;
    }

    /**
     * Stored as a plain string under an unhashed key, unlike the encrypted account values.
     */
    private void saveLoginType(String type) {
        PrefUtils.setSharePref(context, "login_type", type);
    }

    public String readLoginType() {
        String type = PrefUtils.getSharePrefStr(context, "login_type");
        if (type != null) {
            // Compares against enum constant names; for example a stored "Mobile" sets loginType
            // to 3 and returns "Mobile", while "Visitor" sets -1.
            if (type.equals(LoginType.UserName.toString())) {
                loginType = 1;
            } else if (type.equals(LoginType.Email.toString())) {
                loginType = 2;
            } else if (type.equals(LoginType.Mobile.toString())) {
                loginType = 3;
            } else if (type.equals(LoginType.IDNO.toString())) {
                loginType = 4;
            } else {
                loginType = -1;
            }
        } else {
            loginType = -1;
        }
        return type;
    }


    /**
     * Values are persisted through toString, which yields the constant name, so renaming a
     * constant stops readLoginType from matching preferences written earlier.
     */
    public enum LoginType {
        Visitor, UserName, Email, Mobile,IDNO, None;
    }

    /**
     * doLoginBackend stores l2 when the server's userLevel is "1" and l1 otherwise.
     */
    public enum UserLevel {
        l1,l2
    }

    public void saveUserLevel(String userLevel) {
        PrefUtils.setSharePref(context, "login_level", userLevel);
    }

    public static UserLevel readUserLevel() {
        String userLevel = PrefUtils.getSharePrefStr(context, "login_level");
        if (userLevel != null) {
            // Only the exact string "l2" yields l2; a missing or any other stored value yields l1.
            if(UserLevel.l2.toString().equals(userLevel))
                return UserLevel.l2;
            else
                return UserLevel.l1;
        } else {
            return UserLevel.l1;
        }
    }

    public static UserLevel readGFUserLevel() {
        AuthExtra authExtra = readAuthExtra();
        // readAuthExtra always returns an object; a null type code does not equal the literal, so
        // it falls through to readUserLevel, and only that exact code forces l1.
        if (authExtra != null && !"999999999".equals(authExtra.getSiTypeCode())) {
            return readUserLevel();
        } else {
            return UserLevel.l1;
        }
    }

    public void saveAuthExtra(AuthExtra authExtra) {
        try {
            // Each field is encrypted with its own label as key and stored under the CRC32 of that
            // label; an exception, including a null authExtra, is printed and swallowed, possibly
            // after the first field was written.
            String dTypeCode = CipherUtils.encrypt(authExtra.getSiTypeCode(), "auth_extra_1");
            PrefUtils.setSharePref(context, Checksum.Crc32("auth_extra_1"), dTypeCode);
            String dTypeName = CipherUtils.encrypt(authExtra.getSiTypeName(), "auth_extra_2");
            PrefUtils.setSharePref(context, Checksum.Crc32("auth_extra_2"), dTypeName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AuthExtra readAuthExtra() {
        String dTypeCode = null;
        String dTypeName = null;
        try {
            // An exception stops the remaining reads, so any later field stays null, yet an
            // AuthExtra is still returned.
            dTypeCode = PrefUtils.getSharePrefStr(context, Checksum.Crc32("auth_extra_1"));
            dTypeCode = CipherUtils.decrypt(dTypeCode, "auth_extra_1");
            dTypeName = PrefUtils.getSharePrefStr(context, Checksum.Crc32("auth_extra_2"));
            dTypeName = CipherUtils.decrypt(dTypeName, "auth_extra_2");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AuthExtra(dTypeCode, dTypeName);
    }

    private void saveLoginAccount(String account) {
        // The in-memory value is set before encryption, so it is kept even if storing fails; the
        // name and phone savers follow the same pattern.
        loginAccount = account;
        try {
            account = CipherUtils.encrypt(account, "login_useracc");
            // The preference key is the CRC32 of the label and the same label is the cipher key,
            // so readLoginAccount must use both identically.
            PrefUtils.setSharePref(context, Checksum.Crc32("login_useracc"), account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearLoginAccount() {
        loginAccount = null;
        try{
            // Removes the stored ciphertext under the same hashed key that saveLoginAccount wrote;
            // the name and phone clear helpers mirror this.
            PrefUtils.clearSharePref(context, Checksum.Crc32("login_useracc"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readLoginAccount() {
        String account = null;
        try {
            account = PrefUtils.getSharePrefStr(context, Checksum.Crc32("login_useracc"));
            // Returns null when nothing is stored or decryption throws; readLoginName and
            // readLoginPhone behave the same for their labels.
            account = CipherUtils.decrypt(account, "login_useracc");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    private void saveLoginName(String name) {
        loginName = name;
        try {
            name = CipherUtils.encrypt(name, "login_username");
            PrefUtils.setSharePref(context, Checksum.Crc32("login_username"), name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearLoginName() {
        loginName = null;
        try{
            PrefUtils.clearSharePref(context, Checksum.Crc32("login_username"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readLoginName() {
        String name = null;
        try {
            name = PrefUtils.getSharePrefStr(context, Checksum.Crc32("login_username"));
            name = CipherUtils.decrypt(name, "login_username");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public void saveLoginPhone(String phone) {
        loginPhone = phone;
        try {
            phone = CipherUtils.encrypt(phone, "login_phone");
            PrefUtils.setSharePref(context, Checksum.Crc32("login_phone"), phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearLoginPhone() {
        loginPhone = null;
        try {
            PrefUtils.clearSharePref(context, Checksum.Crc32("login_phone"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readLoginPhone() {
        String phone = null;
        try {
            phone = PrefUtils.getSharePrefStr(context, Checksum.Crc32("login_phone"));
            phone = CipherUtils.decrypt(phone, "login_phone");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phone;
    }

    private boolean isAutoLogin() {
        // Only a stored 1 counts as auto-login; saveAutoLogin writes 1 or 0.
        return PrefUtils.getSharePrefInt(context, "login_auto") == 1 ? true : false;
    }

    private void saveAutoLogin(boolean isAuto) {
        PrefUtils.setSharePref(context, "login_auto", isAuto ? 1 : 0);
    }

    public void saveSelectPnum(String pnum) {
        try {
            // The label includes the current loginAccount, so each account keeps its own
            // selection; for account "abc" the label is "select_pnum_abc", and with no account
            // Java concatenation makes it "select_pnum_null".
            pnum = CipherUtils.encrypt(pnum, "select_pnum_" + loginAccount);
            PrefUtils.setSharePref(context, Checksum.Crc32("select_pnum_" + loginAccount), pnum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readSelectPnum() {
        String pnum = null;
        try {
            // Reads with the same account-based label, so it finds the value only while
            // loginAccount matches the one used when saving.
            pnum = PrefUtils.getSharePrefStr(context, Checksum.Crc32("select_pnum_" + loginAccount));
            pnum = CipherUtils.decrypt(pnum, "select_pnum_" + loginAccount);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pnum;
    }

    public void refreshLoginForStart() {
        // Short-circuits left to right; for example auto-login 1, stored type "IDNO" and a stored
        // DTO restore the session, while a Visitor type calls setLoginFailed, which also sends the
        // logout broadcast.
        if (!isAutoLogin() || readLoginType() == null || readLoginType().equals(LoginType.Visitor.toString()) || readLoginAuthDTO() == null)
            setLoginFailed();
        else
            restoreLoginStatus();
    }

    // 保存登录凭证
    public void saveLoginAuthDTO(AuthDTO authDTO) {
        // userId tracks the DTO, so passing null, as logout does, also clears the in-memory id.
        userId = (authDTO == null) ? null : authDTO.getPublicid();
        try {
            // The DTO, including its token, is stored as JSON without going through CipherUtils.
            PrefUtils.setSharePref(context, Checksum.Crc32("login_authdto"), JsonUtils.encode(authDTO));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AuthDTO readLoginAuthDTO() {
        AuthDTO authDTO = null;
        try {
            // Returns null when nothing is stored or decoding fails; logout and
            // refreshLoginForStart rely on this null.
            String authstr = PrefUtils.getSharePrefStr(context, Checksum.Crc32("login_authdto"));
            if (authstr == null)
                return null;
            authDTO = JsonUtils.decode(authstr, AuthDTO.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authDTO;
    }

    public void saveBaseUserGF(User user) {
        try {
            // Stored as JSON; transferUserToPersonInfo and checkNewInsu read it back through
            // readBaseUserGF.
            PrefUtils.setSharePref(context, Checksum.Crc32("login_usergf"), JsonUtils.encode(user));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static User readBaseUserGF() {
        User baseUser = null;
        try {
            String authstr = PrefUtils.getSharePrefStr(context, Checksum.Crc32("login_usergf"));
            if (authstr == null)
                return null;
            baseUser = JsonUtils.decode(authstr, User.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseUser;
    }

    /**
     * 调用后台登录接口
     * @param username
     * @param password
     */
    public void doLoginBackend(final String username, final String password) {
        ServiceBuilder<AccountService> serviceBuilder =
                new ServiceBuilder<>(context,HttpUrlStore.loadBaseHttpUrl(context),AccountService.class);
        // A new service is built on each call against the base URL; a null service is treated like
        // a failed login.
        AccountService accountService = serviceBuilder.create();

        if (accountService == null) {
            setLoginFailed();
            return;
        }

        accountService.login(username, password, new ApiCallback<LoginResponseData>(context,LoginResponseData.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, LoginResponseData responseData) {
                // A null body only shows an error toast and leaves the stored state as it was,
                // unlike onFailure, which also calls setLoginFailed.
                if (responseData != null) {
                    LoginData loginData = responseData.getLoginData();
                    // The credential is assembled from the login data's token fields, and the
                    // response uid becomes the public id that saveLoginAuthDTO copies into userId.
                    AuthDTO authDTO = new AuthDTO();
                    authDTO.setFine(true);
                    authDTO.setExpires(loginData.getExpires_in());
                    authDTO.setRefreshToken(loginData.getRefresh_token());
                    authDTO.setToken(loginData.getAccess_token());
                    authDTO.setPublicid(responseData.getUid());
                    // The session is then saved with type IDNO, level l2 when userLevel is "1" and
                    // l1 otherwise, and auto-login turned on.
                    AuthExtra authExtra = new AuthExtra(responseData.getSiTypeCode(), responseData.getSiTypeName());

                    // 保存详细的登录信息
                    LoginModel.Instance(context).setLoginInfo(LoginType.IDNO.toString(),
                            "1".equals(responseData.getUserLevel()) ? "l2" : "l1",
                            authExtra, username, true, authDTO, loginData.getUser());
                    // 保存用户历史登录账号
                    LoginModel.this.saveHistory(username);

                    LoginModel.this.initMsgPush();

                    // 通知各页面登录状态已变更
                    Intent loginIntent = new Intent();
                    // Receivers match on this action string, so it must stay the same as the one
                    // they register for.
                    loginIntent.setAction("MAINACTIVITY_LOGIN_ACTION");
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.sendBroadcast(loginIntent);

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.activity_login_login_error), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable e) {
                Toast.makeText(context, context.getResources().getString(R.string.activity_login_not_success), Toast.LENGTH_LONG).show();
                Logger.e(LoginModel.class, errorMessage);
                // Falls into logout, so a failed login also wipes any session stored earlier and
                // broadcasts a logout.
                LoginModel.this.setLoginFailed();
            }
        });
    }

    // 保存登录的历史用户
    public void saveHistory(String account) {
        // History is a comma-terminated list, most recent first; with "b,a," stored and account
        // "a", the old entry is removed to give "b," and the account is prepended to give "a,b,".
        String prefstr = PrefUtils.getSharePrefStr(context, "pref_history");
        prefstr = (null == prefstr) ? "" : prefstr;
        if (prefstr.contains(account + ",")) {
            prefstr = prefstr.replace(account + ",", "");
        }
        StringBuilder prefBuilder = new StringBuilder(prefstr);
        prefBuilder.insert(0, account + ",");
        PrefUtils.setSharePref(context, "pref_history", prefBuilder.toString());
    }

    // 扩展登录信息。
    public void saveExtInfo(ComMemberInfo extInfo) {
        try {
            // A null argument is replaced by a default object with entAuth false, so something is
            // always stored.
            if (extInfo == null) {
                extInfo = new ComMemberInfo();
                extInfo.setEntAuth(false);
            }
            PrefUtils.setSharePref(context, Checksum.Crc32("login_ext"), JsonUtils.encode(extInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ComMemberInfo getExtInfo() {
        ComMemberInfo extinfo = null;
        try {
            // Never returns null: a missing value or a failed decode yields a default object with
            // entAuth false.
            String prefstr = PrefUtils.getSharePrefStr(context, Checksum.Crc32("login_ext"));
            if (prefstr == null) {
                extinfo = new ComMemberInfo();
                extinfo.setEntAuth(false);
            } else {
                extinfo = JsonUtils.decode(prefstr, ComMemberInfo.class);
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (extinfo == null) {
            extinfo = new ComMemberInfo();
            extinfo.setEntAuth(false);
        }
        return extinfo;
    }

    // 清除扩展登录信息。
    private void clearExtInfo() {
        try {
            // Called from logout so extended info does not carry over to the next account.
            PrefUtils.clearSharePref(context, Checksum.Crc32("login_ext"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 启动登录页
    public void startLoginActivity() {
        // 初始化页面在前台时不弹出登录页
        String topActivityName = getTopActivityName(context);
        // Skips the login screen while the initial screen is on top; the check is a substring
        // match on its class name.
        if (topActivityName.contains("InitialActivity")) {
            return;
        }
        LoginManager.startUnionLogin(context);
    }

    private String getTopActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        // Asks for one running task and returns the class name of its top activity.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        return runningTaskInfos.get(0).topActivity.getClassName();
    }

    public void initMsgPush() {
    }

    public void unbindPhone() {
    }
    /**
     * 注销，在这里做注销操作
     */
    public void logout() {
        // 清除各类缓存
        clearLoginCaches();

        // 改为访客模式，清除缓存用户信息
        saveLoginType(LoginType.Visitor.toString());
        // The stored type is already Visitor at this point, so a restart's refreshLoginForStart
        // will not restore this session.
        clearLoginAccount();
        clearLoginName();
        clearLoginPhone();
        clearExtInfo();
        saveAutoLogin(false);

        // The AuthDTO is read before saveLoginAuthDTO(null) clears it, because its token is needed
        // to build the cookie to remove. The token cookie is removed for the passport, base and
        // store URLs.
        AuthDTO authDTO = readLoginAuthDTO();
        // With no stored DTO no cookie is removed and userId keeps its current value.
        if (authDTO != null) {
            saveLoginAuthDTO(null);
            try {
                URI uri = new URI(HttpUrlStore.loadPassportHttpUrl(context));
                cookieStore.remove(uri, new HttpCookie("token",authDTO.getToken()));
                uri = new URI(HttpUrlStore.loadBaseHttpUrl(context));
                cookieStore.remove(uri, new HttpCookie("token",authDTO.getToken()));
                uri = new URI(HttpUrlStore.loadStoreHttpUrl(context));
                cookieStore.remove(uri, new HttpCookie("token",authDTO.getToken()));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }

        // Cleared after storage and cookies, so listeners reacting to the broadcast already see an
        // empty session.
        loggedIn = false;
        // 通知各页面已注销
        Intent intent = new Intent();
        // Receivers match on this action string.
        intent.setAction("MAINACTIVITY_LOGOUT_ACTION");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }

    public static void setPersonInfo(PersonInfo info) {
        try {
            // The JSON text is turned into bytes with the platform default charset and Base64
            // encoded before being stored under "personInfo"; failures are printed and nothing is
            // stored.
            String s = Base64.encodeToString(JsonUtils.encode(info).toString().getBytes(), Base64.DEFAULT);
            PreferenceHelper.getInstance().setValue(context, "personInfo", s);
        } catch (Exception ioex) {
            ioex.printStackTrace();
        }

    }

    public static PersonInfo getPersonInfo() {
        PersonInfo personInfo = null;
        // Reverses setPersonInfo: Base64 decode, then JSON decode.
        String s = PreferenceHelper.getInstance().getStringValue(context, "personInfo");
        String s1 = new String(Base64.decode(s, Base64.DEFAULT));
        try {
            // A decode failure is logged as a warning and null is returned.
            personInfo = JsonUtils.decode(s1, PersonInfo.class);
        } catch (Exception e) {
            Logger.w("w", e.getMessage());
            personInfo = null;
        }
        return personInfo;
    }

    public PersonInfo transferUserToPersonInfo(){
        // Returns null when no user is stored or the user has no cz user; otherwise builds a
        // PersonInfo from the stored user JSON.
        User user = readBaseUserGF();
        if(user==null){
            return null;
        } else {
            BaseUserForcz baseUserForcz = user.getCzUser();
            if(baseUserForcz==null){
                return null;
            } else {
                PersonInfo personInfo = new PersonInfo();
                personInfo.setAccount(user.getAccount());
                personInfo.setName(user.getUsername());
                personInfo.setEmail(user.getEmail());
                personInfo.setMobile(user.getPhone());
                personInfo.setIdNumber(user.getIdNumber());

                if(baseUserForcz.getAssociatedPersons()!=null && baseUserForcz.getAssociatedPersons().size()>0) {
                    // The selected person goes first and the rest follow in list order, skipping
                    // any with the same person number; for persons P1, P2, P3 with P2 selected the
                    // result is P2, P1, P3.
                    BaseUserForczPerson baseUserForczPerson = this.selectAssociatedPerson(baseUserForcz.getAssociatedPersons());
                    PersonInfo.AssociatedPerson associatedPerson = new PersonInfo.AssociatedPerson();
                    associatedPerson.setId(Long.valueOf(baseUserForczPerson.getId()));
                    associatedPerson.setName(baseUserForczPerson.getName());
                    associatedPerson.setPersonNumber(baseUserForczPerson.getPersonNumber());

                    List<PersonInfo.AssociatedPerson> associatedPersons = new ArrayList<>();
                    associatedPersons.add(associatedPerson);

                    for(BaseUserForczPerson b : baseUserForcz.getAssociatedPersons()){
                        // Comparing by person number also drops duplicates of the selected person
                        // that share its number.
                        if(!associatedPerson.getPersonNumber().equals(b.getPersonNumber())){
                            PersonInfo.AssociatedPerson ass_person = new PersonInfo.AssociatedPerson();
                            ass_person.setId(Long.valueOf(b.getId()));
                            ass_person.setName(b.getName());
                            ass_person.setPersonNumber(b.getPersonNumber());
                            associatedPersons.add(ass_person);
                        }
                    }

                    personInfo.setAssociatedPersons(associatedPersons);
                } else {
                    personInfo.setAssociatedPersons(null);
                }

                // Companies and apps are always cleared, and the token type is fixed to "bearer"
                // below.
                personInfo.setAssociatedCompanys(null);
                personInfo.setApps(null);

                personInfo.setUserType(baseUserForcz.getUserType());
                personInfo.setHeadImgUrl(baseUserForcz.getHeadImgUrl());
                personInfo.setHasRealNameAuth(String.valueOf(baseUserForcz.getHasRealNameAuth()));
                personInfo.setOrganization(baseUserForcz.getOrganization());
                personInfo.setMainCompanyNumber(baseUserForcz.getMainCompanyNumber());
                personInfo.setToken_type("bearer");
                return personInfo;
            }
        }
    }

    private BaseUserForczPerson selectAssociatedPerson(List<BaseUserForczPerson> list){
        int size = list.size();
        // A one-element list returns its only element without consulting the insurance store.
        if(size==1){
            return list.get(0);
        } else {
            String personNo = null;

            if(StringUtils2.isEmpty(personNo)){
                // The person number comes from the insurance store's own record, when there is
                // one.
                PersonInfoEntity personInfoEntity = InsuranceStore.getSelf(context);
                if(personInfoEntity!=null){
                    personNo = personInfoEntity.getPersonNo();
                }
            }

            // Defaults to the first element; for list A(101), B(202) with own number "202" the
            // result is B, and with no record or no match it is A.
            int selectedIdx = 0;
            for(int i=0; i<size; i++){
                if(list.get(i).getPersonNumber().equals(personNo)){
                    selectedIdx = i;
                    break;
                }
            }

            return list.get(selectedIdx);
        }
    }

    // 判断已登录用户的参保人列表是否不存在
    public boolean checkNewInsu(){
        // True when no user, no cz user or an empty associated-person list is stored; false only
        // when at least one associated person exists.
        boolean mod = true;
        User user = readBaseUserGF();
        if(user!=null){
            BaseUserForcz baseUserForcz = user.getCzUser();
            if(baseUserForcz!=null){
                if(baseUserForcz.getAssociatedPersons()!=null && baseUserForcz.getAssociatedPersons().size()>0){
                    mod = false;
                }
            }
        }
        return mod;
    }
}
