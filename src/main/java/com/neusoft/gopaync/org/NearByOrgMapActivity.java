/*
 * Shows nearby hospitals and drugstores as markers on a Baidu map around the device's located
 * position, lets the user filter by type and search by keyword, and opens a sliding detail panel
 * for a tapped or list-picked institution. Control starts in requestLocation, whose first fix sets
 * currentLatLng and triggers loadNearBy. loadNearBy and searchOrg fill the shared orgList, which
 * drawOrgMarkers turns into map overlays. Marker taps and picks returned from
 * NearByOrgListActivity both go through showOrgDetail, which sets selectedOrg for the panel's
 * call, home, navigate and favorite buttons. Favorite state lives in isFavor, refreshed by the
 * check calls and painted by updateFavIcon.
 */
package com.neusoft.gopaync.org;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.AppUtils;
import com.neusoft.gopaync.base.util.CoordinateConverter;
import com.neusoft.gopaync.base.util.GeoPoint;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.doctor.fragment.DoctorTitleListFragment;
import com.neusoft.gopaync.favorite.api.FavoriteApi;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.favorite.info.FavoriteInfo;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.hospital.HospitalDetailActivity;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.org.data.InstitutionDTO;
import com.neusoft.gopaync.store.storedetail.StoreMainPageActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 附近的机构地图展示
 */
public class NearByOrgMapActivity extends SiFragmentActivity {
    /**
     * Replaced on every requestLocation call after the previous client is stopped; it is stopped
     * again as soon as one fix arrives, and in onDestroy.
     */
    public LocationClient mLocationClient;

    private ActionBar actionBar;

    private ImageView moreImage;

    private SlidingUpPanelLayout slidingLayout;
    private RelativeLayout mainLayout;
    private LinearLayout panelLayout;

    private TextureMapView mapView;

    private BaiduMap baiduMap;

    private LinearLayout layoutSearchBar;

    private EditText editTextSearch;

    private ImageView imageViewClear;

    private ImageView btnSearch;

    private ImageButton btnLocate;

    private RadioGroup layoutOrgType;

    private RadioButton radioButtonAll;

    private RadioButton radioButtonHospital;

    private RadioButton radioButtonStore;

    private TextView textViewName;

    private ImageView imageViewClose;

    private TextView btnHome;

    private TextView btnTel;

    private TextView btnFav;

    private TextView textViewAddress;

    private TextView textViewDistance;

    private ImageView btnNav;

    /**
     * Null until the first location fix; while it is null, loadNearBy re-requests location and
     * searchOrg returns without searching.
     */
    private LatLng currentLatLng;

    /**
     * Page number last reported by the server, set from each successful nearby or search reply and
     * handed to the list screen; searchOrg asks for currentPage + 1 when loading more, e.g. 2
     * becomes 3.
     */
    private int currentPage = 1;
    /**
     * Filter value sent as a path segment to both API calls; the radio buttons set it to one of
     * three literal strings, and it starts at the one radioButtonAll uses.
     */
    private String orgType = "全部";

    /**
     * Markers currently drawn for orgList, as returned by addOverlays; every path that redraws or
     * clears the map removes each one and empties the list, and it stays null until the first
     * draw.
     */
    private List<Overlay> overlays;
    /**
     * Separate pin drawn over the chosen institution; removed when a new one is shown or when the
     * panel collapses.
     */
    private Marker selectedMarker;
    /**
     * Institution shown in the detail panel; the panel buttons, the permission retry and onResume
     * all read it, so showOrgDetail must set it before they are used.
     */
    private InstitutionDTO selectedOrg;
    /**
     * Becomes true after the first non-empty keyword search; from then on, type filter changes
     * rerun the search instead of the nearby load.
     */
    private boolean isSearch = false;
    /**
     * Trimmed text of the last keyword search, reused when a type filter reruns the search, so
     * unsubmitted edits in the box are ignored.
     */
    private String keyword = "";

