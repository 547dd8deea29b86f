/*
 * Robolectric tests that drive WebActivity against a local CloudServer. Each test points the
 * static addresses at the server and starts the screen. It then acts as the page, either by
 * calling the JsApi registered as "_dsbridge" or by answering the scripts the activity evaluates.
 * It checks toasts, started activities, preferences and what the server received. Asynchronous
 * results are settled by advancing the main looper with idle, or by polling with waitFor for up to
 * 10 s.
 */
package com.aldetia;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.*;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.aldetia.api.JsApi;
import com.aldetia.company.main.*;
import com.aldetia.personal.main.CloudMainActivity;
import com.bsj.application.*;
import com.bsj.cloud_cheanbao.R;
import com.bsj.navi.GPSNaviActivity;
import com.bsj.util.CommonUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import cloudserver.CloudServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void startServer() throws Exception {
        // The server holds bytes that are not a signed APK, which the update test expects to be
        // refused after download.
        server = new CloudServer("not a signed apk".getBytes());
        // One account that the login tests use: plate B1, password pw, vehicle 88 and car type
        // "car".
        server.addAccount("B1", "pw", 88, "car");
        // These fields are static and outlive a test, and the derived addresses were computed from
        // the old base when their classes loaded, so each one is reset here.
        TrackingApiConfig.CLOUD_BASE_URL = server.url;
        TrackingApiConfig.BOYUN_UPDATE_URL = server.url + "update/version.xml";
        Resource.HTML_PATH = server.url + "index.html";
        TrackingConfig.DOCUMENT_FILE_PATH = app.getExternalFilesDir(null) + "/download";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartAsksAllPermissionsThenLoadsThePageGrantedOrRefused() {
        // Round 0 grants everything; round 1 refuses only the fourth permission.
        for (int refused = 0; refused < 2; refused++) {
            WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
            assertNotNull(((ImageView) activity.findViewById(R.id.splash)).getDrawable());
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            assertEquals(11, asked.length);
            int[] results = new int[asked.length];
            // The results array starts as all 0, which is PERMISSION_GRANTED; refused times
            // PERMISSION_DENIED gives 0 in round 0 and -1 in round 1.
            results[3] = refused * PackageManager.PERMISSION_DENIED;
            activity.onRequestPermissionsResult(0, asked, results);
            assertEquals(refused == 1 ? "请开通相关权限，否则无法正常使用本应用！" : null, toast());
            idle(refused == 1 ? 100 : 1000);
            assertEquals(Resource.HTML_PATH, page(activity).getLastLoadedUrl());
        }
    }

    @Test
    public void grantedStartLoadsThePageAtOnceAndOnlyTheFirstClearsOldPreferences() throws Exception {
        // The first start is expected to clear this flag, and a second start to leave a newly set
        // one in place.
        CommonUtil.setPreferences("cloudAutoLogin", true);
        WebActivity activity = start();
        // With every permission already granted, no request is expected.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        idle(100);
        assertEquals(Resource.HTML_PATH, page(activity).getLastLoadedUrl());
        assertFalse(flag("cloudAutoLogin"));
        CommonUtil.setPreferences("cloudAutoLogin", true);
        start();
        assertTrue(flag("cloudAutoLogin"));
    }

    @Test
    public void exitBroadcastFinishes() throws Exception {
        WebActivity activity = start();
        activity.sendBroadcast(new Intent("action.exit"));
        // The broadcast is delivered through the main looper, so it has to run before finishing
        // can be checked.
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackCallsPersonBack() {
        // Pausing, stopping and restarting brings the screen back from the background, which is
        // expected to call the page's personBack.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().pause().stop().restart().get();
        assertTrue(page(activity).getLastEvaluatedJavascript().startsWith("personBack"));
    }

    @Test
    public void backTwiceWhenThePageAllowsFinishes() throws Exception {
        WebActivity activity = start();
        for (int press = 0; press < 2; press++) {
            // Each press asks the page through PageGoBack. Answering "true" through the captured
            // callback is expected to show the exit hint, and only the second press finishes.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(page(activity).getLastEvaluatedJavascript().startsWith("PageGoBack"));
            page(activity).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
            assertEquals("再按一次退出程序", toast());
            assertEquals(press == 1, activity.isFinishing());
        }
    }

    @Test
    public void loginWithAHeldAccountOpensThePersonalScreen() throws Exception {
        bridge(start()).login("{VehID:88,plate:'B1',psw:'pw',Cph:'粤B1'}");
        Intent[] started = new Intent[1];
        // Login waits on a network reply, so the started activity is polled for; a one-element
        // array lets the lambda store it.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertOpened(CloudMainActivity.class, started[0]);
        assertFalse(started[0].getBooleanExtra("pCloudAutoLogin", true));
        assertEquals("pw", CommonUtil.getPreference("pCloudPassword", String.class));
        assertTrue(flag("lastLoginTypeIsPersonal"));
        assertEquals(88, Resource.cloudVehID);
        assertEquals("car", Resource.cloudCarType);
        assertEquals(1, Resource.isNewVersionLogin);
    }

    @Test
    public void loginRefusedUnreachableOrWithoutVehicleOpensNothing() throws Exception {
        JsApi bridge = bridge(start());
        // Three failures in a row, and none may open a screen: vehicle 0, a wrong password, then a
        // correct login after the server stops.
        bridge.login("{VehID:0,plate:'B1',psw:'pw'}");
        bridge.login("{VehID:88,plate:'B1',psw:'wrong'}");
        waitFor(() -> "账号或密码错误".equals(toast()));
        server.stop();
        bridge.login("{VehID:88,plate:'B1',psw:'pw'}");
        // TrackingRequest's error toast carries the exception text, which is expected to contain
        // "Connect" once the server is down.
        waitFor(() -> toast().contains("Connect"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushRegistrationKeepsTheMaskForTheNext() throws Exception {
        JsApi bridge = bridge(start());
        // 27 ones; the first registration, sent without a mask, is expected to reach the server as
        // 27 zeros.
        String ones = "111111111111111111111111111";
        // Sends no mask, then ones, then no mask again. Each round waits until the server has a
        // new registration whose mask equals the one saved in lastCompanyPushSet.
        for (String mask : new String[]{"", ",mask:'" + ones + "'", ""}) {
            int sent = server.registrations.size();
            bridge.registerJpush("{sid:'s1',loginToken:'t1',userId:'u1'" + mask + "}");
            waitFor(() -> server.registrations.size() > sent && server.registrations.get(sent).get("mask")
                    .equals(CommonUtil.getPreference("lastCompanyPushSet", String.class)));
        }
        Map<String, String> first = server.registrations.get(0);
        assertEquals("s1", Resource.sessionId);
        // The alias is expected to be "3_" plus the userId, and the userId also goes out as a
        // field of its own.
        assertEquals("3_u1/u1/000000000000000000000000000", first.get("alias") + "/" + first.get("userId") + "/" + first.get("mask"));
        // The third registration sent no mask, yet it is expected to carry the ones saved by the
        // second.
        assertEquals(ones, server.registrations.get(2).get("mask"));
    }

    @Test
    public void newerVersionIsDownloadedAForeignApkRefusedAndAFailureRetried() throws Exception {
        // A server version of 1.1 is expected to make start() offer an update in a popup.
        server.version = "1.1";
        start();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        assertEquals("温馨提示检测到新版本，是否更新？/确定", popup(R.id.dialog_common_title_tv).getText() + popupState());
        File apk = new File(TrackingConfig.DOCUMENT_FILE_PATH + "/cloud_cheanbao.apk");
        TextView sure = popup(R.id.dialog_common_certain_tv);
        // Confirm starts the download, with the button disabled until it reads 安装 (install).
        // Pressing install is then expected to delete the unsigned APK and ask for a retry, and
        // this holds on both rounds.
        for (int round = 0; round < 2; round++) {
            sure.performClick();
            assertFalse(sure.isEnabled());
            waitFor(() -> "安装".contentEquals(sure.getText()));
            assertTrue(apk.exists());
            sure.performClick();
            assertFalse(apk.exists());
            assertEquals("下载失败，请重试/重试", popupState());
        }
        // With the server stopped, the download itself fails, which re-enables the button with the
        // same retry text.
        server.stop();
        sure.performClick();
        waitFor(sure::isEnabled);
        assertEquals("下载失败，请重试/重试", popupState());
        popup(R.id.dialog_common_cancel_tv).performClick();
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void sameVersionOffersNoUpdate() throws Exception {
        start();
        // Gives the asynchronous version check about 1 s of wall and looper time before expecting
        // no popup.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void ownFixReachesThePageAndNavigationOpensWithIt() throws Exception {
        WebActivity activity = start();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5);
        fix.setLongitude(113.9);
        // A GPS fix fed to the shadow LocationManager is expected to reach the page through
        // upgradeCallBack, and to be the own position that toMapGps sends on.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle(0);
        assertTrue(page(activity).getLastEvaluatedJavascript().matches("upgradeCallBack.*\"lat\":22.5.*"));
        bridge(activity).toMapGps("{lat:22.6,lon:113.9}");
        Intent intent = shadowOf(app).getNextStartedActivity();
        GPSNaviActivity navi = Robolectric.buildActivity(GPSNaviActivity.class, intent).setup().get();
        String shown = ((TextView) ((ViewGroup) navi.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // Going from latitude 22.5 to 22.6 is about 11 km, so the text must end in 110xx metres;
        // (?s) lets .* cross the line breaks.
        assertTrue(shown, shown.matches("(?s).*22.5,113.9.*22.6,113.9.*直线距离：110\\d\\d米"));
    }

    @Test
    public void navigationWithoutFixGpsOrNetworkIsRefused() throws Exception {
        JsApi bridge = bridge(start());
        String vehicle = "{lat:22.6,lon:113.9}";
        // The refusals are checked in turn: no fix yet, then GPS disabled, which also opens the
        // location settings, then no active network.
        bridge.toMapGps(vehicle);
        assertEquals("数据加载中，请稍后重试", toast());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bridge.toMapGps(vehicle);
        assertEquals("请开启GPS功能", toast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        bridge.toMapGps(vehicle);
        assertEquals("网络异常，请确认您的网络是否正常", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loadedPageHidesTheSplashAndResumesTheOldVersion() throws Exception {
        // With no preference set, nothing is opened.
        assertNull(pageLoaded());
        // The old-version flag picks the screen: with both auto-login flags it is the monitor
        // screen, with only pCloudAutoLogin the personal main screen, and with neither the login
        // screen.
        Intent monitor = pageLoaded("lastLoginTypeIsOldVersion", "cloudAutoLogin", "pCloudAutoLogin");
        assertOpened(CloudMonitorActivity.class, monitor);
        assertTrue(monitor.getBooleanExtra("cloudAutoLogin", false));
        Intent main = pageLoaded("lastLoginTypeIsOldVersion", "pCloudAutoLogin");
        assertOpened(CloudMainActivity.class, main);
        assertTrue(main.getBooleanExtra("pCloudAutoLogin", false));
        assertOpened(CloudLoginActivity.class, pageLoaded("lastLoginTypeIsOldVersion"));
    }

    @Test
    public void backToTheOldVersionOpensItsLogin() throws Exception {
        bridge(start()).comeBackOldVersion();
        assertTrue(flag("lastLoginTypeIsOldVersion"));
        assertOpened(CloudLoginActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void downloadedPageIsLoaded() throws Exception {
        WebActivity activity = start();
        // Called on the main thread, the runOnUiThread in JsApi.toView runs at once, so the URL
        // can be checked without idling.
        bridge(activity).toView();
        assertEquals("file://" + Resource.FILE_PATH + "/download/dist/index.html", page(activity).getLastLoadedUrl());
    }

    /** The screen opened when the page is loaded with these preferences set. */
    private Intent pageLoaded(String... preferences) throws Exception {
        WebActivity activity = start();
        // Preferences are cleared after start(), so only the given ones decide which screen
        // webViewFinish opens.
        app.getSharedPreferences("config", 0).edit().clear().commit();
        for (String preference : preferences) {
            CommonUtil.setPreferences(preference, true);
        }
        bridge(activity).webViewFinish();
        assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpened(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private WebActivity start() throws Exception {
        // Grants every permission the manifest requests, so WebActivity has no reason to prompt.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    private ShadowWebView page(WebActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private JsApi bridge(WebActivity activity) {
        // The bridge object that DWebView registers under "_dsbridge" when no namespace is given.
        return (JsApi) page(activity).getJavascriptInterface("_dsbridge");
    }

    private TextView popup(int id) {
        return (TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private String popupState() {
        return popup(R.id.dialog_common_content_tv).getText() + "/" + popup(R.id.dialog_common_certain_tv).getText();
    }

    private boolean flag(String key) {
        // The cast holds because getPreference returns a Boolean for Boolean.class.
        return (Boolean) CommonUtil.getPreference(key, Boolean.class);
    }

    private String toast() {
        // ToastUtil posts each toast to the main looper, so pending tasks run before the latest
        // toast is read.
        idle(0);
        return ShadowToast.getTextOfLatestToast();
    }

    private void idle(long millis) {
        // Moves the main looper's clock forward, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Sleeping 10 ms lets background threads, such as network calls, make progress, and idling
        // then runs the results they posted; the loop fails after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(10);
        }
    }
}
