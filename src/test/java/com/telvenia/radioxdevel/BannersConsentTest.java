/*
 * Robolectric tests that start the app through AppDriver against the local backend process and
 * check banner rotation and taps, the AdMob fallback when banners fail, the consent notice's
 * JavaScript bridge and stored answer, analytics events, and push start-up. Each test begins as a
 * new process: network permissions are granted, the measurement service can be bound, and
 * AppDriver fetches the configuration again. After each test, AppDriver ends that process. Tests
 * that change shared state, such as the backend's refusal count, SDK debug flags or log levels,
 * restore it in finally blocks so later tests in the same JVM start clean.
 */
package com.telvenia.radioxdevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.gartetro.iab.internal.client.CmpWebViewClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.measurement.AppMeasurementService;
import com.onesignal.OneSignal;
import com.squareup.picasso.Picasso;
import com.telvenia.radioxdevel.fragments.WebViewFragment;

import net.fluidstream.radiokisskiss.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Banners and AdMob, the consent notice, analytics and push, from the app's start as it ships.
 */
@RunWith(RobolectricTestRunner.class)
public class BannersConsentTest {
    @BeforeClass
    public static void backend() throws Exception {
        // Backend.start is synchronized and runs once: it launches the backend only if nothing
        // answers on the port yet, then waits up to 100 tries of 100 ms for it to answer.
        Backend.start();
    }

