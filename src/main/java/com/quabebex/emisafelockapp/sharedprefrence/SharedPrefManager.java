/*
 * Keeps the app's settings, login session data and status flags as key/value pairs in one private
 * Android SharedPreferences file named by SHARED_PREF_NAME. Callers get the single shared instance
 * through getInstance, then use paired save/get or set/is methods. Each method reopens the same
 * file through the stored static Context, so every getter reads what its partner wrote. Writes go
 * through Editor.apply, which updates the in-memory copy at once and writes to disk in the
 * background. Getters fall back to null, false or a fixed letter when a key was never written, and
 * a few generic methods let callers read and write their own keys in the same file.
 */
package com.quabebex.emisafelockapp.sharedprefrence;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    /**
     * These strings are the key names actually stored on disk; renaming one leaves values saved
     * under the old name unreadable through these methods.
     */
    private static final String TAG_IS_MY_APP_LAUNCHER = "isMyAppLauncher";
    private static final String TAG_TOKEN = "firebaseToken";
    private static final String TAG_FRP1_STATUS = "frp1";
    private static final String TAG_FRP2_STATUS = "frp2";
    private static final String TAG_BATTERY_PWR_USAGE_START = "BattPwrUsage";
    private static final String TAG_GETLOCK_REQUEST_STATUS = "isLockRequest";
    private static final String TAG_GETUNINSTALL_REQUEST_STATUS = "isUninstallRequest";
    private static final String LOCK_TASK_MODE = "locktaskmode";
    private static final String DEALER_MESSAGE_UI = "dealermsg";
    private static final String PASSWORD_RESET = "PASS";
    private static final String IS_REMEMBER = "IsRemember";
    private static final String IS_FCM_SUBSCRIBED = "IsFcmSubscribed";
    private static final String TAG_DEVICE_LOCK = "isdevicelock";

    /**
     * Every method opens this one file, so all keys here share a single namespace, including keys
     * that callers pass to the generic methods further down.
     */
    private static final String SHARED_PREF_NAME = "lockAppPref";
    private static final String KEY_EMAIL = "emailid";
    private static final String USER_PHONE = "userphonenumber";
    private static final String KEY_PHONE = "phone";
    private static final String PHON_LOCK_SCREEN = "phonlockscreen";
    /**
     * Written only by saveLockScrenData. It is kept apart from PHON_LOCK_SCREEN, which comes from
     * createLoginSession, so both values can be stored at the same time.
     */
    private static final String PHON_LOCK_SCREEN_ONLINE = "PHON_LOCK_SCREEN_ONLINE";
    private static final String KEY_NAME = "name";
    private static final String DEALER_SHOP_NAME = "dealerShopName";
    private static final String NAME_LOCK_ONLINE = "NAME_LOCK_ONLINE";
    private static final String KEY_DEALERNAME = "dealername";
    private static final String KEY_DEALERCODE = "dealercode";
    private static final String KEY_DEALERPHONE = "dealerphone";
    /**
     * Written both by createLoginSession and by saveUserId, so whichever of those is applied last
     * decides what getUserId returns.
     */
    private static final String KEY_ID = "id";
    private static final String QR_URL = "qrurl";
    private static final String KEY_KEYCODE = "keycode";
    private static final String KEY_IMEI = "imei";
    private static final String IMEI_ONLINE = "IMEI_ONLINE";
    private static final String KEY_NFPLFLAG = "nfplflag";
    private static final String SHOP_ONLINE = "SHOP_ONLINE";
    private static final String DEALER_QR_ONLINE = "DEALER_QR_ONLINE";
    /**
     * Written both by createLoginSession and by saveRandomNumber; the later write replaces the
     * earlier one.
     */
    private static final String RAN_NUM = "ranNum";
    private static final String KEY_DEFAULT_LAUNCH = "default_launcher";
    /**
     * Static and shared by every method. It is set only when the first instance is created, so the
     * Context from that first call is used for all later reads and writes.
     */
    private static Context mCtx;
    private static SharedPrefManager mInstance;
    /**
     * Holds a boolean, unlike the string keys frp1 and frp2. Reading it with getString, for
     * example through getData("frp_added"), throws ClassCastException.
     */
    private static final String KEY_FRP = "frp_added";
    private static final String LONGITUDE_USER = "longitude_user";
    private static final String LATITUDE_USER = "latitude_user";
    private static final String KEY_SETUP = "setup";
    /**
     * Private so that instances come only from getInstance. The constructor stores the context in
     * the static field that every method reads.
     */
    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and create two instances.
     * After the first call, the context argument is ignored and the same object is returned.
     */
    public synchronized static SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
            // Repeats the assignment the constructor just made, so mCtx ends up with the same
            // context either way.
            mCtx = context;
        }
        return mInstance;
    }

    //this method will store the token
    public boolean saveDeviceToken(String token) {
        // Returns true unconditionally, because apply reports nothing back. The result does not
        // say whether the disk write succeeded.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // SharedPreferences treats putString with a null value as removing the key. Saving null
        // here therefore makes getDeviceToken return null again.
        editor.putString(TAG_TOKEN, token);
        editor.apply();
        return true;
    }


    public boolean savePassword(String password) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored exactly as given under the key PASS. getPassword returns that string, or null if
        // it was never saved.
        editor.putString(PASSWORD_RESET, password);
        editor.apply();
        return true;
    }

    public String getPassword() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PASSWORD_RESET, null);
    }

    public void saveIsMyappLauncher(boolean isLauncher) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Read back by isMyAppLauncher, which reports false until this method has stored true.
        editor.putBoolean(TAG_IS_MY_APP_LAUNCHER, isLauncher);
        editor.apply();
    }

    public void setLockTaskMode(boolean lockTaskMode) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Read back by isLockTaskActive, which defaults to false when nothing has been stored.
        editor.putBoolean(LOCK_TASK_MODE, lockTaskMode);
        editor.apply();
    }

    public void saveDealerMessage(String message) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // getDealerMsg returns this string, or null if no message has been saved.
        editor.putString(DEALER_MESSAGE_UI, message);
        editor.apply();
    }

    public String getDealerMsg() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DEALER_MESSAGE_UI, null);
    }

    public boolean isLockTaskActive() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(LOCK_TASK_MODE, false);
    }

    public void saveDeviceLockStatus(String isdeviceLock) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a string, not a boolean. Callers of getDeviceLockStatus compare letters rather
        // than true/false.
        editor.putString(TAG_DEVICE_LOCK, isdeviceLock);
        editor.apply();
    }

      //this method will fetch the device token
    public String getDeviceToken() {
        // Null until saveDeviceToken has stored a non-null token.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TOKEN, null);
    }

    public boolean isMyAppLauncher() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TAG_IS_MY_APP_LAUNCHER, false);
    }

    public String getDeviceLockStatus() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns "Q" when no status was saved. Since storing null removes the key, this getter
        // never returns null.
        return sharedPreferences.getString(TAG_DEVICE_LOCK, "Q");
    }

    public void savefrpStatus1(String frpstatus1) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // frp1 and frp2 are independent string keys, each with its own getter that returns null
        // until set. Neither touches the boolean stored under KEY_FRP.
        editor.putString(TAG_FRP1_STATUS, frpstatus1);
        editor.apply();
    }

    public void savefrpStatus2(String frpstatus2) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_FRP2_STATUS, frpstatus2);
        editor.apply();
    }


    public String getFRP1Status() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_FRP1_STATUS, null);
    }

    public String getFRP2Status() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_FRP2_STATUS, null);
    }

    public void saveRequestLockStatus(String isLockRequest) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Kept as a string. getRequestLockStatus returns null rather than a letter when nothing
        // was saved, unlike the uninstall status below.
        editor.putString(TAG_GETLOCK_REQUEST_STATUS, isLockRequest);
        editor.apply();
    }

    public String getRequestLockStatus() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_GETLOCK_REQUEST_STATUS, null);
    }

    public void saveUninstallStatus(String isUninstallRequest) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_GETUNINSTALL_REQUEST_STATUS, isUninstallRequest);
        editor.apply();
    }

    public String getUninstallStatus() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Falls back to "N" when the key is absent. Because a null write removes the key, the
        // result is never null.
        return sharedPreferences.getString(TAG_GETUNINSTALL_REQUEST_STATUS, "N");
    }

    public void saveQrurl(String qrurl) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Read back by getQrUrl, which returns null until a URL is stored.
        editor.putString(QR_URL, qrurl);
        editor.apply();
    }

    public String getQrUrl() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(QR_URL, null);
    }


    /**
     * Writes all fourteen login values through one editor, so they become visible together when
     * that editor is applied. A null argument removes its key instead of storing null, and that
     * key's getter then returns its default; for example, a null nfplflag makes getNfplFlag return
     * "N".
     */
    public void createLoginSession(String id, String name, String phone, String email, String dealercode,
                                   String keycode, String imei, String dealername,
                                   String dealerphone, String nfplflag, String ranNum, String phonlockscreen, String phoneno, String shopName) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // KEY_ID here and RAN_NUM below are also written by saveUserId and saveRandomNumber.
        // Whichever write is applied last wins.
        editor.putString(KEY_ID, id);
        editor.putString(KEY_NAME, name);
        // phone and phoneno go to different keys: KEY_PHONE and USER_PHONE. getUserPhoneNo reads
        // the USER_PHONE value.
        editor.putString(KEY_PHONE, phone);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_DEALERCODE, dealercode);
        editor.putString(KEY_KEYCODE, keycode);
        // The imei argument lands under KEY_IMEI, which getDealerImeiNumber reads. It does not go
        // under IMEI_ONLINE.
        editor.putString(KEY_IMEI, imei);
        editor.putString(KEY_DEALERNAME, dealername);
        editor.putString(KEY_DEALERPHONE, dealerphone);
        editor.putString(KEY_NFPLFLAG, nfplflag);
        editor.putString(RAN_NUM, ranNum);
        editor.putString(PHON_LOCK_SCREEN, phonlockscreen);
        editor.putString(USER_PHONE, phoneno);
        editor.putString(DEALER_SHOP_NAME, shopName);

        // setRemember opens its own editor and applies it immediately. The remember flag is
        // therefore committed before the session fields staged above, not in the same batch.
        setRemember(true);
        // commit changes
        editor.apply();
    }

    public String getDealerName() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Null when no login session has stored a dealer name.
        return sharedPreferences.getString(KEY_DEALERNAME, null);
    }

    public String getDealerCode() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_DEALERCODE, null);
    }

    public String getDealerShopName() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DEALER_SHOP_NAME, null);
    }

    public String getUserPhoneNo() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_PHONE, null);
    }

    public String getPhonLockScreen() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns the login-session value. The value from saveLockScrenData is read by
        // getPhoneLockScreenOnline instead.
        return sharedPreferences.getString(PHON_LOCK_SCREEN, null);
    }

    public String getDealerphone() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_DEALERPHONE, null);
    }

    public String getNfplFlag() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to "N" rather than null, so with the key absent or removed, the result is still
        // a non-null letter.
        return sharedPreferences.getString(KEY_NFPLFLAG, "N");
    }


    public boolean isRemember() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Becomes true after either createLoginSession or saveLockScrenData, since both call
        // setRemember(true). On an empty store it is false.
        return sharedPreferences.getBoolean(IS_REMEMBER, false);
    }

    public void setRemember(boolean isRemember) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_REMEMBER, isRemember);
        editor.apply();
    }

    public boolean isFcmSubscribed() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // False until setFcmSubscribed(true) has been applied.
        return sharedPreferences.getBoolean(IS_FCM_SUBSCRIBED, false);
    }

    public void setFcmSubscribed(boolean flag) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FCM_SUBSCRIBED, flag);
        editor.apply();
    }

    public void saveSetupCompleted(String setup) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a string. getSetupCompleted returns null until something is saved, so callers
        // must handle null as well as whatever values they store.
        editor.putString(KEY_SETUP, setup);
        editor.apply();
    }

    public String getSetupCompleted() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SETUP, null);
    }

    public boolean isBatteryPwrUsgStartChecked() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Defaults to false. It is written only by setBatteryPwrUsgChecked.
        return sharedPreferences.getBoolean(TAG_BATTERY_PWR_USAGE_START, false);
    }

    public void setBatteryPwrUsgChecked(boolean isChecked) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(TAG_BATTERY_PWR_USAGE_START, isChecked);
        editor.apply();
    }

    public void saveDefaultLauncher(String defaultLaunch) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Read back by getDefaultLauncher, which returns null until set.
        editor.putString(KEY_DEFAULT_LAUNCH, defaultLaunch);
        editor.apply();
    }

    public String getDefaultLauncher() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_DEFAULT_LAUNCH, null);
    }

    public String getDealerImeiNumber() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Reads the imei saved by createLoginSession. The lock-screen IMEI from saveLockScrenData
        // is read by getImeiOnline.
        return sharedPreferences.getString(KEY_IMEI, null);
    }

    public void saveFRPStatus(boolean status) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A single boolean under "frp_added", separate from the frp1/frp2 string statuses.
        editor.putBoolean(KEY_FRP, status);
        editor.apply();
    }

    public boolean getFRPStatus() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(KEY_FRP, false);
    }

    public void saveUserId(String userId) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Replaces the id stored by createLoginSession, and getUserId returns this newer value.
        editor.putString(KEY_ID, userId);
        editor.apply();
    }

    public void saveRandomNumber(String ranNum) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Replaces the ranNum stored by createLoginSession; getRanNum returns whichever was
        // applied last.
        editor.putString(RAN_NUM, ranNum);
        editor.apply();
    }

    public String getRanNum() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(RAN_NUM, null);
    }

    public String getUserId() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_ID, null);
    }


    public String getNameLockOnline() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // The five *Online getters read keys that only saveLockScrenData writes. Each returns null
        // until that method has stored a non-null value for its field.
        return sharedPreferences.getString(NAME_LOCK_ONLINE, null);
    }

    public String getPhoneLockScreenOnline() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PHON_LOCK_SCREEN_ONLINE, null);
    }

    public String getDealerQrOnline() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DEALER_QR_ONLINE, null);
    }

    public String getShopOnline() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SHOP_ONLINE, null);
    }

    public String getImeiOnline() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(IMEI_ONLINE, null);
    }

    public void saveUsersLatLong(String latitude, String longitude) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Both coordinates go through one editor, so a reader never sees a new latitude next to an
        // old longitude. They stay strings, and the getters return them unparsed, or null if never
        // saved.
        editor.putString(LATITUDE_USER, latitude);
        editor.putString(LONGITUDE_USER, longitude);
        editor.apply();
    }

    public String getLatitudeUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LATITUDE_USER, null);
    }

    public String getLongitudeUser() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LONGITUDE_USER, null);
    }


    public void putBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The caller picks any key in the shared file. Writing a boolean under a key that a getter
        // here reads as a string, such as "isLockRequest", makes that getter throw
        // ClassCastException.
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean value) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // The second argument is the default returned when the key is absent. A key that holds a
        // string throws ClassCastException here.
        return sharedPreferences.getBoolean(key, value);
    }

    public boolean wasSimPreviouslyPresent() {
        // This key literal is written only by markSimAsPresent, so the result is false until that
        // method stores true.
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean("was_sim_previously_present", false);
    }

    public void markSimAsPresent(boolean present) {
        // Passing false stores false rather than removing the key; wasSimPreviouslyPresent returns
        // false either way.
        mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("was_sim_previously_present", present)
                .apply();
    }

    public boolean isUserEnrolled() {
        // Uses the literal key "is_user_enrolled", shared only with markUserEnrolled, and defaults
        // to false.
        return mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .getBoolean("is_user_enrolled", false);
    }

    public void markUserEnrolled(boolean enrolled) {
        mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_user_enrolled", enrolled)
                .apply();
    }




    public boolean isLockedFromDealer() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Reads the literal key "is_user_locked_e1", which putLockedFromDealer writes, and
        // defaults to false.
        return sharedPreferences.getBoolean("is_user_locked_e1", false);
    }
    public void putLockedFromDealer(boolean value) {
        // Applies immediately, so isLockedFromDealer sees the new value at once, even before it
        // reaches disk.
        mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_user_locked_e1", value)
                .apply();
    }


    public boolean isTokenSynced() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // The literal key "token_synced" is shared only with setTokenSynced and is false on an
        // empty store.
        return sharedPreferences.getBoolean("token_synced", false);
    }

    public void setTokenSynced(boolean synced) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("token_synced", synced);
        editor.apply();
    }


    public boolean isOfflineCodeSynced() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // The literal key "code_synced" is shared only with setOfflineCodeSynced and defaults to
        // false.
        return sharedPreferences.getBoolean("code_synced", false);
    }

    public void setOfflineCodeSynced(boolean synced) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("code_synced", synced);
        editor.apply();
    }

    public void saveData(String tag, String data) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The tag is any key in the same file as the fixed keys above. A tag such as "id"
        // overwrites the session id that getUserId returns, and a null data value removes the key.
        editor.putString(tag, data);
        editor.apply();
    }

    public String getData(String tag) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns null for an absent tag. If the tag holds a boolean, for example "token_synced",
        // SharedPreferences throws ClassCastException.
        return sharedPreferences.getString(tag, null);
    }

    public void saveLastWallpaper(String tag, String data) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Behaves exactly like saveData. A value saved through either method can be read through
        // getData or getLastWallpaper with the same tag.
        editor.putString(tag, data);
        editor.apply();
    }

    public String getLastWallpaper(String tag) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing is stored under the tag.
        return sharedPreferences.getString(tag, null);
    }

    /**
     * Stores the five lock-screen values under the *_ONLINE keys, apart from the login-session
     * keys, so both sets can be held at once. A null argument removes its key, and the matching
     * *Online getter then returns null.
     */
    public void saveLockScrenData(String nameLockOnline, String phonelockScreen,
                                  String imiLock, String shopOnline, String dealerQrOnline) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(NAME_LOCK_ONLINE, nameLockOnline);
        editor.putString(PHON_LOCK_SCREEN_ONLINE, phonelockScreen);
        editor.putString(IMEI_ONLINE, imiLock);
        editor.putString(SHOP_ONLINE, shopOnline);
        editor.putString(DEALER_QR_ONLINE, dealerQrOnline);
        // As in createLoginSession, the remember flag is applied through its own editor before the
        // five values above are applied.
        setRemember(true);
        editor.apply();
    }

}
