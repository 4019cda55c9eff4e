/*
 * Runs the Cocos2d-x game as an Android activity and gives the native or script side static entry
 * points into the device, the account SDK proxy and event tracking. onCreate stores the task-root
 * activity in the static instance field, and many bridge methods read that field, so they return
 * empty or zero results before it is set. Account calls are forwarded to XYSDKProxy only while its
 * isInit reports true, and lifecycle callbacks are passed on to it after the superclass handles
 * them. logEvent splits a pipe-separated message and sends it to XYSDKProxy and AppsFlyer, while
 * unzipObb extracts the main expansion OBB into the app's private files directory.
 */
package com.landeno.xygame;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class XYGame extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Set in onCreate only when this activity is the task root; static bridge methods use it as
     * their Context and as the target for UI-thread work.
     */
    public static XYGame instance;
    /**
     * Log tag shared by the bridge methods; some calls pass the same literal string directly
     * instead.
     */
    public static String TAG = "jswrapper";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * prompt.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Gates the extra payload logging in cppBridgeCall; it returns true with no condition.
     */
    public static Boolean isDebugNet() {
        return true;
    }

    /**
     * Checks the storage permission on API 23 and prompts the user if it is missing.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        int permission;
        // Only API level 23 exactly takes this branch; every other level returns true without any
        // check. On 23 the method returns false even when the permission is already held, and
        // onCreate ignores the result.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // Only the read permission is checked, but when it is missing both entries of
            // PERMISSIONS_STORAGE are requested together.
            permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is inspected, which is READ_EXTERNAL_STORAGE because of the
        // order in PERMISSIONS_STORAGE.
        if (requestCode == REQUEST_EXTERNAL_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // On a grant the app restarts itself: it finishes this activity, starts the launch
            // activity again and kills the current process, so the new launch begins in a fresh
            // process.
            finish();
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // Any other request code, an empty result or a denial shows the message and ends the
            // process at once.
            Toast.makeText(this, "Get permission failed", Toast.LENGTH_LONG).show();
            System.exit(0);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-root copy of the activity keeps the superclass setup but skips the rest, so
        // instance and the SDK proxy stay bound to the root activity.
        if (!isTaskRoot()) {
            return;
        }
        instance = this;
        //请求存储权限
        verifyStoragePermissions(this);

        Log.d("jswrapper", "XYGame onCreate instanceXYSDKProxy");
        // The saved state Bundle is passed through so the proxy can restore its own state.
        XYSDKProxy.getInstance().init(this, "2011", "106", savedInstanceState);
        // The final false turns off Bugly's debug mode; crash reporting is set up after the SDK
        // proxy.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Returns 1 when extraction succeeds and 0 when the path lookup or the extraction fails, so
     * the native side gets a plain int.
     */
    public int unzipObb(){
        Log.i("jswrapper", "ready to read obb file");
        String obbFilePath = getObbFilePath();
        // getObbFilePath returns an empty string when the package lookup fails.
        if (obbFilePath.isEmpty()) {
            return 0;
        }
        Log.i("jswrapper", "obbFilePath = " + obbFilePath);
        // The destination is built from the package name, e.g.
        // /data/data/com.landeno.xygame/files/cache-assets.
        String pathSave = "/data/data/" + getPackageName() + "/files/cache-assets";
        if (unzipFile(obbFilePath, pathSave)) {
            return 1;
        }
        return 0;
    }

    protected String getObbFilePath(){
        try {
            String packageName = this.getPackageName();
            int versionCode = this.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            Log.i("jswrapper", "packageName = " + packageName + ", versionCode = " + versionCode);
            // For versionCode 12 and package com.landeno.xygame this gives
            // <obbDir>/main.12.com.landeno.xygame.obb, the standard name of the main expansion
            // file.
            return getObbDir().getPath() + File.separator + "main." + versionCode + "." + packageName + ".obb";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("jswrapper", "getObbFilePath failed");
            return "";
        }
    }

    /**
     * Streams the archive entry by entry, creating directories and writing files under savePath.
     * It returns false at the first failure or exception and true once every entry is written;
     * files written before a failure stay on disk.
     */
    protected static boolean unzipFile(String zipFileName, String savePath) {
        ZipInputStream zipInput = null;
        FileOutputStream fileoutputstream = null;
        try {
            File zipFile = new File(zipFileName);
            if (!zipFile.exists()) {
                Log.e("jswrapper", "obb file not existed, path = " + zipFileName);
                return false;
            }
            File saveDirectory = new File(savePath);
            if (!saveDirectory.exists()) {
                if (!saveDirectory.mkdirs()) {
                    Log.e("jswrapper", "create unObb dir failed");
                    return false;
                }
            }
            // entries must stay inside the target directory
            String canonicalSavePath = saveDirectory.getCanonicalPath() + File.separator;

            zipInput = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            String zipEntryFileName;
            // getNextEntry positions the stream at the entry's data, so the read loop below stops
            // with -1 at the end of the current entry only.
            while ((entry = zipInput.getNextEntry()) != null) {
                zipEntryFileName = entry.getName();

                if (entry.isDirectory()) {
                    // strip the trailing separator of the directory entry
                    zipEntryFileName = zipEntryFileName.substring(0, zipEntryFileName.length() - 1);
                    // A directory that already exists is accepted; mkdirs also creates any missing
                    // parents.
                    File unzipSubDir = new File(savePath + File.separator + zipEntryFileName);
                    if (!unzipSubDir.exists()) {
                        if (!unzipSubDir.mkdirs()) {
                            Log.e(TAG, "create unzip sub dir fail, dirName = " + unzipSubDir.getName());
                            return false;
                        }
                    }
                } else {
                    File unzipSubFile = new File(savePath + File.separator + zipEntryFileName);
                    // getCanonicalPath resolves segments such as "..", so an entry named ../x
                    // lands outside the target and aborts the whole extraction with false.
                    if (!unzipSubFile.getCanonicalPath().startsWith(canonicalSavePath)) {
                        Log.e(TAG, "zip entry outside target dir, fileName = " + unzipSubFile.getName());
                        return false;
                    }
                    String subFileParentDir = unzipSubFile.getParent();
                    if (subFileParentDir == null) {
                        Log.e(TAG, "get sub file parent dir fail, fileName = " + unzipSubFile.getName());
                        return false;
                    }

                    File subFileParentDirFile = new File(subFileParentDir);
                    // When a plain file sits where the parent directory should be, mkdirs fails
                    // and extraction stops.
                    if (!subFileParentDirFile.exists() || !subFileParentDirFile.isDirectory()) {
                        if (!subFileParentDirFile.mkdirs()) {
                            Log.e(TAG, "create sub file parent dir fail, fileName = " + unzipSubFile.getName());
                            return false;
                        }
                    }

                    // A file left by an earlier run is overwritten.
                    if (!unzipSubFile.exists() && !unzipSubFile.createNewFile()) {
                        Log.e(TAG, "create sub file fail, fileName = " + unzipSubFile.getName());
                        return false;
                    }

                    // Opening without append truncates the file, so a longer file from an earlier
                    // run does not keep stale trailing bytes.
                    fileoutputstream = new FileOutputStream(unzipSubFile);
                    int readLen = 0;
                    // Copies in 1 KB chunks and flushes after each write.
                    byte[] readByte = new byte[1024];
                    while ((readLen = zipInput.read(readByte)) != -1) {
                        fileoutputstream.write(readByte, 0, readLen);
                        fileoutputstream.flush();
                    }
                    // Closing per entry keeps one output stream open at a time; the variable still
                    // refers to the last stream, so the finally block closes whichever stream was
                    // opened last.
                    fileoutputstream.close();
                }
            }
            zipInput.close();
        } catch (Exception e) {
            Log.e(TAG, "unzipFile fail exception [" + zipFileName + "], and [" + savePath + "]");
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (fileoutputstream != null) fileoutputstream.close();
                if (zipInput != null) zipInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Cocos2dxActivity calls this to build its GL surface, so the buffer format chosen here
        // applies to the whole game's rendering.
        Cocos2dxGLSurfaceView cocos2dxGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565, 16-bit depth and 8-bit stencil buffer
        cocos2dxGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        Log.i(TAG, "Cocos2dxGLSurfaceView onCreateView()");
        return cocos2dxGLSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle forward to XYSDKProxy runs after the superclass callback has finished.
        XYSDKProxy.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        XYSDKProxy.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XYSDKProxy.getInstance().onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; results from other activities are not passed to the SDK proxy.
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "void onNewIntent");
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onStop() {
        super.onStop();
        XYSDKProxy.getInstance().onStop();
        Log.d(TAG, "onStop");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The proxy writes into the same Bundle after the superclass has stored the activity
        // state.
        XYSDKProxy.getInstance().onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState");
    }


    protected void onStart() {
        super.onStart();
        XYSDKProxy.getInstance().onStart();
        Log.i(TAG, "void onStart");
    }

    /**
     * Static entry from native code; when no activity is registered the call is dropped after the
     * optional logging.
     */
    public static void cppBridgeCall(final String strJson) {
        if (isDebugNet()) {
            Log.d(TAG, String.format("cppBridgeCall %s", strJson));
        }
        if (instance == null)
            return;
        instance.doCppBridgeCall(strJson);
    }

    /**
     * Parses the JSON on the calling thread and drops unparseable input; a call without a name is
     * dropped on the UI thread. The window changes run on the UI thread, because window flags
     * belong to the view hierarchy owned by that thread.
     */
    public void doCppBridgeCall(final String strJson) {
        Log.d(TAG, "doCppBridgeCall");
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(strJson);
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            return;
        }
        // jsonObj is already parsed here, so the UI-thread task only reads fields from it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String name = null;
                try {
                    // A payload without a string name throws JSONException, and the task returns
                    // without effect.
                    name = jsonObj.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // For example {"name":"keepScreenOn","keep":true} adds FLAG_KEEP_SCREEN_ON and
                // "keep":false clears it; if keep is missing or not a boolean, the error is logged
                // and the flag stays as it was.
                if (name.compareTo("keepScreenOn") == 0
                        ) {
                    try {
                        if (jsonObj.getBoolean("keep") == true) {
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (name.compareTo("getAvailableMemory") == 0) {
                } else if (name.compareTo("getTotalMemory") == 0) {
                }
            }
        });
    }

    /**
     * Returns the same constant on every call instead of a value derived from the device.
     */
    public static String getDeviceID()
    {
        String devID = "10000";
        Log.d(TAG, "XYGame getDeviceID success");
        return devID;
    }

    /**
     * Gives the default locale's language code at call time, e.g. "en".
     */
    public static String getLocalLanguage(){
        return Locale.getDefault().getLanguage();
    }

    /**
     * The key selects a single value and the result is returned as a string. An unknown key gives
     * an empty string, and most keys also give an empty or default value when no activity is
     * registered.
     */
    @SuppressLint("NewApi")
    public static String getDeviceParams(int iKeyValue)
    {
        Log.d(TAG, "XYGame getDeviceParams Enter, Type:" + iKeyValue);

        String strResult = "";
        switch (iKeyValue)
        {
            case 0:
            {
                StringBuilder strBuff = new StringBuilder();
                // Without a registered activity, key 0 returns an empty query string.
                if (null != instance) {

                    // Gives, for example,
                    // "platform=android&package_name=com.landeno.xygame&system_version=9&device_model=...".
                    // Only the model is URL-encoded. Manufacturer, release and serial are appended
                    // as they are.
                    strBuff.append("platform=")
                            .append("android")
                            .append("&package_name=").append(instance.getPackageName())
                            .append("&system_version=").append(Build.VERSION.RELEASE);

                    try {
                        strBuff.append("&device_model=")
                                .append(URLEncoder.encode(Build.MODEL, "UTF-8"))
                                .append("&manufacturer=").append(Build.MANUFACTURER);
                        // SERIAL is read only on API 9 or later; the NewApi lint suppression on
                        // this method covers this and similar calls.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            strBuff.append("&serial=").append(Build.SERIAL);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                strResult = strBuff.toString();
                Log.d(TAG, "result=" + strResult);
            } break;
            case 1:
                strResult = "android";
                break;
            case 2:
                if (null != instance)
                    strResult = instance.getPackageName();
                break;

            case 3:
                if (null != instance)
                {
                    strResult = "1.0.0.0";

                    try {
                        PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
                        strResult = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                else
                    strResult = "1.0";
                break;
            case 4:
                if (null != instance)
                {
                    Log.d(TAG, "XYGame getDeviceParams Type 4 getXYChannelId" + FunctionConst.getInstance(instance).XYChannelId);
                    // Returns the XYChannelId field of the object that FunctionConst.getInstance
                    // gives back for this activity.
                    strResult = FunctionConst.getInstance(instance).XYChannelId;
                }
                break;
            case 5:
                if(null != instance)
                {
                    // Reports "1" when the device declares telephony support and "0" otherwise;
                    // with no activity the result is also "0".
                    boolean supportTelePhony = instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
                    if(supportTelePhony)
                    {
                        strResult = "1";
                    }
                    else
                    {
                        strResult = "0";
                    }
                }
                else
                    strResult = "0";
                break;
            case 6:
                if (null != instance){
                    // The memory size in bytes is written as a decimal string, e.g. "2147483648"
                    // for 2 GiB.
                    strResult = String.valueOf(instance.getAvailableMemory());
                }
                break;
            case 7:
                if (null != instance){
                    strResult = String.valueOf(instance.getTotalMemory());
                    Log.d(TAG, "XYGame getDeviceParams case 7 " + strResult);
                }
                break;
            default:
                break;
        }

        return strResult;
    }

    public long getAvailableMemory() {// 获取android当前可用内存大小
        // getMemoryInfo fills the MemoryInfo passed to it; availMem is the number of bytes the
        // system reports as available.
        ActivityManager hManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        hManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public long getTotalMemory() {// 获取android总内存大小
        // totalMem is the total memory the kernel can use, in bytes, filled in by the same call as
        // getAvailableMemory.
        ActivityManager hManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        hManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public static int unzipObbFile(){
        // Static wrapper that native code calls; it returns unzipObb's 1 or 0.
        return instance.unzipObb();
    }

    /**
     * Returns 1 once the request is handed to the proxy and 0 if the proxy is not initialised; the
     * result of the login itself arrives through the proxy, not through this return value.
     */
    public static int login()
    {
        Log.d(TAG, "XYGame Login begin");
        if(XYSDKProxy.getInstance().isInit())
        {
            Log.d(TAG, "XYGame Login begin --- to XYSDKProxy login");
            XYSDKProxy.getInstance().login();
            return 1;
        }
        return 0;
    }

    /**
     * get the model and the android release version
     */
    public static String getDeviceInfo() {
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        // Gives a pipe-separated string such as "a|<model>|9", where the middle field is
        // Build.MODEL as it is.
        String deviceStr = "a|" + model + "|" + version;
        return deviceStr;
    }

    /**
     * Same contract as login: 1 when forwarded, 0 when the proxy is not initialised.
     */
    public static int switchAccount()
    {
        Log.d(TAG, "XYGame SwitchAccount begin");
        if (XYSDKProxy.getInstance().isInit())
        {
            Log.d(TAG, "XYGame switch begin --- to XYSDKProxy switchAccount");
            XYSDKProxy.getInstance().switchAccount();
            return 1;
        }
        return 0;
    }

    /**
     * Same contract as login: 1 when forwarded, 0 when the proxy is not initialised.
     */
    public static int logout()
    {
        Log.d(TAG, "XYGame logout begin");
        if (XYSDKProxy.getInstance().isInit())
        {
            Log.d(TAG, "XYGame logout begin --- to XYSDKProxy logout");
            XYSDKProxy.getInstance().logout();
            return 1;
        }
        return 0;
    }

    /**
     * Returns nothing, so the caller cannot tell whether the request was forwarded.
     */
    public static void openUCenter()
    {
        Log.d(TAG, "XYGame openUCenter begin");
        if (XYSDKProxy.getInstance().isInit())
        {
            Log.d(TAG, "XYGame To XYSDKProxy openUCenter");
            XYSDKProxy.getInstance().openUCenter();
        }
    }

    public static void pay(String info)
    {
        Log.d(TAG, "XYGame Pay enter");
        Log.d(TAG, "XYGame Pay enter info:" + info);
        JSONObject dataInfo;
        try
        {
            // The JSON is parsed before the init check, so bad input is logged and dropped even
            // when the proxy is ready, and valid input is dropped without any message when it is
            // not.
            dataInfo = new JSONObject(info);
            Log.d(TAG, "XYGame To XYSDKProxy pay dataInfo=" + dataInfo);
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            return;
        }

        if (XYSDKProxy.getInstance().isInit())
        {
            Log.d(TAG, "XYGame To XYSDKProxy pay");
            XYSDKProxy.getInstance().pay(dataInfo);
        }
    }

    public static void getPlayerInfo(String info)
    {
        Log.d(TAG, "XYGame getPlayerInfo enter, info=" + info);
        JSONObject dataInfo;
        try
        {
            // Same parse-then-check order as pay: bad JSON returns early, and valid JSON is
            // forwarded only to an initialised proxy.
            dataInfo = new JSONObject(info);
            Log.d(TAG, "XYGame To XYSDKProxy getPlayerInfo dataInfo=" + dataInfo);
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            return;
        }

        if (XYSDKProxy.getInstance().isInit())
        {
            Log.d(TAG, "XYGame To XYSDKProxy getPlayerInfo");
            XYSDKProxy.getInstance().getPlayerInfo(dataInfo);
        }
    }

    public static void bindAccount(String type)
    {
        Log.d(TAG, "XYGame bindAccount enter, type :" + type);
        // The type string goes to the proxy unchanged; nothing is checked here.
        if (XYSDKProxy.getInstance().isInit())
        {
            Log.d(TAG, "XYGame To XYSDKProxy bindAccount");
            XYSDKProxy.getInstance().bindAccount(type);
        }
    }

    public static int getNetworkStatus()
    {
        // Returns 0 when no activity is registered; otherwise the result is whatever
        // FunctionConst.getNetworkStatus returns.
        if(null != XYGame.instance)
        {
            FunctionConst.getInstance(XYGame.instance);
            return FunctionConst.getNetworkStatus(XYGame.instance);
        }
        return 0;
    }

    public static int getVersionCode() {
        int versionCode = 0;
        try {
            // Returns 0 when the package lookup fails.
            versionCode = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("jswrapper", "getVersionCode failed");
        }
        return versionCode;
    }

    public static void logEvent(String msg) {

        // The pipe is escaped because split takes a regex. For example "Purchase|4.99|USD" gives
        // three fields, and the first one selects the event. Trailing empty fields are dropped, so
        // "||" gives an empty array, and the length check below skips it.
        String[] tempList = msg.split("\\|");
        for (int i = 0; i < tempList.length; i++) {
            Log.d(TAG, "logEvent msg [" + i + "]:" + tempList[i]);
        }

        if(tempList.length > 0){
            // Matching is exact and case-sensitive; any tag not listed here is logged and
            // otherwise ignored.
            switch (tempList[0])
            {
                case "CreatePlatformid":
                    // Every AppsFlyer event is tracked with the application context from
                    // MngoReportApplication; a null map means the event has no values.
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "create_platformid", null);
                    Log.d(TAG, "XYGame CreatePlatformid Log");
                    break;
                case "Createrole":
                    //创建角色统计
                    logFreeEvent("createrole");
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "createrole", null);
                    Log.d(TAG, "XYGame createrole finish log");
                    break;
                case "TutorialComplete":
                    //完成新手引导
                    XYSDKProxy.getInstance().loggerTutorial();
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "Tutorial_Complete", null);
                    Log.d(TAG, "loggerTutorial (js to java successful)");
                    break;
                case "Purchase":
                    //充值: Purchase|金额|币种
                    if(tempList.length >= 3) {
                        double payment = Double.parseDouble(tempList[1]);
                        String strPayment = tempList[2];
                        XYSDKProxy.getInstance().logPurchase(payment, strPayment);

                        Map<String, Object> evtVal = new HashMap<>();
                        evtVal.put("af_revenue", payment);
                        evtVal.put("af_currency", strPayment);
                        AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "af_purchase", evtVal);
                        Log.d(TAG, "logPurchase (js to java successful), money = " + payment + ",currency = " + strPayment + ", params.length:" + tempList.length);
                    } else {
                        Log.d(TAG, "XYGame logPurchase params num error:" + tempList.length);
                    }
                    break;
                case "LoginSuccess":
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "firstLogin", null);
                    Log.d(TAG, "XYGame LoginSuccess Log");
                    break;
                case "Resstart":
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "Resstart", null);
                    Log.d(TAG, "XYGame First Click Resstart Log");
                    break;
                case "Login":
                    Log.d(TAG, "XYGame Login Log");
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "Login", null);
                    break;
                case "Stage":
                    // "Stage" without a level field is ignored; otherwise fightCampaign builds the
                    // AppsFlyer event name.
                    if(tempList.length >= 2) {
                        fightCampaign(tempList[1]);
                    }
                    break;
                case "30mins":
                    XYSDKProxy.getInstance().logEvent("30mins");
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "30mins", null);
                    Log.d(TAG, "XYGame First Click 30mins Log");
                    break;
                case "60mins":
                    XYSDKProxy.getInstance().logEvent("60mins");
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "60mins", null);
                    Log.d(TAG, "XYGame First Click 60mins Log");
                    break;
                case "D2"://2日留存
                    // The D2 and D7 tags go only to XYSDKProxy, unchanged, and are not sent to
                    // AppsFlyer.
                    logFreeEvent(tempList[0]);
                    break;
                case "D7"://7日留存
                    logFreeEvent(tempList[0]);
                    break;
                case "LoadingFinish":
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "Loading_finish", null);
                    Log.d(TAG, "XYGame First Click Loading_finish Log");
                    break;
                case "Mission":
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "Daily_Quest", null);
                    Log.d(TAG, "XYGame First Click Mission Log");
                    break;
                case "Lv20":
                    // The level tags report a fixed level number to XYSDKProxy and an event with
                    // the same tag to AppsFlyer.
                    XYSDKProxy.getInstance().loggerLevel(20);
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "Lv20", null);
                    break;
                case "Lv29":
                    XYSDKProxy.getInstance().loggerLevel(29);
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "Lv29", null);
                    break;
                case "FirstOpen":
                    // Both trackers receive "Firstopen", which is not the same spelling as the
                    // incoming tag.
                    XYSDKProxy.getInstance().logEvent("Firstopen");
                    Log.d(TAG, "XYGame FirstOpen Log");
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "Firstopen", null);
                    Log.d(TAG, "XYGame AFFirstOpen log");
                    break;
                case "TutorialBegin":
                    XYSDKProxy.getInstance().logEvent("Tutorials_begin");
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(), "Tutorials_begin", null);
                    Log.d(TAG, "XYGame TutorialBegin Log");
                    break;
                case "ResFinish":
                    //资源更新完成
                    logFreeEvent("ResFinish");
                    Log.d(TAG, "XYGame FBResFinish log");
                    AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(),"Resfinish", null);
                    Log.d(TAG, "XYGame ResFinish log");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Direct bridge entry for any level number, unlike the fixed Lv20 and Lv29 tags in logEvent.
     */
    public static void loggerLevel(int level)
    {
        XYSDKProxy.getInstance().loggerLevel(level);
        Log.d(TAG, "loggerLevel (js to java successful), level = " + level);
    }

    /**
     * Sends the event only to XYSDKProxy; callers that want AppsFlyer as well track it separately,
     * as logEvent does.
     */
    public static void logFreeEvent(String event)
    {
        XYSDKProxy.getInstance().logEvent(event);
        Log.d(TAG, "logEvent (js to java successful), event = " + event);
    }

    public static void fightCampaign(String level){
        // A non-numeric level throws NumberFormatException to the caller before any event is
        // tracked.
        int iLevel = Integer.parseInt(level);
        String pre = "Stage";
        // Levels up to 5 map to Stage1-N and higher levels to Stage2-(N-5), e.g. "3" gives
        // Stage1-3 and "8" gives Stage2-3. The first branch uses the original text, so "05" gives
        // Stage1-05, and 0 or negative levels also take the first branch.
        if(iLevel <= 5 ){
            pre += ("1-" + level);
        } else {
            pre += ("2-" + (iLevel - 5));
        }
        Log.d(TAG, "XYGame findFightCampaign level = " + level + ", log");
        AppsFlyerLib.getInstance().trackEvent(MngoReportApplication.getMngoReportApplication(),pre, null);
    }
}