    /**
     * A device's start of a new process: the manifest's permissions granted, the measurement
     * service running, and the app's own request queue fetching the configuration.
     */
    @Before
    public void newProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        AppMeasurementService service = Robolectric.buildService(AppMeasurementService.class).create().get();
        // Any bindService call for this component receives the binder of a really created
        // measurement service, so the SDK's bind connects instead of finding no service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class),
                service.onBind(new Intent("com.google.android.gms.measurement.START")));
        AppDriver.freshFetch();
    }

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    @Test
    public void bannersRotateOnTheirTimerAndTapOpensTheirLink() throws Exception {
        MainActivity main = AppDriver.start().get();
        ImageView banner = main.findViewById(R.id.banner_imageview);
        // When the banner feed loads, banners take the place of AdMob: the image shows and the ad
        // view stays gone.
        assertTrue("first banner image", AppDriver.waitUntil(() -> banner.getDrawable() != null, 5000));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

        // The first banner's link carries in_app=true: the in-app web view opens it.
        banner.performClick();
        // The wait lets the screen the click opens be committed before the fragment manager is
        // asked for it.
        AppDriver.idle(300);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point);
        assertTrue(shown instanceof WebViewFragment);
        // The fragment's argument carries the banner's link with its query intact.
        assertTrue(shown.getArguments().getString("param1").endsWith("/page.html?in_app=true"));

        // After its 5 s timer the second banner shows; its link goes to the browser.
        Object first = banner.getDrawable();
        // The first drawable is compared by identity, and the 8000 ms limit leaves room beyond the
        // 5 s rotation timer.
        assertTrue("second banner image", AppDriver.waitUntil(() -> banner.getDrawable() != first, 8000));
        banner.performClick();
        // This link is not opened in the app: the activity starts a view intent, which the shadow
        // records.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/page.html"));
    }

    @Test
    public void bannerTappedBeforeItsImageShowsOpensNothing() throws Exception {
        String image = "http://127.0.0.1:" + Backend.port() + "/img/banner1.png";
        // Without this, Picasso's memory cache could still hold the image from an earlier test and
        // show it despite the refusals below.
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(image);
        // The backend answers the next five requests for the image with 503, so the image never
        // arrives during this test.
        Backend.refuses("/img/banner1.png", 5);
        try {
            MainActivity main = AppDriver.start().get();
            ImageView banner = main.findViewById(R.id.banner_imageview);
            assertTrue(AppDriver.waitUntil(() -> banner.getVisibility() == View.VISIBLE, 5000));
            // Allows time for the load attempts to fail; the drawable must still be null
            // afterwards.
            AppDriver.idle(1000);
            assertNull(banner.getDrawable());
            banner.performClick();
            AppDriver.idle(300);
            // A tap while no image is shown must open no in-app screen.
            assertNull(main.getSupportFragmentManager().findFragmentById(R.id.main_anchor_point));
        } finally {
            // Setting the count to 0 ends the refusals, because the backend process is shared by
            // every later test in this JVM.
            Backend.refuses("/img/banner1.png", 0);
        }
    }

    @Test
    public void failedBannerFetchShowsAdMobWithTheChannelAdUnit() throws Exception {
        // The hook points the first channel's bannersUrl at no-banners.json in the same folder, so
        // the banner fetch fails and AdMob is used instead.
        MainActivity main = VideoTest.startWith(() -> {
            Object channel = RadioTelveniaApplication.getRadioResult().getRadioChannelList().get(0);
            set(channel, "bannersUrl", ((String) get(channel, "bannersUrl")).replace("banners.json", "no-banners.json"));
        });
        AdView adView = main.findViewById(R.id.adView);
        assertTrue("AdMob banner", AppDriver.waitUntil(() -> adView.getVisibility() == View.VISIBLE
                && main.isAdLoaded(), 5000));
        // The ad unit id comes from the channel's configuration.
        assertEquals("test-ad-unit", adView.getAdUnitId());
        assertEquals(View.GONE, main.findViewById(R.id.banner_imageview).getVisibility());
    }

    @Test
    public void consentNoticeAnswerIsStoredAndRerunsBannersAndInfoOpensPreferences() throws Exception {
        MainActivity main = AppDriver.start().get();
        WebView notice = AppDriver.consentPage();
        assertNotNull("consent notice at the first start", notice);
        assertTrue(shadowOf(notice).getLastLoadedUrl().endsWith("/gartetro/notice.html"));

        View banner = main.findViewById(R.id.banner_imageview);
        // Hiding the banner first means the later wait for VISIBLE proves that banners were set up
        // again after the answer, not left over from the first start.
        banner.setVisibility(View.GONE);
        // What the page's Accept button sends through the JS bridge (sdk.js, sdk_answer(true)).
        CmpWebViewClient bridge = (CmpWebViewClient) shadowOf(notice).getJavascriptInterface("gartetro_sdk");
        // This is the event the page's script sends once it is ready; the host replies by
        // evaluating JavaScript in the page.
        bridge.emit("jsready");
        AppDriver.idle(100);
        // The page is given the SDK script fetched at start, the site's configuration and the
        // answer kept so far.
        String ready = shadowOf(notice).getLastEvaluatedJavascript();
        assertTrue(ready.startsWith("/* Consent SDK script"));
        assertTrue(ready.contains("window.setCSConfiguration({"));
        assertTrue(ready.contains("\"siteId\":\"624\""));
        assertTrue(ready.contains("window.setPreference({});"));
        // These are the TCF fields of an Accept answer; the app stores them under the IABTCF_
        // preference keys.
        bridge.emit("onPreferenceExpressed", "{\"tcString\":\"CP624AcceptAll\",\"gdprApplies\":true,"
                + "\"cmpSdkId\":624,\"cmpSdkVersion\":1,\"policyVersion\":4,\"publisherCC\":\"IT\","
                + "\"vendorConsents\":\"1\",\"purposeConsents\":\"1111111111\",\"publisherRestrictions\":{}}");
        AppDriver.idle(200);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("CP624AcceptAll", prefs.getString("IABTCF_TCString", null));
        // The boolean gdprApplies is stored as the int 1; the default of -1 tells a missing key
        // apart from 0.
        assertEquals(1, prefs.getInt("IABTCF_gdprApplies", -1));
        assertEquals("1111111111", prefs.getString("IABTCF_PurposeConsents", null));
        assertNull("notice closed", AppDriver.consentPage());
        assertTrue("banners set up again", AppDriver.waitUntil(() -> banner.getVisibility() == View.VISIBLE, 5000));

        // The info button opens a panel whose gartetro entry opens the preferences page in a new
        // consent web view.
        main.findViewById(R.id.info_imagebutton).performClick();
        AppDriver.idle(300);
        main.findViewById(R.id.info_gartetro_layout).performClick();
        WebView preferences = AppDriver.consentPage();
        assertNotNull(preferences);
        assertTrue(shadowOf(preferences).getLastLoadedUrl().endsWith("/gartetro/preferences.html"));
    }

    @Test
    public void appEventsReachFirebaseAnalyticsAndFacebook() throws Exception {
        // Makes the FA tag loggable at VERBOSE so Firebase's "Logging event" lines reach
        // ShadowLog.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        FacebookSdk.setIsDebugEnabled(true);
        // Debug mode together with the APP_EVENTS behaviour makes the Facebook SDK log each app
        // event under FacebookSDK.AppEvents.
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        try {
            AppDriver.start();
            assertTrue("Firebase logged APP_start", AppDriver.waitUntil(() -> ShadowLog.getLogsForTag("FA").stream()
                    .anyMatch(l -> l.msg.contains("Logging event: origin=app,name=APP_start")), 10000));
            assertTrue("Facebook app event", ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                    .anyMatch(l -> l.msg.contains("\"_eventName\":\"Android - startup completed\"")));
        } finally {
            // Debug mode is turned off even when an assertion above fails.
            FacebookSdk.setIsDebugEnabled(false);
        }
    }

    @Test
    public void pushStartsWithTheChannelAppIdAndMarketingCloudWithItsStrings() throws Exception {
        Field appId = OneSignal.class.getDeclaredField("appId");
        appId.setAccessible(true);
        // OneSignal keeps appId in a static field; clearing it makes this start set the id as a
        // new process would, instead of keeping the value from an earlier test.
        appId.set(null, null);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // With system notifications disabled, the push switch checked at the end must show off.
        shadowOf(notifications).setNotificationsEnabled(false);
        // VERBOSE for logcat lets the setAppId message reach the OneSignal log; the finally block
        // restores WARN.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        MainActivity main;
        try {
            main = AppDriver.start().get();
        } finally {
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.WARN, OneSignal.LOG_LEVEL.NONE);
        }
        assertTrue(ShadowLog.getLogsForTag("OneSignal").stream()
                .anyMatch(l -> l.msg.startsWith("setAppId called with id: 00000000-0000-0000-0000-000000000624 ")));
        assertTrue(ShadowLog.getLogsForTag("SalesforceManager").stream()
                .anyMatch(l -> l.msg.equals("Marketing Cloud SDK initialized true")));

        main.findViewById(R.id.settings_imagebutton).performClick();
        // The wait gives the settings panel time to open before its switch is looked up.
        AppDriver.idle(600);
        SwitchCompat push = main.findViewById(R.id.settings_onesignal_switch);
        assertEquals(false, push.isChecked());
        assertEquals(main.getString(R.string.settings_onesignal_off), push.getText().toString());
    }

    private static Object get(Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own runtime class, not
        // inherited ones; setAccessible allows private fields to be read.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // This uses the same lookup as get, so it only writes fields declared on the runtime class
        // of the target.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
