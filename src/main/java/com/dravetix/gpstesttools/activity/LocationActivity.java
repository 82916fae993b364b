/*
 * Shows an AMap map that follows the device location, searches points of interest by text, and
 * lets the user pick a result to mark, navigate to or share. onCreate must run initMap before
 * initLocation and mapConfig, since aMap is only set there. A search flows through doSearchQuery,
 * the asynchronous PoiSearch, onPoiSearched and updateListview; a list click then builds
 * searchLocation and places the single reused search marker, whose info window initInfoWindowView
 * draws from that same searchLocation. The MapView's lifecycle is forwarded from the matching
 * activity callbacks.
 */
package com.dravetix.gpstesttools.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.yingyongduoduo.ad.config.AppConfig;
import com.yingyongduoduo.ad.utils.MapUtil;
import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.adapter.SearchResultAdapter;
import com.dravetix.gpstesttools.base.BaseActivity;
import com.dravetix.gpstesttools.databinding.ActivityLocationBinding;
import com.dravetix.gpstesttools.dialog.MapNaviDialog;
import com.dravetix.gpstesttools.net.CacheUtils;
import com.dravetix.gpstesttools.util.AppPhoneUtil;
import com.dravetix.gpstesttools.util.PermissionUtil;
import com.dravetix.gpstesttools.util.PublicUtil;
import com.dravetix.gpstesttools.util.ScreenUtils;
import com.dravetix.gpstesttools.util.T;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends BaseActivity<ActivityLocationBinding> implements PoiSearch.OnPoiSearchListener {
    /**
     * Assigned once in initMap and used by every later map call; null until then.
     */
    private AMap aMap = null;
    private PoiSearch poiSearch;
    /**
     * Kept so onPoiSearched can ignore a reply belonging to any query other than the latest one.
     */
    private PoiSearch.Query query;
    /**
     * Reused backing list: updateListview clears and refills it rather than replacing it, so the
     * same list object goes to the adapter each time.
     */
    private List<PoiItem> resultData = new ArrayList<>();
    private SearchResultAdapter searchResultAdapter;
    /**
     * Set only by a result click; holds the chosen place's address and coordinates for the info
     * window, the navigation dialog and sharing.
     */
    private AMapLocation searchLocation;
    /**
     * Created on the first result click and moved afterwards, so at most one search marker exists.
     */
    private Marker searchMarker;
    private List<PoiItem> poiItems;
    /**
     * initInfoWindowView draws a window only for markers carrying exactly this title.
     */
    private String searchMarkerTitle = "选择位置";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first because initLocation and mapConfig dereference aMap, which initMap
        // assigns.
        initMap(savedInstanceState);
        setNeedChargeType("Location");
        initLocation();
        mapConfig();
    }

    private void mapConfig(){
        aMap.getUiSettings().setLogoBottomMargin(-100);
    }

    private void initMap(Bundle savedInstanceState){
        viewBinding.mMapView.onCreate(savedInstanceState);
        // The null check keeps an existing map object if initMap runs again.
        if (aMap == null){
            aMap = viewBinding.mMapView.getMap();
        }
    }

    private void initLocation() {
        aMap.setMyLocationEnabled(true);//可触发定位并显示定位层，可定位间隔时间，定位模式
        aMap.setInfoWindowAdapter(infoWindowAdapter);//设置自定义弹窗布局
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//去除缩放控件
        uiSettings.setScaleControlsEnabled(false);//去除比例尺控件
        uiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        MyLocationStyle myLocationStyle = new MyLocationStyle();//设置定位蓝点的Style
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.amap_location_icon));//设置定位蓝点的图标
        myLocationStyle.interval(2000);//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationType(4);//连续定位、且将视角移动到地图中心点，定位点依照设备方向旋转，并且会跟随设备移动。
        aMap.setMyLocationStyle(myLocationStyle);
        // The listener switches type 4 to type 5 after the first usable fix, so the type set here
        // only governs the start.
        aMap.setOnMyLocationChangeListener(mAMapLocationListener);
    }

    @Override
    protected void initView() {
        setTitle("地图位置");
        setTitleRightImageView(CacheUtils.isNeedPay()&&CacheUtils.isVIP()?R.drawable.ic_vip:R.drawable.not_icon);
        // The label's visibility follows AppConfig.isShowMapNO, while its text is set either way.
        viewBinding.tvMapGaodeNo.setVisibility(AppConfig.isShowMapNO()?View.VISIBLE:View.GONE);
        viewBinding.tvMapGaodeNo.setText(MapUtil.getMapNo(context));

        viewBinding.mListView.setAdapter(searchResultAdapter = new SearchResultAdapter(context));
        viewBinding.mListView.setOnItemClickListener(onItemClickListener);

        viewBinding.ivRestartLocation.setOnClickListener(v -> restartLocation());
        // Each tap changes zoom by one step at once, since moveCamera is used rather than
        // animateCamera.
        viewBinding.ivMapNear.setOnClickListener(v -> aMap.moveCamera(CameraUpdateFactory.zoomIn()));
        viewBinding.ivMapFar.setOnClickListener(v -> aMap.moveCamera(CameraUpdateFactory.zoomOut()));

        viewBinding.tvSearchAddress.setOnClickListener(v -> {
            // Only the emptiness check trims; the raw text, spaces included, is what doSearchQuery
            // receives.
            String address = viewBinding.etAddress.getText().toString();
            if (address.trim().equals("")) {
                T.s("请输入要搜索的地址");
                return;
            }
            doSearchQuery(address);
        });
        // Both navigation and sharing read searchLocation, which a result click fills.
        viewBinding.tvNavi.setOnClickListener(v -> new MapNaviDialog(context)
                .setLatLng(new LatLng(searchLocation.getLatitude(),searchLocation.getLongitude()))
                .show());
        viewBinding.tvShare.setOnClickListener(v -> AppPhoneUtil.shareText(context,"分享地址",searchLocation.getAddress()));
    }

    private void restartLocation(){
        // A missing map, missing location, or a latitude or longitude of exactly 0 all count as no
        // fix yet; on systems PermissionUtil flags as deeply customized, operationOpenPermission
        // is called, otherwise a message goes to T.s.
        if (aMap == null || aMap.getMyLocation() == null || aMap.getMyLocation().getLatitude() == 0 || aMap.getMyLocation().getLongitude() == 0){
            if (PermissionUtil.isDeepCustomizationSystem()){
                PermissionUtil.operationOpenPermission(LocationActivity.this);
            }else {
                T.s("还未获取到定位");
            }
            return;
        }
        // Zoom 15 matches the first automatic centring in mAMapLocationListener.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(aMap.getMyLocation().getLatitude(),
                aMap.getMyLocation().getLongitude()), 15));//移动到当前位置，位置有变就移动，没有就原地不动
    }

    private void setSearchMarker(LatLng latLng){
        // The first call adds the marker and retitles it to searchMarkerTitle, replacing the title
        // from addMarker so the info window check matches; later calls only move it.
        if (searchMarker == null){
            searchMarker = aMap.addMarker(addMarker(latLng));//首次搜索时添加标记
            searchMarker.setTitle(searchMarkerTitle);
        }else {
            startChangeLocation(latLng);//更新标记位置
        }
        // Runs in both branches, so a moved marker also shows its window with the newly set
        // searchLocation.
        searchMarker.showInfoWindow();
    }

    private MarkerOptions addMarker(LatLng latLng) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("搜索位置");
        markerOptions.draggable(false);//设置Marker不可拖动
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_search_icon));
        // 将Marker设置为贴地显示，可以双指下拉地图查看效果
        markerOptions.setFlat(true);//设置marker平贴地图效果
        // Vertical offset of -10 dp, converted to pixels for the screen density.
        markerOptions.setInfoWindowOffset(0, ScreenUtils.dp2px(context,-10));
        return markerOptions;
    }

    /**
     * 搜索标记位置变化的方法
     * @param location
     */
    private void startChangeLocation(LatLng location) {
        LatLng markerPosition = searchMarker.getPosition();
        // setPosition is skipped when the marker already sits at the target, e.g. when the same
        // result is tapped twice.
        if (markerPosition == null || !markerPosition.equals(location)) {
            searchMarker.setPosition(location);
        }
    }

    AMap.OnMyLocationChangeListener mAMapLocationListener = location -> {
        if (location == null) return;

        // Type 4 keeps pulling the camera to the device; on the first fix with non-zero latitude
        // and longitude the style becomes type 5 and the camera is centred once at zoom 15, so
        // later fixes no longer move the view away from a searched place.
        if (viewBinding.mMapView.getMap().getMyLocationStyle().getMyLocationType() == 4
                && location.getLongitude() != 0 && location.getLatitude() != 0){
            MyLocationStyle myLocationStyle = new MyLocationStyle();//设置定位蓝点的Style
            myLocationStyle.myLocationType(5);//连续定位、定位点依照设备方向旋转，视角不再移动到地图中心点。
            viewBinding.mMapView.getMap().setMyLocationStyle(myLocationStyle);
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),
                    location.getLongitude()),15));
        }
    };



    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the adapter data that updateListview filled from the latest
            // search.
            PoiItem poiItem = (PoiItem)searchResultAdapter.getItem(position);
            LatLng moveLatlng = new LatLng(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude());
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(moveLatlng, 16));
            searchResultAdapter.setSelectedPosition(position);
            searchResultAdapter.notifyDataSetChanged();
            // The address is city, district, snippet and title joined with no separator; e.g. city
            // A, district B, snippet C, title D gives ABCD, and a null city or district is left
            // out.
            String address = "";
            if (poiItem.getCityName()!=null) address += poiItem.getCityName();
            if (poiItem.getAdName()!=null) address += poiItem.getAdName();
            address += poiItem.getSnippet()+poiItem.getTitle();
            // A fresh AMapLocation is made per click, with the address also passed as its provider
            // string.
            searchLocation = new AMapLocation(address);
            searchLocation.setAddress(address);
            searchLocation.setLatitude(moveLatlng.latitude);
            searchLocation.setLongitude(moveLatlng.longitude);
            // searchLocation must be set before this, because showInfoWindow leads to
            // initInfoWindowView, which reads it.
            setSearchMarker(moveLatlng);
            // Once a place is chosen the result list hides and the menu row shows.
            viewBinding.mListView.setVisibility(View.GONE);
            viewBinding.llMenu.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Both hooks return the same custom view, which is null for any marker not titled
     * searchMarkerTitle.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            return initInfoWindowView(marker);
        }
        @Override
        public View getInfoContents(Marker marker) {
            return initInfoWindowView(marker);
        }
    };

    private View initInfoWindowView(Marker marker){
        if (!marker.getTitle().equals(searchMarkerTitle)) return null;
        View view = LayoutInflater.from(context).inflate(R.layout.map_inforwindow,null);
        TextView tvAddress = view.findViewById(R.id.tvAddress);
        TextView tvLatitude = view.findViewById(R.id.tvLatitude);
        TextView tvLongitude = view.findViewById(R.id.tvLongitude);

        String latitude = PublicUtil.latLongitudeTransition(searchLocation.getLatitude());
        String longitude = PublicUtil.latLongitudeTransition(searchLocation.getLongitude());

        String address = "【目标位置】" + searchLocation.getAddress();
        SpannableString addressText = new SpannableString(address);
        // Indices 0 to 6 cover the six-character bracketed label, so only that prefix is coloured
        // and the address keeps the default colour.
        addressText.setSpan(new ForegroundColorSpan(Color.parseColor("#3780FE")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAddress.setText(addressText);
        // The prefix comes from the coordinate's sign, e.g. -33.9 gives the southern prefix, and
        // the digits from PublicUtil.latLongitudeTransition.
        tvLatitude.setText(getLatitudeName(searchLocation.getLatitude()) + latitude);
        tvLongitude.setText(getLongitudeName(searchLocation.getLongitude()) + longitude);
        return view;
    }

    protected void doSearchQuery(String addressName) {
        query = new PoiSearch.Query(addressName, "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型
        query.setCityLimit(true);//是否限制在当前城市
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(0);//设置查询页码

        // If PoiSearch cannot be built the exception is printed and nothing else happens, so the
        // list keeps its previous content.
        try {
            poiSearch = new PoiSearch(this, query);
        } catch (AMapException e) {
            e.printStackTrace();
            return;
        }
        poiSearch.setOnPoiSearchListener(this);//设置数据返回的监听事件
        poiSearch.searchPOIAsyn();// 开始异步搜索，结果在监听中返回
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Non-success codes are dropped with no message; a null result or query and an empty list
        // both end in the no-results message, while a reply for an older query is ignored.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 返回成功
            if (result != null && result.getQuery() != null) {
                if (result.getQuery().equals(query)) {
                    poiItems = result.getPois();
                    if (poiItems != null && poiItems.size() > 0) {
                        updateListview(poiItems);
                        hideKeyboard();//隐藏输入法
                    } else {
                        T.s("无搜索结果");
                    }
                }
            } else {
                T.s("无搜索结果");
            }
        }
    }

    private void updateListview(List<PoiItem> poiItems){
        // Made visible again because a previous result click hid it.
        viewBinding.mListView.setVisibility(View.VISIBLE);
        resultData.clear();
        resultData.addAll(poiItems);
        searchResultAdapter.setData(resultData);
        searchResultAdapter.notifyDataSetChanged();
    }

    private String getLatitudeName(double latitude){
        // Exactly 0 gives an empty prefix, so the equator shows the number alone.
        String latitudeName = "";
        if (latitude>0)latitudeName = "北纬 ";
        else if (latitude<0)latitudeName = "南纬 ";
        return latitudeName;
    }
    private String getLongitudeName(double longitude){
        // Exactly 0 gives an empty prefix, so the prime meridian shows the number alone.
        String longitudeName = "";
        if (longitude>0)longitudeName = "东经 ";
        else if (longitude<0)longitudeName = "西经 ";
        return longitudeName;
    }

    /**
     * The MapView receives each lifecycle call from its activity, as the AMap SDK requires for its
     * rendering and resources.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewBinding.mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map resumes before the ad layout is refreshed, and both happen on every resume.
        viewBinding.mMapView.onResume();
        adControl.showAd(viewBinding.adLayout,this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewBinding.mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Lets the MapView store its own state in the bundle that initMap later passes back to
        // mMapView.onCreate.
        viewBinding.mMapView.onSaveInstanceState(savedInstanceState);
    }



    @Override
    protected int layoutId() {
        return R.layout.activity_location;
    }

}
