/*
 * Robolectric tests that reach the map screen the way a user does, by tapping the address on
 * AboutActivity, and then read the map's state by reflection on the BaiduMap fields markers,
 * target, zoom, infoWindow and myLocationData. setUp saves GeoCoder's table so that a test can
 * replace the static sTable, and tearDown puts the saved list back. tearDown also clears the
 * stub.location properties that the my-position test sets to supply a fixed location. Geocoding
 * and location results arrive after the click, so every check first waits with TestSupport.waitFor
 * or settle.
 */
package com.solnodor.voice.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.solnodor.voice.R;
import com.solnodor.voice.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The company map: geocoded address with its marker and info window, navigation, and "my position". */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {

    /** The geocode table's row for 南山区科技园, the longest part of the company address it knows. */
    private static final double COMPANY_LAT = 22.540503;
    private static final double COMPANY_LNG = 113.953039;

    /**
     * The geocode table as it stood before the test, kept so that tearDown can restore sTable
     * after a test replaces it with a filtered copy.
     */
    private List<String[]> mTable;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        mTable = ReflectionHelpers.callStaticMethod(GeoCoder.class, "table");
    }

    @After
    public void tearDown() {
        // sTable is static, so a filtered table left in place would still be there for the next
        // test in the same class loader.
        ReflectionHelpers.setStaticField(GeoCoder.class, "sTable", mTable);
        System.clearProperty("stub.location.lat");
        System.clearProperty("stub.location.lng");
        System.clearProperty("stub.location.radius");
    }

    /**
     * Clicks tv_address on a fully set-up AboutActivity and lets followTo launch the activity that
     * click requested, so the map screen gets whatever AboutActivity passes it.
     */
    private static BaiduMapActivity openFromAbout() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_address).performClick();
        return TestSupport.followTo(about, BaiduMapActivity.class);
    }

    private static BaiduMap map(BaiduMapActivity activity) {
        return ((MapView) activity.findViewById(R.id.baidu_map)).getMap();
    }

    private static List<?> markers(BaiduMapActivity activity) {
        return ReflectionHelpers.getField(map(activity), "markers");
    }

    private static LatLng cameraTarget(BaiduMapActivity activity) {
        return ReflectionHelpers.getField(map(activity), "target");
    }

    @Test
    public void companyAddressIsMarkedWithItsInfoWindow() {
        BaiduMapActivity activity = openFromAbout();
        // The geocode result lands asynchronously, so the test waits up to 2000 ms for exactly one
        // marker before it reads the marker's position.
        TestSupport.waitFor("the marker", 2000, () -> markers(activity).size() == 1);

        LatLng marker = ReflectionHelpers.getField(markers(activity).get(0), "position");
        assertEquals(COMPANY_LAT, marker.latitude, 1e-9);
        assertEquals(COMPANY_LNG, marker.longitude, 1e-9);
        Object window = ReflectionHelpers.getField(map(activity), "infoWindow");
        View navi = ((View) ReflectionHelpers.getField(window, "view")).findViewById(R.id.loc_navi);
        assertTrue(navi.isShown());
        assertEquals(COMPANY_LAT, cameraTarget(activity).latitude, 1e-9);
        // The camera must be on the company point at exactly zoom 18, since the tolerance is 0f.
        assertEquals(18f, (float) ReflectionHelpers.getField(map(activity), "zoom"), 0f);
    }

    @Test
    public void addressTheGeocoderCannotFindLeavesTheMapUnmarked() {
        // Copies every row except those whose first column is 深圳, so no row can match the company
        // address and the lookup finds nothing.
        List<String[]> otherCities = new ArrayList<>();
        for (String[] row : mTable) {
            if (!row[0].equals("深圳")) {
                otherCities.add(row);
            }
        }
        ReflectionHelpers.setStaticField(GeoCoder.class, "sTable", otherCities);
        BaiduMapActivity activity = openFromAbout();
        // With no result there is nothing to wait for, so a fixed 300 ms gives the lookup time to
        // come back empty before the checks that nothing was placed.
        TestSupport.settle(300);

        assertTrue(markers(activity).isEmpty());
        assertNull(ReflectionHelpers.getField(map(activity), "infoWindow"));
        assertNull(activity.findViewById(R.id.loc_navi));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void navigationOpensTheBaiduMapAppOrOffersToGetIt() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the first click cannot open a map app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        BaiduMapActivity activity = openFromAbout();
        TestSupport.waitFor("the info window", 2000, () -> activity.findViewById(R.id.loc_navi) != null);

        // no Baidu map app: offer to get it
        ShadowLog.clear();
        activity.findViewById(R.id.loc_navi).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog does not close at the moment the button is clicked, hence the wait of up to
        // 1000 ms.
        TestSupport.waitFor("the offer to close", 1000, () -> !offer.isShowing());
        assertFalse(offer.isShowing());
        // Exactly one OpenClientUtil log entry is expected since the log was cleared, that is, one
        // for this click and its confirmation.
        assertEquals(1, ShadowLog.getLogsForTag("OpenClientUtil").size());

        // with the app: it opens at the company's point
        ComponentName baiduMap = new ComponentName("com.baidu.BaiduMap", "com.baidu.baidumaps.WelcomeScreen");
        PackageManager pm = activity.getPackageManager();
        // Registers an activity for the baidumap scheme with ACTION_VIEW and CATEGORY_DEFAULT, so
        // the same click now resolves and is recorded as a started activity instead of producing
        // the offer.
        shadowOf(pm).addActivityIfNotPresent(baiduMap);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("baidumap");
        shadowOf(pm).addIntentFilterForActivity(baiduMap, filter);
        activity.findViewById(R.id.loc_navi).performClick();
        Intent navigate = shadowOf(activity).getNextStartedActivity();
        // Concatenating the doubles yields location=22.540503,113.953039, latitude first.
        assertEquals("baidumap://map/geocoder?location=" + COMPANY_LAT + "," + COMPANY_LNG
                + "&src=andr.baidu.openAPIdemo", navigate.getDataString());
    }

    @Test
    public void myPositionAsksForLocationThenShowsWhereTheUserIs() {
        System.setProperty("stub.location.lat", "22.6091");
        System.setProperty("stub.location.lng", "114.0297");
        System.setProperty("stub.location.radius", "25");
        BaiduMapActivity activity = openFromAbout();
        // Waiting for the company marker first means the initial geocoding is done, so the camera
        // checked at the end was moved by the location and not by the marker.
        TestSupport.waitFor("the marker", 2000, () -> markers(activity).size() == 1);

        activity.findViewById(R.id.navi_btn).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        TestSupport.answerPermissions(activity, true);
        TestSupport.waitFor("my position", 2000,
                () -> ReflectionHelpers.getField(map(activity), "myLocationData") != null);

        MyLocationData me = ReflectionHelpers.getField(map(activity), "myLocationData");
        assertEquals(22.6091, me.latitude, 1e-9);
        assertEquals(114.0297, me.longitude, 1e-9);
        // The radius property comes back as the accuracy (25 to 25f), and the camera leaves the
        // company point for the user's point.
        assertEquals(25f, me.accuracy, 0f);
        assertEquals(22.6091, cameraTarget(activity).latitude, 1e-9);
        assertEquals(114.0297, cameraTarget(activity).longitude, 1e-9);
    }
}