    /**
     * Each descriptor is created once per activity and shared by all markers that use it; all
     * three are recycled in onDestroy.
     */
    private BitmapDescriptor hospitalIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_hospital);
    private BitmapDescriptor drugstoreIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_drugshop);
    private BitmapDescriptor locIcon = BitmapDescriptorFactory.fromResource(R.drawable.ico_map_loc_blue);

    private LoadingDialog2 progressDialog;

    /**
     * 是否收藏
     */
    private boolean isFavor = false;
    /**
     * Institutions currently shown, replaced on each first-page result and passed whole to
     * NearByOrgListActivity as a serializable extra.
     */
    private ArrayList<InstitutionDTO> orgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map SDK is initialized before the layout is inflated because the layout holds the
        // TextureMapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_org_nearby_map);

        initView();
        initActionBar();
        initListeners();

        // Starts the first location request with a nearby load once a fix arrives; without
        // permission this only asks for it, and onRequestPermissionsResult resumes the request.
        requestLocation(true, false);
    }

    @Override
    protected void initView() {
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        mainLayout = (RelativeLayout) findViewById(R.id.ll_main);
        panelLayout = (LinearLayout) findViewById(R.id.ll_panl);


        mapView = (TextureMapView) findViewById(R.id.bmapView);
        layoutSearchBar = (LinearLayout) findViewById(R.id.layoutSearchBar);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        imageViewClear = (ImageView) findViewById(R.id.imageViewClear);
        btnSearch = (ImageView) findViewById(R.id.btnSearch);
        btnLocate = (ImageButton) findViewById(R.id.btnLocate);
        layoutOrgType = (RadioGroup) findViewById(R.id.layoutOrgType);
        radioButtonAll = (RadioButton) findViewById(R.id.radioButtonAll);
        radioButtonHospital = (RadioButton) findViewById(R.id.radioButtonHospital);
        radioButtonStore = (RadioButton) findViewById(R.id.radioButtonStore);
        textViewName = (TextView) findViewById(R.id.textViewName);
        imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        btnHome = (TextView) findViewById(R.id.btnHome);
        btnTel = (TextView) findViewById(R.id.btnTel);
        btnFav = (TextView) findViewById(R.id.btnFav);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        textViewDistance = (TextView) findViewById(R.id.textViewDistance);
        btnNav = (ImageView) findViewById(R.id.btnNav);

        // baiduMap is taken from the view once here; the listeners and all later drawing depend on
        // it.
        baiduMap = mapView.getMap();

        mapView.showZoomControls(false);
        // 设置指南针位置
        baiduMap.setCompassPosition(new Point(layoutSearchBar.getLeft(), layoutSearchBar.getTop() - 85));

        // A transparent covered fade keeps the map visible, without dimming, behind the expanded
        // panel.
        slidingLayout.setCoveredFadeColor(Color.TRANSPARENT);
        // One loading dialog is reused by every search; searchOrg shows it only when it is not
        // already showing, and both of its callbacks hide it.
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initActionBar() {
        // The back button routes through onBackPressed so an open panel collapses first; the more
        // button opens the list screen with the current results and query state.
        actionBar = ActionBarHelper.getTitleAndBackMoreActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no results in orgList, a toast replaces opening the list screen.
                if (orgList == null || orgList.size() == 0) {
                    Toast.makeText(NearByOrgMapActivity.this, R.string.list_empty, Toast.LENGTH_LONG).show();
                    return;
                }

                Intent i = new Intent();
                i.setClass(NearByOrgMapActivity.this, NearByOrgListActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("list", orgList);
                bundle.putBoolean("isSearch", isSearch);
                bundle.putParcelable("location", currentLatLng);
                bundle.putInt("currentPage", currentPage);
                bundle.putString("orgtype", orgType);
                bundle.putString("keyword", keyword);
                i.putExtras(bundle);

                // Request code 1 ties the reply to onActivityResult, which reads the chosen
                // institution from the result extra.
                startActivityForResult(i, 1);
            }
        }, getString(R.string.activity_org_nearby_title), false);

        moreImage = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewMore);
        // orgList is created here, and onCreate calls initActionBar before requestLocation, so the
        // list exists before any load callback fills it.
        orgList = new ArrayList<>();
    }

    @Override
    protected void initListeners() {
        // Keeps the panel in two resting states: expanded locks dragging, so only the close
        // button, a map tap, a fade tap or back collapses it; collapsed re-enables dragging and
        // removes the selection pin.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingLayout.setTouchEnabled(false);
                    panelLayout.setEnabled(true);
                    mainLayout.setEnabled(false);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingLayout.setTouchEnabled(true);
                    if (null != selectedMarker) {
                        selectedMarker.remove();
                    }
                    panelLayout.setEnabled(false);
                    mainLayout.setEnabled(true);
                } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    // An anchored stop is pushed on to collapsed, so the panel never rests half
                    // open; the listener then fires again with COLLAPSED.
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    panelLayout.setEnabled(false);
                    mainLayout.setEnabled(true);
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }
        });
        slidingLayout.setFadeOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Org markers carry their InstitutionDTO under the data key, so a tap opens its detail and
        // consumes the event; the selection pin has no extra info, so a tap on it returns false
        // and falls through to the map.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    InstitutionDTO orgInfo = (InstitutionDTO) bundle.getSerializable("data");
                    showOrgDetail(orgInfo, marker);
                    return true;
                }

                return false;
            }
        });

        // Tapping the map area closes an expanded panel; taps while it is collapsed do nothing
        // here.
        mainLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }

        });
        imageViewClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the box has text, e.g. typing one letter shows
                // it and deleting that letter hides it again.
                if (s.length() > 0) {
                    imageViewClear.setVisibility(View.VISIBLE);
                } else {
                    imageViewClear.setVisibility(View.INVISIBLE);
                }
            }
        });
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled; an empty or blank box just hides the keyboard
                // and reports the action as handled without searching.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    if (hasKeyword()) {
                        searchOrg(false, false);
                    }
                    handled = true;
                }

                return handled;
            }
        });
        imageViewClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text does not reload or drop results; the last submitted keyword
                // stays in the keyword field.
                editTextSearch.setText(null);
                imageViewClear.setVisibility(View.INVISIBLE);
            }
        });
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path as the keyboard Done action: a new search that reads and stores the
                // box text.
                hideKeyboard();
                if (hasKeyword()) {
                    searchOrg(false, false);
                }
            }
        });
        btnLocate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-centres the map on a fresh fix without reloading institutions.
                requestLocation(false, false);
            }
        });

        btnFav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // No institution has been chosen yet, so there is nothing to favorite.
                if (null == selectedOrg) {
                    return;
                }

                if (LoginModel.hasLogin()) {
                    // Orgtype "2" goes to the hospital favorite endpoints and anything else to the
                    // store endpoints on the store base URL; the current isFavor decides between
                    // add and delete.
                    if ("2".equals(selectedOrg.getOrgtype())) {
                        if (isFavor) {
                            delFavor(selectedOrg.getBizid());
                        } else {
                            addFavor(selectedOrg.getBizid());
                        }
                    } else {
                        if (isFavor) {
                            favorStore("delete", "shop", selectedOrg.getBizid());
                        } else {
                            favorStore("add", "shop", selectedOrg.getBizid());
                        }
                    }

                } else {
                    // After a login the tap is not replayed; the callback only fetches the real
                    // favorite state, so the star is correct before the user taps again.
                    LoginManager.run(NearByOrgMapActivity.this, new LoginCallback() {
                        @Override
                        public void execute() {
                            if ("2".equals(selectedOrg.getOrgtype())) {
                                checkFavor(selectedOrg.getBizid());
                            } else {
                                checkStoreFavor(selectedOrg.getBizid());
                            }
                        }
                    });
                }
            }
        });
        btnHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                // Orgtype "2" opens the hospital detail screen with HospitalId, anything else the
                // store page with storeid, both carrying the bizid.
                if ("2".equals(selectedOrg.getOrgtype())) {
                    intent.setClass(NearByOrgMapActivity.this, HospitalDetailActivity.class);
                    intent.putExtra("HospitalId", selectedOrg.getBizid());
                } else {
                    intent.setClass(NearByOrgMapActivity.this, StoreMainPageActivity.class);
                    intent.putExtra("storeid", selectedOrg.getBizid());
                }

                startActivity(intent);
            }
        });
        btnTel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // showOrgDetail disables this button when the institution has no number.
                callPhone(selectedOrg.getTel());
            }
        });
        radioButtonAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Each radio listener acts only when its button becomes checked, so switching
                // between two buttons reloads once rather than also for the one being unchecked.
                if (isChecked) {
                    orgType = "全部";
                    // After any search, a filter change reruns the stored keyword at page 1 and
                    // clears the map on an empty reply; before one, a nearby load runs with the
                    // same clearing.
                    if(isSearch) {
                        searchOrg(false, true);
                    } else {
                        loadNearBy(true);
                    }
                }
            }
        });
        radioButtonHospital.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    orgType = "医院";
                    if(isSearch) {
                        searchOrg(false, true);
                    } else {
                        loadNearBy(true);
                    }
                }
            }
        });

        radioButtonStore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    orgType = "药店";
                    if(isSearch) {
                        searchOrg(false, true);
                    } else {
                        loadNearBy(true);
                    }
                }
            }
        });

        btnNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers only the navigation apps found installed by package name; the labels
                // added here also serve as the switch keys below, so the two must match.
                List<String> apps = new ArrayList<>();
                if (AppUtils.isAvilible(NearByOrgMapActivity.this, "com.google.android.apps.maps")) {
                    apps.add("谷歌地图");
                }
                if (AppUtils.isAvilible(NearByOrgMapActivity.this, "com.baidu.BaiduMap")) {
                    apps.add("百度地图");
                }
                if (AppUtils.isAvilible(NearByOrgMapActivity.this, "com.autonavi.minimap")) {
                    apps.add("高德地图");
                }

                new MaterialDialog.Builder(NearByOrgMapActivity.this)
                        .title(R.string.storelist_go_selector)
                        .items(apps)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence value) {
                                Intent intent = null;
                                switch (value.toString()) {
                                    case "谷歌地图":
                                        // For the web route both ends are converted with
                                        // CoordinateConverter from the map's bd09ll values; the
                                        // institution location list holds longitude at index 0 and
                                        // latitude at index 1.
                                        GeoPoint google = CoordinateConverter.bd_google_encrypt(currentLatLng.latitude, currentLatLng.longitude);
                                        GeoPoint googleDest = CoordinateConverter.bd_google_encrypt(Double.parseDouble(selectedOrg.getLocation().get(1)),
                                                Double.parseDouble(selectedOrg.getLocation().get(0)));
                                        String startPoint = google.getLat() + "," + google.getLng();
                                        String endPoint = googleDest.getLat() + "," + googleDest.getLng();

                                        intent = new Intent(
                                                android.content.Intent.ACTION_VIEW,
                                                Uri.parse(MessageFormat.format("https://maps.google.com/maps?saddr={0}&daddr={1}&dirflg=d&hl=zh",
                                                        startPoint, endPoint)));
                                        break;
                                    case "百度地图":
                                        // The Baidu scheme takes the raw coordinates, e.g. a fix
                                        // at 41.8, 123.4 gives origin latlng:41.8,123.4 followed
                                        // by the my-location name.
                                        String origin = "latlng:" + currentLatLng.latitude + "," + currentLatLng.longitude + "|name:我的位置";
                                        String destination = "latlng:" + selectedOrg.getLocation().get(1) + "," + selectedOrg.getLocation().get(0) + "|name:" + selectedOrg.getTitle();
                                        intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(MessageFormat.format("baidumap://map/direction?origin={0}&destination={1}&mode=driving", origin, destination)));
                                        break;
                                    case "高德地图":
                                        // The third app gets an explicit VIEW intent in the
                                        // default category, with start and destination given as
                                        // separate latitude and longitude parameters.
                                        intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        intent.addCategory("android.intent.category.DEFAULT");
                                        intent.setData(Uri.parse(MessageFormat.format("androidamap://route?sourceApplication=gopay&slat={0}&slon={1}&sname={2}&dlat={3}&dlon={4}&dname={5}&dev=0&t=2",
                                                currentLatLng.latitude, currentLatLng.longitude, "我的位置",
                                                selectedOrg.getLocation().get(1),
                                                selectedOrg.getLocation().get(0),
                                                selectedOrg.getTitle())));
                                        break;
                                }

                                // intent stays null only if the chosen label matched none of the
                                // cases.
                                if (intent != null) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(NearByOrgMapActivity.this, "未找到可用的导航软件，请先安装百度地图、高德地图或谷歌地图", Toast.LENGTH_LONG).show();
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Runs one location request: without fine location permission it asks for the permission set
     * and stops; otherwise it starts a fresh client whose first fix updates the my-location dot,
     * stores currentLatLng, zooms the map to level 15 on it and, when isLoadNearBy is set, calls
     * loadNearBy with isClickSearch as its clearing flag.
     */
    private void requestLocation(final boolean isLoadNearBy, final boolean isClickSearch) {
        int source = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (source != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            // Location is not requested here. onRequestPermissionsResult calls this method again
            // with request code 1 once the location permission is granted.
            return;
        }

        // Enables the my-location layer so that setMyLocationData in the callback draws the dot.
        baiduMap.setMyLocationEnabled(true);
        // Stops the previous client so repeated locate taps never leave two clients reporting.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Stopped on the first callback, so the 1000 ms scan span yields a single fix per
                // request.
                mLocationClient.stop();
                // A null fix leaves currentLatLng and the map unchanged and does not trigger a
                // load.
                if (location == null) {
                    return;
                }

                MyLocationData.Builder locBuilder = new MyLocationData.Builder();
                locBuilder.latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .speed(location.getSpeed())
                        .direction(location.getDirection())
                        .accuracy(location.getGpsAccuracyStatus())
                        .satellitesNum(location.getSatelliteNumber());
                mapView.getMap().setMyLocationData(locBuilder.build());
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // Zoom 15 centred on the fix; the same update is animated and then also set
                // directly.
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(currentLatLng, 15f);
                baiduMap.animateMapStatus(update);
                baiduMap.setMapStatus(update);

                if(isLoadNearBy) {
                    loadNearBy(isClickSearch);
                }
            }
        });

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度
        // bd09ll is the coordinate type the map draws in, so the fix and the markers line up
        // without conversion.
        option.setCoorType("bd09ll");
        // 设置返回经纬度坐标类型
        option.setScanSpan(1000);
        // 设置发起定位请求的间隔，int类型，单位ms

        option.setIsNeedAddress(true);
        // 设置是否需要地址信息

        option.setOpenGps(true);
        // 设置是否打开gps进行定位

        option.setLocationNotify(true);
        // 设置是否当gps有效时按照1S1次频率输出GPS结果

        option.setIsNeedLocationDescribe(true);
        // 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”

        option.setIsNeedLocationPoiList(true);
        // 设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);
        // 设置定位SDK是否当kill进程的时候杀死这个进程

        option.SetIgnoreCacheException(false);
        // 设置是否收集Crash信息

        option.setEnableSimulateGps(false);
        // 设置是否需要过滤GPS仿真结果

        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    /**
     * Fetches page 1 of institutions near currentLatLng for the current city and orgType. A
     * non-empty reply replaces orgList and redraws the markers; an empty one clears the list and
     * markers only when isSearch is set, otherwise the previous results stay on the map. The
     * parameter shadows the isSearch field and does not change it.
     */
    private void loadNearBy(final boolean isSearch) {
        // A new client is built per call; a null client ends the call silently.
        NearByOrgApi api = new ServiceBuilder<NearByOrgApi>(this, HttpUrlStore.loadBaseHttpUrl(this), NearByOrgApi.class).create();
        if (null == api) {
            return;
        }

        // Without a fix, location is requested with a follow-up load carrying the same flag, so
        // this method runs again from the location callback.
        if(currentLatLng == null) {
            requestLocation(true, isSearch);
            return;
        }

        api.getNearBy(CityPrefs.getCityId(this), getLocationParam(), orgType, 1, new ApiCallback<PaginationEntity<InstitutionDTO>>(this, new TypeReference<PaginationEntity<InstitutionDTO>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<InstitutionDTO> page) {
                // A null page and an empty list are treated alike.
                if (page == null || page.getList().size() <= 0) {
                    if (isSearch) {
                        orgList.clear();
                        if (null != overlays) {
                            for (Overlay o : overlays) {
                                Marker m = (Marker) o;
                                m.remove();
                            }
                            overlays.clear();
                        }
                    }

                    return;
                }

                orgList.clear();
                // currentPage records the page number the server reports for this reply.
                currentPage = page.getPageNo();
                orgList.addAll(page.getList());
                drawOrgMarkers();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                // Only error codes from -9 to 9 show the server message, e.g. code 3 with text
                // shows a toast while code 401 is only logged.
                if (errorCode > -10 && errorCode < 10) {
                    // 网络问题或其他异常
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(NearByOrgMapActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorTitleListFragment.class, errMsg);
            }
        });
    }

    /**
     * Runs a keyword search around currentLatLng for orgType, showing the loading dialog until the
     * reply. With isUserCurrentSearch false it first stores the trimmed box text in keyword; with
     * true it reuses the stored keyword, as the type filters do. A non-empty reply updates
     * orgList, sets isSearch, redraws markers and opens the list screen. Without a fix it returns
     * before any request.
     */
    private void searchOrg(final boolean isLoadMore, final boolean isUserCurrentSearch) {
        // Page 1 for a new search; loading more asks for the page after currentPage.
        int pageNo = 1;
        if (isLoadMore) {
            pageNo = currentPage + 1;
        }

        NearByOrgApi api = new ServiceBuilder<NearByOrgApi>(this, HttpUrlStore.loadBaseHttpUrl(this), NearByOrgApi.class).create();
        if (null == api) {
            return;
        }

        if (currentLatLng == null) {
            return;
        }

        // The dialog is shown only when not already up, so quick repeated searches reuse one
        // dialog.
        if(progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        // The location segment puts longitude first, e.g. latitude 41.8 and longitude 123.4 become
        // 123.4,41.8, the same form getLocationParam builds.
        String location = currentLatLng.longitude + "," + currentLatLng.latitude;
        if (!isUserCurrentSearch) {
            keyword = editTextSearch.getText().toString().trim();
        }
        api.search(CityPrefs.getCityId(this), location, orgType, pageNo, keyword, new ApiCallback<PaginationEntity<InstitutionDTO>>(this, new TypeReference<PaginationEntity<InstitutionDTO>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<InstitutionDTO> page) {
                if(progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                if (page == null || page.getList().size() <= 0) {
                    Toast.makeText(NearByOrgMapActivity.this, R.string.activity_search_result_empty, Toast.LENGTH_LONG).show();
                    // Only filter-driven searches wipe the map; a new keyword with no hits keeps
                    // the previous markers and list.
                    if (isUserCurrentSearch) {
                        orgList.clear();
                        if (null != overlays) {
                            for (Overlay o : overlays) {
                                Marker m = (Marker) o;
                                m.remove();
                            }
                            overlays.clear();
                        }
                    }
                    return;
                }

                // Loading more appends to orgList; a new search replaces it.
                if (!isLoadMore) {
                    orgList.clear();
                }

                currentPage = page.getPageNo();
                orgList.addAll(page.getList());
                // From here on, type filter changes rerun this search.
                isSearch = true;

                drawOrgMarkers();

                // Every successful search opens the list screen with the same extras as the more
                // button, so both launches come back through onActivityResult.
                Intent i = new Intent();
                i.setClass(NearByOrgMapActivity.this, NearByOrgListActivity.class);

                Bundle bundle = new Bundle();
                bundle.putSerializable("list", orgList);
                bundle.putBoolean("isSearch", isSearch);
                bundle.putParcelable("location", currentLatLng);
                bundle.putInt("currentPage", currentPage);
                bundle.putString("orgtype", orgType);
                bundle.putString("keyword", keyword);
                i.putExtras(bundle);

                startActivityForResult(i, 1);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                // The dialog is hidden on failure too, so it cannot stay up after an error.
                if(progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                if (errorCode > -10 && errorCode < 10) {
                    // 网络问题或其他异常
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(NearByOrgMapActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorTitleListFragment.class, errMsg);
            }
        });
    }

    /**
     * Builds the longitude,latitude segment for the nearby call; it returns null without a fix,
     * which loadNearBy never reaches because it checks currentLatLng first.
     */
    private String getLocationParam() {
        if(currentLatLng == null) {
            return null;
        }
        return currentLatLng.longitude + "," +currentLatLng.latitude;
    }


    /**
     * Rebuilds the org markers from orgList: removes the old overlays, then adds one marker per
     * institution with a usable location, using the hospital icon for orgtype "2" and the
     * drugstore icon otherwise. A null or empty orgList returns before the removal, so the old
     * markers stay.
     */
    private void drawOrgMarkers() {
        if(null == orgList || orgList.isEmpty()) {
            return;
        }

        if(null != overlays) {
            for (Overlay o : overlays) {
                Marker m = (Marker) o;
                m.remove();
            }
            overlays.clear();
        }

        ArrayList<OverlayOptions> options = new ArrayList<>();
        for (InstitutionDTO o : orgList) {
            List<String> locationPoint = o.getLocation();
            // 坐标有问题
            if (locationPoint == null || locationPoint.size() < 2) {
                // An entry with fewer than two coordinates is skipped, so overlays can hold fewer
                // markers than orgList has items.
                continue;
            }

            // Index 1 is latitude and index 0 longitude, e.g. ["123.4","41.8"] places the marker
            // at 41.8, 123.4; a non-numeric string throws NumberFormatException.
            LatLng center = new LatLng(Double.parseDouble(locationPoint.get(1)), Double.parseDouble(locationPoint.get(0)));
            Bundle bundle = new Bundle();
            // The DTO rides in the marker's extra info, which the marker click listener reads back
            // under the same data key.
            bundle.putSerializable("data", o);
            // Anchor 0.5, 0.5 centres the icon on the point.
            MarkerOptions ooA = new MarkerOptions().position(center).anchor(0.5f, 0.5f).title(o.getTitle()).extraInfo(bundle);
            if ("2".equals(o.getOrgtype())) {
                ooA.icon(hospitalIcon);
            } else {
                ooA.icon(drugstoreIcon);
            }
            options.add(ooA);
        }
        // addOverlays is called only when there are options, so if no entry had coordinates
        // overlays keeps the already emptied list.
        if(options.size() > 0) {
            overlays = baiduMap.addOverlays(options);
        }
    }


    /**
     * Draws the blue pin at selectedOrg's location, replacing any previous pin; it does nothing
     * until markers have been drawn and an institution is selected.
     */
    private void showSelectedMarker(Marker m) {
        if (null == overlays || null == selectedOrg) {
            return;
        }

        if (null != selectedMarker) {
            selectedMarker.remove();
        }

        LatLng center = new LatLng(Double.parseDouble(selectedOrg.getLocation().get(1)), Double.parseDouble(selectedOrg.getLocation().get(0)));
        MarkerOptions opt = new MarkerOptions().position(center).title(selectedOrg.getTitle());
        // A bottom-centre anchor puts the pin tip on the point, and z-index 500 keeps it above the
        // org markers.
        opt.icon(locIcon).anchor(0.5f, 1.0f).zIndex(500);
        selectedMarker = (Marker) baiduMap.addOverlay(opt);
    }

    /**
     * Checks the box text after trimming, so a box holding only spaces counts as no keyword.
     */
    protected boolean hasKeyword() {
        String keyword = editTextSearch.getText().toString().trim();
        return StringUtils2.isNotEmpty(keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the list screen's OK reply is handled; the chosen institution comes back under the
        // result key.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                InstitutionDTO orgInfo = (InstitutionDTO) bundle.getSerializable("result");
                // Favorite state is fetched only when logged in; otherwise isFavor keeps its last
                // value.
                if (LoginModel.hasLogin()) {
                    if ("2".equals(orgInfo.getOrgtype()))
                        checkFavor(orgInfo.getBizid());
                    else {
                        checkStoreFavor(orgInfo.getBizid());
                    }
                }

                // No marker is passed because the pick came from the list; showSelectedMarker
                // draws the pin from the DTO's own location.
                showOrgDetail(orgInfo, null);
            }
        }
    }

    /**
     * Makes orgInfo the selection and fills the panel: name, pin, buttons enabled by which fields
     * are present, address and distance text; it then moves the map to the institution and expands
     * the panel. Null input changes nothing.
     */
    private void showOrgDetail(InstitutionDTO orgInfo, Marker m) {
        if (null == orgInfo) {
            return;
        }

        selectedOrg = orgInfo;
        textViewName.setText(selectedOrg.getTitle());

        showSelectedMarker(m);

        // Without a bizid there is no detail page or favorite target, so both buttons are greyed
        // and disabled.
        if (StringUtils2.isNotEmpty(selectedOrg.getBizid())) {
            btnHome.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_home), null, null, null);
            btnHome.setEnabled(true);
            btnHome.setClickable(true);

            btnFav.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_star_blue_n), null, null, null);
            btnFav.setEnabled(true);
            btnFav.setClickable(true);
        }
        else {
            btnHome.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_home_gray), null, null, null);
            btnHome.setEnabled(false);
            btnHome.setClickable(false);

            btnFav.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_star), null, null, null);
            btnFav.setEnabled(false);
            btnFav.setClickable(false);
        }
        if (StringUtils2.isNotEmpty(selectedOrg.getTel())) {
            btnTel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_call), null, null, null);
            btnTel.setEnabled(true);
            btnTel.setClickable(true);
        } else {
            btnTel.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_call_gray), null, null, null);
            btnTel.setEnabled(false);
            btnTel.setClickable(false);
        }

        textViewAddress.setText(StringUtils2.isEmpty(selectedOrg.getAddress()) ? "暂无地址" : selectedOrg.getAddress());
        // An empty distance or the string 0 shows the unknown-distance text instead.
        textViewDistance.setText(StringUtils2.isEmpty(selectedOrg.getDistance()) || "0".equals(selectedOrg.getDistance()) ?
                "距离未知" : selectedOrg.getDistance());

        // 将地图中心移动到机构地址的中心
        LatLng center = new LatLng(Double.parseDouble(selectedOrg.getLocation().get(1)) - 0.008, Double.parseDouble(selectedOrg.getLocation().get(0)));
        // The centre is placed 0.008 degrees of latitude south of the institution, so at zoom 16
        // the institution sits above the middle of the map.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(center, 16f);
        baiduMap.animateMapStatus(mapStatusUpdate);
        baiduMap.setMapStatus(mapStatusUpdate);

        // Expanding fires the panel listener, which locks dragging while the detail is open.
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * 更新收藏图标
     */
    private void updateFavIcon() {
        // isFavor picks the filled or outline star and its label; callers set isFavor before
        // calling this.
        if (isFavor) {
            btnFav.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_star_blue_p), null, null, null);
            btnFav.setText(R.string.activity_org_nearby_detail_panel_fav);
        } else {
            btnFav.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ico_star_blue_n), null, null, null);
            btnFav.setText(R.string.activity_org_nearby_detail_panel_unfav);
        }

        btnFav.invalidate();
    }

    /**
     * 检查是否包含收藏
     */
    private void checkFavor(String o) {
        // Each favorite call builds its own client with the stored cookies, so the request carries
        // the login session.
        final CookieStore cookieStore = new CookieStore(this);

        HospitalListActivity.HospitalApi api = new ServiceBuilder<HospitalListActivity.HospitalApi>(this, HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class)
                .setCookie(cookieStore)
                .create();

        if (null == api) {
            return;
        }

        // Asks the hospital endpoint whether bizid o is a favorite; a failure resets isFavor to
        // false so the star shows not favorited.
        api.isFavor(o, new ApiCallback<Boolean>(this, Boolean.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean result) {
                if (result) {
                    isFavor = true;
                } else {
                    isFavor = false;
                }

                updateFavIcon();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                if (errorCode > -10 && errorCode < 10) {
                    // 网络问题或其他异常
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(NearByOrgMapActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }

                Logger.e(NearByOrgMapActivity.class.getSimpleName(), errMsg);

                isFavor = false;
                updateFavIcon();
            }
        });
    }

    /**
     * 添加收藏
     */
    private void addFavor(String o) {
        final CookieStore cookieStore = new CookieStore(this);

        HospitalListActivity.HospitalApi api = new ServiceBuilder<HospitalListActivity.HospitalApi>(this, HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class)
                .setCookie(cookieStore)
                .create();

        if (null == api) {
            return;
        }

        api.addFavor(o, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                // Any reply other than OK counts as not favorited.
                if ("OK".equals(result)) {
                    isFavor = true;
                } else {
                    isFavor = false;
                }

                updateFavIcon();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                if (errorCode > -10 && errorCode < 10) {
                    // 网络问题或其他异常
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(NearByOrgMapActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }

                Logger.e(NearByOrgMapActivity.class.getSimpleName(), errMsg);

                // A failed add also repaints the star as not favorited.
                isFavor = false;
                updateFavIcon();
            }
        });

    }

    /**
     * 删除收藏
     */
    private void delFavor(String o) {
        final CookieStore cookieStore = new CookieStore(this);

        HospitalListActivity.HospitalApi api = new ServiceBuilder<HospitalListActivity.HospitalApi>(this, HttpUrlStore.loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class)
                .setCookie(cookieStore)
                .create();

        if (null == api) {
            return;
        }

        api.delFavor(o, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                // Only an OK reply clears isFavor; any other reply keeps it and repaints from
                // that, and a failure neither changes it nor repaints.
                if ("OK".equals(result)) {
                    isFavor = false;
                }

                updateFavIcon();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                if (errorCode > -10 && errorCode < 10) {
                    // 网络问题或其他异常
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(NearByOrgMapActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }

                Logger.e(NearByOrgMapActivity.class.getSimpleName(), errMsg);
            }
        });
    }

    /**
     * 是否收藏了药店
     */
    private void checkStoreFavor(final String bizId) {
        final CookieStore cookieStore = new CookieStore(this);

        // Store favorites use the store base URL and FavoriteApi, with the city id as the region
        // and bizId as the merchant.
        FavoriteApi api = new ServiceBuilder<FavoriteApi>(this, HttpUrlStore.loadStoreHttpUrl(this), FavoriteApi.class)
                .setCookie(cookieStore)
                .create();

        if (null == api) {
            return;
        }

        FavoriteInfo info = new FavoriteInfo();
        info.setMerchantid(bizId);
        info.setRegionid(CityPrefs.getCityId(this));

        // Under the shop type, an OK reply means favorited and anything else means not.
        api.favorCheck("shop", info, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                isFavor = "OK".equals(result);
                updateFavIcon();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                if (errorCode > -10 && errorCode < 10) {
                    // 网络问题或其他异常
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(NearByOrgMapActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(NearByOrgMapActivity.class, errMsg);

                isFavor = false;
                updateFavIcon();
            }
        });
    }

    /**
     * 收藏药店 取消收藏
     */
    private void favorStore(final String favorAction, String favorType, String merchantId) {
        final CookieStore cookieStore = new CookieStore(this);

        FavoriteApi api = new ServiceBuilder<FavoriteApi>(this, HttpUrlStore.loadStoreHttpUrl(this), FavoriteApi.class)
                .setCookie(cookieStore)
                .create();

        if (null == api) {
            return;
        }

        FavoriteInfo info = new FavoriteInfo();
        info.setMerchantid(merchantId);
        info.setRegionid(CityPrefs.getCityId(this));

        api.favor(favorAction, favorType, info, new ApiCallback<FavoriteInfo>(this, FavoriteInfo.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, FavoriteInfo result) {
                // Success sets isFavor from the action alone, delete meaning false and any other
                // action true, without reading the returned body; a failure leaves isFavor
                // unchanged.
                if ("delete".equalsIgnoreCase(favorAction)) {
                    isFavor = false;
                } else {
                    isFavor = true;
                }

                updateFavIcon();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errMsg, Throwable e) {
                if (errorCode > -10 && errorCode < 10) {
                    // 网络问题或其他异常
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(NearByOrgMapActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }

                Logger.e(NearByOrgMapActivity.class, errMsg);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded detail panel and only leaves the screen when the panel
        // is not expanded.
        if (null != slidingLayout) {
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity and, in onResume, resumed before it.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();

        // Returning from a detail page or a login may have changed favorites, so the selected
        // institution's state is fetched again when it has a bizid.
        if (selectedOrg != null) {
            if (StringUtils2.isNotEmpty(selectedOrg.getBizid())) {
                if ("2".equals(selectedOrg.getOrgtype())) {
                    checkFavor(selectedOrg.getBizid());
                } else {
                    checkStoreFavor(selectedOrg.getBizid());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Marker bitmaps are released before the map view is destroyed and location updates are
        // stopped.
        hospitalIcon.recycle();
        drugstoreIcon.recycle();
        locIcon.recycle();

        mapView.onDestroy();
        if(mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window's own token, whichever view in the window has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Hands tel to the phone app; without CALL_PHONE it only requests that permission with code 0,
     * and onRequestPermissionsResult retries with selectedOrg's number.
     */
    private void callPhone(String tel) {
        int source = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (source != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.CALL_PHONE}, 0);
        } else {
            Intent dialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + tel));
            startActivity(dialIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                // The call is retried only when the first requested permission, CALL_PHONE, was
                // granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(selectedOrg.getTel());
                }
                break;
            case 1:
                // Request code 1 comes from requestLocation, and this re-runs it with a nearby
                // load when the location permission was granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    requestLocation(true, false);
                }
                break;
        }
    }

    /**
     * Retrofit endpoints with asynchronous callbacks; each path value fills one URL segment, e.g.
     * city c1, location 123.4,41.8, the type and page 1 give getAreaList/c1/123.4,41.8/ then the
     * type, then /1.action, and search adds the keyword as a query parameter.
     */
    public interface NearByOrgApi {
        /**
         * 获取附近的机构
         */
        @POST("/institutionlbs/v1.0/getAreaList/{cityid}/{locate}/{orgtype}/{pageno}.action")
        void getNearBy(@Path("cityid") String cityId,
                       @Path("locate") String locate,
                       @Path("orgtype") String orgtype,
                       @Path("pageno") int pageno,
                       ApiCallback<PaginationEntity<InstitutionDTO>> callback);

        /**
         * 机构搜索
         */
        @POST("/institutionlbs/v1.0/getKeyWordList/{cityid}/{location}/{orgtype}/{pageno}.action")
        void search(@Path("cityid") String cityId,
                    @Path("location") String location,
                    @Path("orgtype") String orgtype,
                    @Path("pageno") int pageno,
                    @Query("keyword") String keyword,
                    ApiCallback<PaginationEntity<InstitutionDTO>> callback);
    }
}
