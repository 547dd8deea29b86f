/*
 * Hosts the app's hybrid home screen: a bridged web view loads a local page, while native code
 * handles permissions, login routing, navigation, push registration and in-app updates. onCreate
 * registers an exit receiver, wires a JsApi object into the web view and starts location, then
 * waits for permissions before the shared runnable loads the page and checks for updates. The
 * update path runs checkUpdate, compareVersion, showPopupWindow, downloadApk, then
 * hasSameSignatures before the installer is launched. Global session and login state is written
 * into Resource fields and stored preferences, which the login screens started from here read.
 */
package com.aldetia;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.bsj.api.TrackingRequest;
import com.bsj.application.Resource;
import com.bsj.application.TrackingApiConfig;
import com.bsj.application.TrackingConfig;
import com.bsj.bean.JpushInfo;
import com.bsj.bean.LocationInfo;
import com.bsj.bean.User;
import com.bsj.cloud_cheanbao.R;
import com.bsj.company.data.QueryData;
import com.bsj.main.BaseActivity;
import com.bsj.navi.GPSNaviActivity;
import com.bsj.util.CommonUtil;
import com.bsj.util.DataCleanManager;
import com.bsj.util.ToastUtil;
import com.bsj.widget.ImmersedStatusbarUtils;
import com.aldetia.api.CloudRequest;
import com.aldetia.api.JsApi;
import com.aldetia.company.main.CloudLoginActivity;
import com.aldetia.company.main.CloudMonitorActivity;
import com.aldetia.personal.main.CloudMainActivity;
import com.aldetia.personal.setting.CloudJpushUtil;
import com.aldetia.personal.setting.CloudPushRegister;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class WebActivity extends BaseActivity {
    private DWebView mDWebView;
    private static final String TAG = WebActivity.class.getSimpleName();
    private boolean isUpdate = false;
    private ExitReceiver exitReceiver = new ExitReceiver();
    /**
     * Broadcast action that ExitReceiver listens for; any broadcast carrying it finishes this
     * activity.
     */
    private static final String EXITACTION = "action.exit";
    private ImageView mImageWelcome;
    private JsApi mJsApi;
    private Handler handler = new Handler();
    private String QuitLogin = "";

    /**
     * Every entry must be granted for checkPermissions to return true; the same array is passed to
     * requestPermissions with request code 0.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, //写入
            Manifest.permission.READ_EXTERNAL_STORAGE, //读取
            Manifest.permission.ACCESS_COARSE_LOCATION, //定位
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.VIBRATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WAKE_LOCK
    };

    /**
     * Shared start step, posted with a delay either from onCreate when permissions are already
     * held or from onRequestPermissionsResult; it loads the bundled page first and only then
     * starts the update check.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mDWebView.loadUrl(Resource.HTML_PATH);
            checkUpdate();
        }
    };

    private View popupView;
    private PopupWindow mPopupWindow;
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mTvCancle;
    private TextView mTvSure;
    private Boolean isFirstCleanPre;
    private RelativeLayout testConstrain;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        testConstrain = findViewById(R.id.testConstrain);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, testConstrain);
        }
        // The flag is written as "yes" just below, so later launches that read it back as true
        // skip clearing the shared preferences.
        isFirstCleanPre = new QueryData(this).select("String", "isFirstCleanPre");
        if (isFirstCleanPre == false) {
            DataCleanManager.cleanSharedPreference(this);
        }
        new QueryData(this).update("String", "isFirstCleanPre", "yes");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EXITACTION);
        registerReceiver(exitReceiver, intentFilter);
        mDWebView = findViewById(R.id.webview);
        mImageWelcome = findViewById(R.id.splash);
        mDWebView.getSettings().setAllowFileAccess(true);
        // Remote debugging of the web contents is on only when the app is built with the
        // debuggable flag.
        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mJsApi = new JsApi(this);
        // The bridge object is registered before any page is loaded, so the page's first script
        // calls can reach native code.
        mDWebView.addJavascriptObject(mJsApi, null);
        mJsApi.startLocationService();
        //6.0以上需要权限申请
        if (!checkPermissions()) {
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            // On API 22 and below, permissions are granted at install, so this branch skips the
            // page and after 2.5 seconds switches to the old-version login and finishes; the early
            // return also skips setting the welcome image.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                new Timer().schedule(task, 2500);
                return;
            } else {
                handler.postDelayed(runnable, 100);
            }
        }
        mImageWelcome.setImageResource(R.mipmap.welcome_cheanbao);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Tells the page the user came back to this screen; the returned value is ignored.
        mDWebView.callHandler("personBack", new OnReturnValue<Boolean>() {
            public void onValue(Boolean result) {

            }
        });
    }

    /**
     * 登录初始化
     */
    public void WebViewfinish() {
        // The empty intent is only started when the old-version flag is set; otherwise just the
        // splash is hidden.
        Intent intent = new Intent();
        Boolean isLastLoginVersion = (Boolean) CommonUtil.getPreference("lastLoginTypeIsOldVersion", Boolean.class);
        // Routing order is company auto-login, then personal auto-login, then the plain login
        // screen, so if both auto-login flags are true the company screen wins.
        if (isLastLoginVersion) {
            Resource.isNewVersionLogin = 0;        //0：老版本，1：新版本
            if ((Boolean) CommonUtil.getPreference("cloudAutoLogin", Boolean.class)) {
                intent = new Intent(this, CloudMonitorActivity.class);
                intent.putExtra("cloudAutoLogin", true);
            } else if ((Boolean) CommonUtil.getPreference("pCloudAutoLogin", Boolean.class)) {
                intent = new Intent(this, CloudMainActivity.class);
                intent.putExtra("pCloudAutoLogin", true);
            } else {
                intent.setClass(this, CloudLoginActivity.class);
            }
            startActivity(intent);
            showForwardAnim();
        }
        // Posted to the UI thread because the method may be called from another thread, and view
        // changes must happen on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mImageWelcome.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 登录
     *
     * @param user
     */
    public void loginUserName(User user) {
        // Users without a positive vehicle id are ignored silently, with no request and no
        // message.
        if (user.VehID > 0) {
            login(user);
        }
    }

    /**
     * @param vehInfo   车辆位置
     * @param peoLatLng 我的位置
     */
    public void ToMapGps(LocationInfo vehInfo, LatLng peoLatLng) {
        // Built from the vehicle's coordinates just above, so in the check below only peoLatLng
        // can be null.
        LatLng vehLatLng = new LatLng(vehInfo.lat, vehInfo.lon);
        boolean netWorkConnected = CommonUtil.isNetworkConnected(this);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsConnected = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Checks run in a fixed order: network first, then the GPS provider, then the two
        // positions; each failure shows a message and returns before navigation starts.
        if (!netWorkConnected) {
            ToastUtil.showShort("网络异常，请确认您的网络是否正常");
            return;
        }
        if (!gpsConnected) {        //GPS未开启
            ToastUtil.showLong("请开启GPS功能");
            // Opens the system location settings so the user can turn GPS on; navigation is not
            // resumed afterwards and must be requested again.
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showForwardAnim();
            return;
        }
        if (peoLatLng != null && vehLatLng != null) {
            Intent intent = new Intent(this, GPSNaviActivity.class);
            intent.putExtra("peoLatLng", peoLatLng);
            intent.putExtra("vehLatlng", vehLatLng);
            startActivity(intent);
            showForwardAnim();
        } else {
            ToastUtil.showShort("数据加载中，请稍后重试");
        }
    }

    /**
     * 检查是否有准许的权限
     */
    private boolean checkPermissions() {
        // Returns false at the first permission not granted, so a single missing permission
        // triggers a request for the whole array.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(WebActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否开启权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied permission shows a warning but still posts the start runnable, after 100 ms
        // instead of 1000 ms, so the page loads either way.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(WebActivity.this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                handler.postDelayed(runnable, 100);
                return;
            }
        }
        handler.postDelayed(runnable, 1000);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back presses are forwarded to the page; only when it answers true does the two-press
            // exit apply. For example, a second press 1.5 s after the first finishes the activity,
            // while a press 2.5 s later only shows the hint again and restarts the timer.
            mDWebView.callHandler("PageGoBack", new OnReturnValue<Boolean>() {
                public void onValue(Boolean result) {
                    if (result) {
                        if ((System.currentTimeMillis() - exitTime) > 2000) {
                            ToastUtil.showShort("再按一次退出程序");
                            exitTime = System.currentTimeMillis();
                        } else {
                            finish();
                        }
                    }
                }
            });
        }
        // Always returns false and never calls the superclass, so the activity never handles Back
        // itself here.
        return false;
    }

    /**
     * Time of the last "press again to exit" hint in milliseconds; 0 means no hint has been shown
     * yet.
     */
    private long exitTime = 0;

    /**
     * 返回到旧版
     */
    public void comeBackOldVersion() {
        // Stores the choice so WebViewfinish takes the old-version route on later launches.
        CommonUtil.setPreferences("lastLoginTypeIsOldVersion", true);
        Resource.isNewVersionLogin = 0;        //0：老版本，1：新版本
        startActivity(new Intent(this, CloudLoginActivity.class));
        showForwardAnim();
    }

    /**
     * 注册到云推送平台
     */
    public void getRegisterJpush(JpushInfo info) {
        // Session id and login token are stored in global Resource fields before registration, so
        // later requests can read them.
        Resource.sessionId = info.sid;        //设置全局sessionId
        Resource.loginToken = info.loginToken;

        // A missing mask falls back to the last company push setting stored in preferences, or to
        // the fixed default string when that setting is empty.
        if (info.mask == null) {
            if ("".equals(CommonUtil.getPreference("lastCompanyPushSet", String.class))) {
                info.mask = "000000000000000000000000000";
            } else {
                info.mask = (String) CommonUtil.getPreference("lastCompanyPushSet", String.class);
            }
        }
        // The alias is built from the literal "3" and the user id, and the same user id is also
        // passed as the "userId" tag value.
        CloudPushRegister.getNewRegister(this, CloudJpushUtil.getNewAlias(this, "3", info.userId), "userId", info.userId, info.mask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the receiver is registered once per
        // instance and must be unregistered exactly once.
        unregisterReceiver(exitReceiver);
    }

    /**
     * Runs on the Timer's background thread 2.5 s after onCreate on API 22 and below, switching to
     * the old login flow and closing this screen.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            comeBackOldVersion();
            finish();
        }
    };

    //检查版本更新
    private void checkUpdate() {
        TrackingRequest.sendRecordRequest(this, TrackingApiConfig.BOYUN_UPDATE_URL, "", null, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                // Takes the response text before the first closing address tag, drops its first 8
                // characters and splits the rest on commas; field 1 is the new version name and
                // field 2 the download URL.
                String[] info = response.split("</address>")[0].substring(8).split(",");
                String newVersionName = info[1];
                final String downloadUrl = info[2];
                String nativeVersionName = CommonUtil.getCurrentVersionName(WebActivity.this);
                // A prompt appears only when the installed version is strictly lower; equal or
                // higher versions show nothing.
                if (compareVersion(nativeVersionName, newVersionName) < 0) {
                    isUpdate = true;
                    showPopupWindow("温馨提示", "检测到新版本，是否更新？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled so repeated taps cannot start parallel downloads; every
                            // download callback enables it again.
                            mTvSure.setEnabled(false);
                            // Keeps the leading slash: a URL ending in "/app.apk" gives
                            // "/app.apk", which is appended directly to the download directory
                            // path when installing.
                            apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
                            downloadApk(downloadUrl);
                        }
                    });
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                System.out.println(error);
            }
        });
    }

    //按段比较版本号，缺少的段按0计
    private static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.trim().split("\\."), parts2 = version2.trim().split("\\.");
        for (int i = 0; i < parts1.length || i < parts2.length; i++) {
            int diff = Long.compare(i < parts1.length ? Long.parseLong(parts1[i]) : 0, i < parts2.length ? Long.parseLong(parts2[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private void showPopupWindow(String title, String content, View.OnClickListener onClickListener) {
        // Each call inflates a new view and reassigns the text fields, so the download callbacks
        // always update the most recently shown dialog.
        popupView = LayoutInflater.from(this).inflate(R.layout.dialog_common, null);
        mPopupWindow = new PopupWindow(popupView, (int) (CommonUtil
                .getScreenWidth(WebActivity.this) * 0.9), WindowManager
                .LayoutParams.WRAP_CONTENT);// 创建弹出窗口

        mTvTitle = popupView.findViewById(R.id.dialog_common_title_tv);
        mTvContent = popupView.findViewById(R.id.dialog_common_content_tv);
        mTvCancle = popupView.findViewById(R.id.dialog_common_cancel_tv);
        mTvSure = popupView.findViewById(R.id.dialog_common_certain_tv);

        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setContentView(popupView);
        WindowManager.LayoutParams params = WebActivity.this.getWindow().getAttributes();
        // Dims the whole activity window to alpha 0.2 behind the popup; only the cancel button
        // restores it to 1.0.
        params.alpha = 0.2f;
        WebActivity.this.getWindow().setAttributes(params);
        mPopupWindow.showAtLocation(popupView,
                Gravity.CENTER, 0, 0);
        mTvTitle.setText(title);
        mTvContent.setText(content);
        // The caller supplies the confirm action; the download code later replaces this listener
        // to turn the button into install or retry.
        mTvSure.setOnClickListener(onClickListener);
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                WindowManager.LayoutParams params = WebActivity.this.getWindow().getAttributes();
                params.alpha = 1.0f;
                WebActivity.this.getWindow().setAttributes(params);
            }
        });
    }

    private String apkName;

    /**
     * Returns true only when the downloaded archive and the installed app have the same set of
     * signing certificates; order and duplicates do not matter because both sides are compared as
     * HashSets.
     */
    private boolean hasSameSignatures(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // A null or empty signature list on either side counts as a mismatch, so an unreadable
            // archive is never installed.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void downloadApk(String downloadUrl) {
        // The file is saved under apkName; the install step rebuilds the same path from
        // TrackingConfig.DOCUMENT_FILE_PATH and apkName.
        CommonUtil.DownLoadFile(downloadUrl, apkName, new Callback.ProgressCallback<File>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                mTvSure.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog stays open and the confirm button now reads "retry", but its listener
                // is still the one that started this download, so tapping it downloads again.
                mTvSure.setEnabled(true);
                mTvContent.setText("下载失败，请重试");
                mTvSure.setText("重试");
            }

            @Override
            public void onFinished() {
                mTvSure.setEnabled(true);
            }

            @Override
            public void onSuccess(File result) {
                mTvSure.setEnabled(true);
                mTvSure.setText("安装");
                mTvSure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Rebuilt from the stored name rather than taken from the callback's
                        // result, so it depends on the download having been saved under
                        // TrackingConfig.DOCUMENT_FILE_PATH.
                        File file = new File(TrackingConfig.DOCUMENT_FILE_PATH + apkName);
                        if (!file.exists()) {
                            return;
                        }
                        // A package signed differently from this app is deleted and not installed;
                        // the button is rewired to download the same URL again.
                        if (!hasSameSignatures(file)) {
                            file.delete();
                            mTvContent.setText("下载失败，请重试");
                            mTvSure.setText("重试");
                            mTvSure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mTvSure.setEnabled(false);
                                    downloadApk(downloadUrl);
                                }
                            });
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                            // From Android 7 a file URI cannot be shared with the installer, so
                            // the file goes through the FileProvider whose authority is the
                            // process name plus ".fileProvider", with read access granted.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri apkUri = FileProvider.getUriForFile(WebActivity.this, CommonUtil
                                    .getAppProcessName(WebActivity.this) + ".fileProvider", file);
                            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // From Android 8 the user must allow installs from this app; if
                                // not allowed, the settings screen opens and the Install button
                                // stays as it is, so the user taps it again after granting.
                                if (!getPackageManager().canRequestPackageInstalls()) {
                                    ToastUtil.showShort("请允许安装未知应用！");
                                    startInstallPermissionSettingActivity();
                                    return;
                                }
                            }
                        } else {
                            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        startActivity(intent);
                        // Kills this app's own process right after handing the package to the
                        // installer.
                        Process.killProcess(Process.myPid());
                    }
                });
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Shows whole percent: 512 of 1024 bytes gives 0.5 × 100 × 1000 = 50000, rounded
                // and then integer-divided by 1000 to 50.
                mTvContent.setText("已下载" + Math.round((float) current / total * 100 * 1000) / 1000 + "%");
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onWaiting() {
            }

        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // Opens the system screen where the user can allow this app to install unknown apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void onLocationChanged(Map map) {
        // Wraps the map in a JSONObject and passes it to the page's "upgradeCallBack" handler as
        // the single argument; the reply is ignored.
        mDWebView.callHandler("upgradeCallBack", new JSONObject[]{new JSONObject(map)}, new OnReturnValue<Object>() {
            @Override
            public void onValue(Object retValue) {
            }
        });
    }


    public void toView() {
        // Loads the page from the download folder under Resource.FILE_PATH instead of the bundled
        // Resource.HTML_PATH.
        mDWebView.loadUrl("file://" + Resource.FILE_PATH + "/download/dist/index.html");
    }

    class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            WebActivity.this.finish();
        }

    }

    /**
     * 提交登录
     *
     * @param user
     */
    private void login(final User user) {
        // Sends the plate as the account name with the password and a fixed app type code.
        Map<String, String> params = new HashMap<>();
        params.put("plate", user.plate);
        params.put("psw", user.psw);
        params.put("appType", "7722");
        CloudRequest.sendRecordRequest(WebActivity.this, "login/AppSingleLogin/login.json", params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String flag = json.optString("flag");
                    // Only a flag of "1" counts as success; any other value shows the server's msg
                    // text.
                    if (flag.equals("1")) {
                        JSONObject obj = json.optJSONObject("obj");
                        //记录登录信息
                        CommonUtil.setPreferences("pCloudAccount", user.plate);        //用户账户
                        CommonUtil.setPreferences("pCloudPassword", user.psw);        //密码
                        Resource.cloudVehID = obj.optInt("VehID");            //VehID
                        Resource.cloudCph = user.Cph;
                        Resource.cloudCarType = obj.optString("CarType");
                        CommonUtil.setPreferences("lastLoginTypeIsPersonal", true);

                        Resource.isNewVersionLogin = 1;        //0：老版本，1：新版本
                        Resource.LOGIN_SYSTEM_TIME = System.currentTimeMillis();            //新版本登录完成时间(时间戳)

                        Intent intent = new Intent(WebActivity.this, CloudMainActivity.class);
                        // Started with auto-login false because this login has just completed
                        // here.
                        intent.putExtra("pCloudAutoLogin", false);
                        startActivity(intent);
                        showForwardAnim();
                    } else {
                        ToastUtil.showShort(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON shows the parser's message instead of the
                    // server's.
                    ToastUtil.showShort(e.getMessage());
                }
            }
        }, new TrackingRequest.ErrorResponseListener() {
            @Override
            public void onErrorResponse(String error) {
                ToastUtil.showShort(error);
            }
        });
    }
}
