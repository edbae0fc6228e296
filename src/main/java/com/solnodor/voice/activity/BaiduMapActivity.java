/*
 * Shows a Baidu map that marks a fixed company address and, on request, the user's own position.
 * onCreate configures the map and starts a geocode of the address. The geocode result places a
 * marker with an info window, and that window's navigation view passes the point to the Baidu Map
 * app or offers to install it. The navi button asks for location permission through PermissionUtil
 * with request code 3. Success starts the shared LocationService, whose callback centres the map
 * on the user and stops after a usable fix or five tries.
 */
package com.solnodor.voice.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.solnodor.voice.R;
import com.solnodor.voice.define.TagDefine;
import com.solnodor.voice.utils.PermissionFail;
import com.solnodor.voice.utils.PermissionSuccess;
import com.solnodor.voice.utils.PermissionUtil;

import java.net.URISyntaxException;

/**
 * Relies on BaseActivity to route clicks to btnClick and to supply mLocationService before this
 * onCreate continues.
 */
public class BaiduMapActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, which must run after setContentView so the layout
     * already contains the baidu_map view.
     */
    @BindView(R.id.baidu_map)
    MapView mMapView;
    /**
     * Obtained from mMapView in onCreate; markers, info windows, location data and camera moves
     * all go through it.
     */
    private BaiduMap mBaiduMap;
    /**
     * Created in onCreate and destroyed in onDestroy; its only query is the company address
     * geocode.
     */
    private GeoCoder mSearch;

    private UiSettings mUiSettings;// ui属性设置
    private BitmapDescriptor mCurrentMarker;// 切换自定义图标用

    private Intent mIntent;


    /**
     * Only the forward geocode result is used: its location goes to setCompanyLocation, which
     * draws nothing for a null point.
     */
    OnGetGeoCoderResultListener geoCoderResultListener = new OnGetGeoCoderResultListener() {//地址编码
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if(geoCodeResult!=null && geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR){
            }
            setCompanyLocation(geoCodeResult.getLocation());
        }
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map);
        ButterKnife.bind(this);
        mIntent = getIntent();
        mBaiduMap = mMapView.getMap();//初始化BaiduMap
        // Turns on the my-location layer so the data set in setSelfLocation is drawn; onDestroy
        // turns it off again.
        mBaiduMap.setMyLocationEnabled(true);
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setCompassEnabled(false);//指南针，用于显示地图方向
        mUiSettings.setOverlookingGesturesEnabled(false);//俯视角，当车没倾斜的时候，视图是 2D 视图，这个没有效果
        mMapView.showZoomControls(false);//隐藏百度地图加减号符号
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);//自定义图标
        //创建地图编码查询对象
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(geoCoderResultListener);//设置地理编码查询对象的结果监听器
        // Asynchronous: the result reaches geoCoderResultListener after onCreate has returned.
        // The city is fixed, and the address comes from a string resource.
        mSearch.geocode(new GeoCodeOption().city("深圳").address(getString(R.string.company_address)));//根据城市和地址发起地理编码检索
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 开始百度地图定位
     */
    private void startLocation(){
        // Called only from grantPermissionSuccess, so updates begin after permission is granted;
        // the listener is registered before start so it receives the first fix.
        mLocationService.registerListener(locationListener);
        mLocationService.setLocationOption(mLocationService.getDefaultLocationClientOption());
        mLocationService.start();
    }

    /**
     * 标记当前地址位置
     * @param companyPoint
     */
    private void setCompanyLocation(LatLng companyPoint) {
        // A null point leaves the map untouched. Otherwise a marker and info window are added, and
        // the window is offset by the negative icon height, e.g. -48 for a 48-pixel-tall icon, so
        // it is placed clear of the marker.
        if (companyPoint!=null){
            //构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.location_icon);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(companyPoint).icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);

            // 定义弹出框内容
            View view = getLayoutInflater().inflate(R.layout.map_loc_info,null);
            // This view is inflated with getLayoutInflater rather than BaseActivity's custom
            // inflater, so it gets its own listener here instead of going through btnClick.
            view.findViewById(R.id.loc_navi).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    startNativeBaidu(companyPoint);
                }
            });
            //创建InfoWindow，传入view，地理坐标，y轴偏移量
            InfoWindow infoWindow = new InfoWindow(view,companyPoint,-bitmap.getBitmap().getHeight());
            //显示InfoWindow
            mBaiduMap.showInfoWindow(infoWindow);
            // 标记当前位置
            animMoveLocation(companyPoint);
        }
    }

    /**
     * 定位到自己当前的位置
     * @param bdLocation
     */
    private void setSelfLocation(BDLocation bdLocation) {
        // Builds the my-location dot from the fix, using the fix's radius as accuracy; the camera
        // then animates to the same coordinates.
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(bdLocation.getRadius())
                .latitude(bdLocation.getLatitude())
                .longitude(bdLocation.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);

        animMoveLocation(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
    }
    /*动画移动到指定位置*/
    private void animMoveLocation(LatLng moveTarget) {
        // Both the company marker and the user's fix use this fixed zoom of 18, so each move
        // replaces the previous view rather than fitting both points.
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(moveTarget).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                .newMapStatus(builder.build()));
    }

    @Override
    protected void btnClick(View view) {
        super.btnClick(view);
        // Clicks reach here through BaseActivity's shared listener for views collected by the
        // custom inflater.
        switch (view.getId()){
            case R.id.map_back:
                finish();
                break;
            case R.id.navi_btn:
                // Request code 3 must match the @PermissionSuccess and @PermissionFail annotations
                // below.
                PermissionUtil.needPermission(this, 3,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Logs each permission's grant state, then forwards everything to PermissionUtil
        // unchanged.
        for(int i = 0;i<grantResults.length;i++){
            Log.i(TagDefine.ACTIVITY_TAG,"BaiduMapActivity: onRequestPermissionsResult: is authorization "+permissions[i]+" = "+(grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 3)
    private void grantPermissionSuccess() {
        Log.i(TagDefine.ACTIVITY_TAG,"BaiduMapActivity: grantPermissionSuccess: location permissions get success");
        startLocation();
    }

    @PermissionFail(requestCode = 3)
    private void grantPermissionFail() {
        // Nothing else happens on denial, so the map keeps showing only the company marker.
        Log.i(TagDefine.ACTIVITY_TAG,"BaiduMapActivity: grantPermissionFail: location permissions get failed");
    }

    /**
     * Counts location callbacks since the last reset; it returns to 0 on a usable fix or at the
     * fifth callback.
     */
    private int mLocationNumber = 0;//记录百度地图定位次数

    /**
     * 百度地图定位回调监听
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            mLocationNumber++;
            // A fix is usable when it is not a server error and carries province and district.
            // Locating then stops and the count resets, so the check below sees 0.
            if(location!=null && location.getLocType() != BDLocation.TypeServerError
                    && location.getProvince() != null && location.getProvince() != null
                    && location.getDistrict() != null){
                mLocationNumber = 0;
                mLocationService.stop();//停止百度地图定位
                setSelfLocation(location);
            }
            // Caps the attempts. For example, five callbacks without a usable fix take the count
            // from 1 to 5; the fifth stops locating and resets the count for the next
            // startLocation.
            if(mLocationNumber >= 5){
                mLocationNumber = 0;
                mLocationService.stop();
            }

        }
    };

    private  void startNativeBaidu(LatLng targetPoint){
        try {
            //利用intent启动百度地图
            Intent intent=Intent.parseUri("baidumap://map/geocoder?location="+targetPoint.latitude+","+targetPoint.longitude+"&src=andr.baidu.openAPIdemo", 0);
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
            builder.setTitle("提示");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    OpenClientUtil.getLatestBaiduMapApp(BaiduMapActivity.this);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 在百度地图生命周期中添加对应的同步周期
     */
    @Override
    protected void onResume() {
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops and unregisters the shared location service, because its anonymous listener holds
        // this activity. The geocoder and map view are then released, and mMapView is cleared
        // before super.onDestroy.
        mLocationService.stop();
        mLocationService.unregisterListener(locationListener);
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // 销毁地理编码查询对象
        mSearch.destroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    private void parseIntent(){
        if(mIntent != null){

        }
    }

    /**
     * Packs city and address as extras and launches through BaseActivity.startActivity, which adds
     * the slide transition.
     */
    public static void actionStart(BaseActivity baseActivity, String city, String address){
        Intent intent = new Intent(baseActivity,BaiduMapActivity.class);
        intent.putExtra("city",city);
        intent.putExtra("address",address);
        baseActivity.startActivity(intent);
    }
}
