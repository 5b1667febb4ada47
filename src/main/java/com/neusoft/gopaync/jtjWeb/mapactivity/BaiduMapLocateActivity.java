/*
 * Shows one institution on a Baidu map. onCreate reads longitude, latitude and institutionName
 * from the launching intent; only when all three are non-empty does it set up the action bar,
 * center the map at zoom 14 and add a marker. The marker carries an info window with the name, a
 * navigate link and the "tel" extra. If any of the three is empty, a toast is shown and the
 * activity finishes. The navigate link launches the Baidu Map app through an intent URI, offers an
 * install dialog when launching fails, and the map view's pause, resume and destroy calls follow
 * the activity lifecycle.
 */
package com.neusoft.gopaync.jtjWeb.mapactivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.si.base.core.util.TextUtils2;

public class BaiduMapLocateActivity extends SiActivity {

    private MapView mapView;
    private BaiduMap baiduMap;
    private Marker marker;
    private OverlayOptions overlayOptions;
    private InfoWindow infoWindow;
    private String longitude;
    private String latitude;
    private String institutionName;
    private LatLng latLng;
    private String name = null;            // 名称


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_map_locate);

        Intent intent = getIntent();
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        institutionName = intent.getStringExtra("institutionName");

        if (!TextUtils2.isEmpty(longitude) && !TextUtils2.isEmpty(latitude) && !TextUtils2.isEmpty(institutionName)) {
            // LatLng takes latitude first, the reverse of the order the extras were read. A
            // non-numeric extra makes Double.valueOf throw NumberFormatException here.
            latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
            ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            }, getResources().getString(R.string.activity_aboutus_title));
            ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, "机构位置");

            // The order matters: initView assigns baiduMap, which updateMapStatus and addMarker
            // both use, and both rely on latLng set above.
            initView();
            initData();
            initEvent();
            updateMapStatus();
            addMarker();
        } else {
            Toast.makeText(this, "对不起，信息不全，无法展示！", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void initView() {
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    private void updateMapStatus() {
        // Two separate updates are applied: first the map is centered on latLng, then it is zoomed
        // to level 14.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        baiduMap.setMapStatus(msu);
        //将地图缩放级别设为14
        MapStatusUpdate level = MapStatusUpdateFactory.zoomTo(14);
        baiduMap.setMapStatus(level);
    }


    private void addMarker() {
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        //构建MarkerOption，用于在地图上添加Marker
        overlayOptions = new MarkerOptions()
                .position(latLng)
                .icon(bitmap)
                .zIndex(0)
                .draggable(false);
        //在地图上添加Marker，并显示
        marker = (Marker) baiduMap.addOverlay(overlayOptions);


        // 自定义布局
        View inflate = getLayoutInflater().inflate(R.layout.custom_text_view, null);
        //初始化机构名称
        TextView textCache = (TextView) inflate.findViewById(R.id.textcache);
        //导航到机构
        TextView go = (TextView) inflate.findViewById(R.id.go);
        //机构电话
        final TextView phone = (TextView) inflate.findViewById(R.id.phone);

        //设置机构电话
        phone.setText(getIntent().getStringExtra("tel"));
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNative_Baidu(BaiduMapLocateActivity.this, latLng);
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "tel" extra is read again at click time, so the dialer gets the same value
                // that was shown in the phone text.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getIntent().getStringExtra("tel")));
                startActivity(intent);
            }
        });
        textCache.setText(institutionName);


        // This is the position given through overlayOptions, i.e. latLng.
        LatLng ll = marker.getPosition();

        // The negative pop_margin offset moves the window upward from the marker position so it
        // sits above the icon.
        infoWindow = new InfoWindow(inflate, ll, -1 * (int) getResources().getDimension(R.dimen.pop_margin));
        // 显示InfoWindow
        baiduMap.showInfoWindow(infoWindow);


    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the path where onCreate finished early without calling initView,
        // leaving mapView unset.
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }


    /**
     * Called from startNative_Baidu when launching the map app fails. Confirm dismisses the dialog
     * and calls OpenClientUtil.getLatestBaiduMapApp, while cancel only dismisses it.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您尚未安装百度地图app或app版本过低，点击确认安装？");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                OpenClientUtil.getLatestBaiduMapApp(BaiduMapLocateActivity.this);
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


    public void startNative_Baidu(Context context, LatLng pt) {
        // A zero latitude or longitude is treated as no location, and the click then does nothing.
        if (pt != null && pt.latitude != 0 && pt.longitude != 0) {
            String title = institutionName;
            String latlng = formatLatLng(pt);
            StringBuilder query = new StringBuilder(
                    "intent://map/direction?destination=latlng:").append(latlng);
            query.append("|name:").append(title);
            query.append("&mode=driving&src=示例应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            Intent in;
            try {
                in = Intent.getIntent(query.toString());
                context.startActivity(in);
            } catch (Exception e) {
                e.printStackTrace();
                showDialog();
            }
        }

    }

    private String formatLatLng(LatLng pt) {
        // The result is latitude first, comma-separated, in Double.toString form, e.g.
        // "30.5,114.3".
        return pt.latitude + "," + pt.longitude;
    }
}
