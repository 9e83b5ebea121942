/*
 * Shows video list entries from the backend as clustered thumbnail markers on a Google map centred
 * on the device's GPS position, and lets the user draw a freehand outline to filter them. When the
 * map is ready, onMapReady centres the camera, setUpClusterer builds the cluster manager, and
 * getList sends a radius taken from the visible region. handleResponce parses the reply into
 * allClusterList and copies the entries inside any drawn outline into allVideoList, and addItems
 * turns those into cluster items that MarkerClusterRenderer draws. Touches on the overlay frame
 * collect points into arrPolygoneLatLng, which Draw_Map draws as a line and closes into a polygon
 * on release. The search button refilters allClusterList by that shape. The Is_* flags and
 * lastZoomCluster are shared by the click handlers and the camera listener, and each first-run
 * guide dialog is shown once, tracked by a boolean preference key.
 */
package com.dradetro.socialista.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.dradetro.socialista.FabricActivity;
import com.dradetro.socialista.NearMeDetailDialog;
import com.dradetro.socialista.R;
import com.dradetro.socialista.connection.GPSTracker;
import com.dradetro.socialista.constant_data.Constants;
import com.dradetro.socialista.constant_data.Prefs;
import com.dradetro.socialista.constant_data.Utils;
import com.dradetro.socialista.fragment.NearMeBottomSheetDialogFragment;
import com.dradetro.socialista.fragment.ProgressDialogFragment;
import com.dradetro.socialista.helper.DialogAlert;
import com.dradetro.socialista.helper.OnItemClick;
import com.dradetro.socialista.model.MyItems;
import com.dradetro.socialista.model.NearMeList;
import com.dradetro.socialista.model.VideoListModel;
import com.dradetro.socialista.polygon_helper.MapWrapperLayout;
import com.dradetro.socialista.polygon_helper.MySupportMapFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so init can hand itself to getMapAsync. Everything that touches
 * mMap or mClusterManager depends on onMapReady having run, since both stay null until then.
 */
public class ClustoringMapActivity extends FabricActivity implements OnMapReadyCallback{
    /**
     * Created in setUpClusterer and replaced by a new instance each time that runs. It is null
     * before onMapReady, so addItems and the edit and clear handlers need the map to have loaded.
     */
    private ClusterManager<MyItems> mClusterManager;
    private MySupportMapFragment customMapFragment;
    private GoogleMap mMap;
    /**
     * Last screen point converted to map coordinates by the drag or touch listener; every event
     * overwrites them.
     */
    private double longitude,latitude;
    private TextView mTvTitle;
    /**
     * Entries currently turned into markers. It is the subset of allClusterList inside the drawn
     * outline when one exists, and the whole list otherwise.
     */
    public List<VideoListModel> allVideoList = new ArrayList<>();
    /**
     * Full last server reply, kept so a new outline can be searched without another request.
     */
    public List<VideoListModel> allClusterList = new ArrayList<>();
    /**
     * Outline points in touch order; an empty list means no area filter is applied by
     * handleResponce or the search button.
     */
    private ArrayList<LatLng> arrPolygoneLatLng = new ArrayList<>();
    /**
     * Kept so Draw_Map can remove the previous polygon and polyline before adding new ones,
     * leaving at most one of each that it tracks.
     */
    private Polygon polygon;
    private Polyline polyline;
    private Button btn_search_State,btn_Start_draw, btn_clear_State;
    private FrameLayout fram_map;
    private Projection projection;
    private GPSTracker gpsTracker;
    public NearMeList nearMeList;
    private LinearLayout mLlBack,mLlBottom,mLlMapCancel,mLlEdit;
    /**
     * Is_Edit_click marks edit mode, Is_polygon_draw a shape being drawn, and Is_search_click a
     * search run on it.
     */
    private Boolean Is_Edit_click = false,Is_search_click=false,Is_polygon_draw=false;
    /**
     * When true at onResume, the detail dialog for nearMeList is shown again and the flag is
     * reset, so it fires once per setting.
     */
    public Boolean Is_detail_from_popup=false;
    /**
     * Most recently constructed activity, written by the constructor.
     */
    private static ClustoringMapActivity instance;
    /**
     * Preference keys for the six one-time guide dialogs; each is set to true when its guide is
     * shown.
     */
    private String isEditGuideDisplayingOnClustering = "isEditGuideDisplayingOnClustering";
    private String isStartGuideDisplayingOnClustering = "isStartGuideDisplayingOnClustering";
    private String isDrawGuideDisplayingOnClustering = "isDrawGuideDisplayingOnClustering";
    private String isSearchGuideDisplayingOnClustering = "isSearchGuideDisplayingOnClustering";
    private String isClearGuideDisplayingOnClustering = "isClearGuideDisplayingOnClustering";
    private String isCancelGuideDisplayingOnClustering = "isCancelGuideDisplayingOnClustering";
    /**
     * count only feeds log messages and grows by one per gesture-triggered refetch.
     * lastZoomCluster is the whole-number zoom at the last fetch, compared against in the
     * camera-idle listener.
     */
    private int count=0,lastZoomCluster = 0;

    /**
     * Returns the instance recorded by the constructor. If none has been constructed, one is
     * created with new, and that object has not gone through onCreate.
     */
    public static synchronized ClustoringMapActivity getInstance() {
        if (instance == null) {
            instance = new ClustoringMapActivity();
        }
        return instance;
    }

    /**
     * Stores itself in the static field, so getInstance returns whichever activity was created
     * last.
     */
    public ClustoringMapActivity() {
        instance = this;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clustoring_map);

        // Created first because onMapReady, getList and the cancel handler all read its
        // coordinates.
        gpsTracker = new GPSTracker(this);

        mLlBottom = findViewById(R.id.llBottom);

        mTvTitle = findViewById(R.id.tvTitle);
        mTvTitle.setText(getString(R.string.title_my_near));

        Prefs.putBoolean(Constants.Is_Chat_open,false);

        // The edit guide appears only while its key is unset; showEditGuide sets the key as soon
        // as it shows.
        if(!Prefs.getBoolean(isEditGuideDisplayingOnClustering,false)){
            showEditGuide();
        }

        customMapFragment = ((MySupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

        // Converts the drag position to map coordinates only once mMap exists. The result is
        // logged and stored in latitude and longitude; nothing else reads it here.
        customMapFragment.setOnDragListener(new MapWrapperLayout.OnDragListener() {
            @Override
            public void onDrag(MotionEvent motionEvent) {
                Utils.isLogRead("ON_DRAG","X:"+motionEvent.getX());
                Utils.isLogRead("ON_DRAG","Y:"+motionEvent.getY());

                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // Point takes integer pixels, so the float touch position is rounded. For example,
                // 120.6 becomes 121.
                int x_co = Math.round(x);
                int y_co = Math.round(y);
                if (mMap != null) {
                    projection = mMap.getProjection();
                    Point x_y_points = new Point(x_co, y_co);
                    LatLng latLng1 = mMap.getProjection().fromScreenLocation(x_y_points);
                    latitude = latLng1.latitude;
                    longitude = latLng1.longitude;
                    Utils.isLogRead("ON_DRAG","lat:"+latitude);
                    Utils.isLogRead("ON_DRAG","long:"+longitude);
                }
            }
        });

        fram_map=findViewById(R.id.fram_map);

        // This listener returns true, so the overlay consumes every touch it receives.
        fram_map.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch marks a shape in progress. The camera-idle listener then skips
                // zoom-out refetches until search or cancel resets the flag.
                Is_polygon_draw=true;
                int eventaction = event.getAction();

                float x = event.getX();
                float y = event.getY();

                int x_co = Math.round(x);
                int y_co = Math.round(y);

                projection = mMap.getProjection();
                Point x_y_points = new Point(x_co, y_co);

                LatLng latLng = mMap.getProjection().fromScreenLocation(x_y_points);
                latitude = latLng.latitude;
                longitude = latLng.longitude;


                // For an ACTION_DOWN the start point is stored twice and a polyline is drawn.
                // Draw_Map then hides the overlay, because the list is no longer empty. ACTION_UP
                // closes the shape from the stored points without adding the release point.
                switch (eventaction) {
                    case MotionEvent.ACTION_DOWN:
                        arrPolygoneLatLng.add(new LatLng(latitude, longitude));
                        // falls through: the touch point is also added and the line drawn

                    case MotionEvent.ACTION_MOVE:
                        arrPolygoneLatLng.add(new LatLng(latitude, longitude));
                        Draw_Map(false);

                        break;

                    case MotionEvent.ACTION_UP:
                        // finger leaves the screen
                        Draw_Map(true);
                        break;
                }
                return true;
            }
        });

        btn_search_State=findViewById(R.id.btn_search_State);
        btn_search_State.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search hides itself and clears the in-progress flag, so gesture refetches can
                // resume while the outline keeps filtering later replies.
                btn_search_State.setVisibility(View.GONE);
                Is_search_click=true;
                Is_polygon_draw=false;
                // With no outline points, nothing is filtered and the marker set is left as it
                // was.
                if(arrPolygoneLatLng!=null&&arrPolygoneLatLng.size()>0){
                    allVideoList.clear();
                    for (int index = 0; index < allClusterList.size(); index++) {
                        // Each entry's latitude and longitude must be numeric strings, as
                        // parseDouble requires. The true argument makes the polygon's edges
                        // geodesic when testing containment.
                        if (PolyUtil.containsLocation(new LatLng(Double.parseDouble(allClusterList.get(index).getLatitude()), Double.parseDouble(allClusterList.get(index).getLongitude())), arrPolygoneLatLng, true)) {
                            VideoListModel videoListModel = allClusterList.get(index);
                            // A new model is built from the entry's fields, so allVideoList does
                            // not hold the same VideoListModel objects as allClusterList.
                            VideoListModel videoListModel1 = new VideoListModel(videoListModel.getId(),
                                    videoListModel.getTitle(), videoListModel.getDescription(), videoListModel.getVideo_thumb(),
                                    videoListModel.getVideo_file(),videoListModel.getLikecount(), videoListModel.getUnlikecount(),
                                    videoListModel.getUser_id(),videoListModel.getRating(), videoListModel.getTime(),
                                    videoListModel.getLike_status(), videoListModel.getGiven_rating(), videoListModel.getProfile_picture(),
                                    videoListModel.getUser_name(),videoListModel.getCreate_date(), videoListModel.getComment_count(),
                                    videoListModel.getLatitude(), videoListModel.getLongitude(), videoListModel.getFile_type(),
                                    videoListModel.getTags()
                            );
                            allVideoList.add(videoListModel1);
                        }
                    }
                    // If no entry lies inside the outline, only a notice is shown and addItems is
                    // not called, so the cluster items are not rebuilt.
                    if(allVideoList.size()>0) {
                        addItems();
                    }else {
                        DialogAlert.show_dialog_ok(ClustoringMapActivity.this, "No records found for this area.", new OnItemClick() {
                            @Override
                            public void OnItemClickListener(int position) {
                            }
                        });
                    }
                }

            }
        });

        btn_Start_draw=findViewById(R.id.btn_Start_draw);
        btn_Start_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the overlay is what lets the next touches draw instead of reaching the
                // map.
                fram_map.setVisibility(View.VISIBLE);
                btn_Start_draw.setVisibility(View.GONE);
                if(!Prefs.getBoolean(isDrawGuideDisplayingOnClustering,false)){
                    showDrawGuide();
                }
            }
        });

        // Clear drops the outline, the map shapes and all cluster items, and returns to the Start
        // button. Is_polygon_draw is not reset here, so zoom-out refetches stay off until cancel.
        btn_clear_State=findViewById(R.id.btn_clear_State);
        btn_clear_State.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    btn_clear_State.setVisibility(View.GONE);
                    btn_search_State.setVisibility(View.GONE);
                    btn_Start_draw.setVisibility(View.VISIBLE);
                    fram_map.setVisibility(View.GONE);
                    arrPolygoneLatLng.clear();
                    mMap.clear();
                    Is_search_click=false;
                    allVideoList.clear();
                    mClusterManager.clearItems();
                }
            }
        });

        // Cancel leaves edit mode completely. It resets all three flags, recentres on the GPS
        // position, rebuilds the cluster manager and fetches the unfiltered list with a loader.
        mLlMapCancel = findViewById(R.id.linMapCancel);
        mLlMapCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fram_map.setVisibility(View.GONE);
                mLlEdit.setVisibility(View.VISIBLE);
                mLlMapCancel.setVisibility(View.GONE);
                btn_Start_draw.setVisibility(View.GONE);
                mLlBottom.setVisibility(View.GONE);
                arrPolygoneLatLng.clear();
                mMap.clear();
                Is_Edit_click = false;
                Is_search_click = false;
                Is_polygon_draw = false;

                LatLng currentlatLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());

                CameraPosition position = new CameraPosition.Builder()
                        .target(currentlatLng).zoom(16).build();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);

                mMap.animateCamera(cameraUpdate);

                // setUpClusterer runs after animateCamera has been started. It creates a new
                // cluster manager and reattaches the map listeners, because mMap.clear and the
                // earlier clearItems left no markers.
                setUpClusterer();
                // These values are read after setUpClusterer has moved the camera to zoom 14 at
                // the GPS position. The moveCamera call is instantaneous, so they come from that
                // position, not from the zoom-16 animation target.
                // The zoom is truncated to a whole number, e.g. 14.7 is stored as 14, which is the
                // value the gesture check compares against.
                lastZoomCluster = (int) mMap.getCameraPosition().zoom;

                // The radius is the distance from the far-left corner of the visible region to the
                // camera target. For example, a corner 1,200 m away gives km = 0.001 × 1200 = 1.2,
                // which getList sends as the distance.
                double distanceInMeters = SphericalUtil.computeDistanceBetween(
                        mMap.getProjection().getVisibleRegion().farLeft, mMap.getCameraPosition().target);
                double km = 0.001 * distanceInMeters;
                Utils.isLogRead("distacnce",count+" "+km + " km");
                getList(true,false,km);
            }
        });

        // Edit enters drawing mode. It shows the bottom bar and the Start button, hides search and
        // clear, and empties the map and the cluster items before any outline exists.
        mLlEdit = findViewById(R.id.linEdit);
        mLlEdit.setVisibility(View.VISIBLE);
        mLlEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlBottom.setVisibility(View.VISIBLE);
                btn_Start_draw.setVisibility(View.VISIBLE);
                btn_clear_State.setVisibility(View.GONE);
                btn_search_State.setVisibility(View.GONE);
                mLlEdit.setVisibility(View.GONE);
                mLlMapCancel.setVisibility(View.VISIBLE);
                Is_Edit_click =true;
                mMap.clear();
                allVideoList.clear();
                mClusterManager.clearItems();
                if(!Prefs.getBoolean(isStartGuideDisplayingOnClustering,false)){
                    showStartGuide();
                }
            }
        });

        mLlBack=findViewById(R.id.linBack);
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the back button through the dispatcher, so any registered back callbacks
                // run before the activity finishes.
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

        // Orientation is locked to portrait only when the resource flag is true for the current
        // configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // init is called after every view and listener above is set up, and after gpsTracker
        // exists, since onMapReady reads it.
        init();
    }

    /**
     * With false, the open polyline is replaced by one through all points. With true, the polygon
     * is replaced by a closed shape through the same points, search and clear are shown, and the
     * search guide runs once. The polyline is left on the map when the polygon is added.
     */
    private void Draw_Map(boolean drawPolygon) {
        if (drawPolygon) {

            if (polygon != null)
                polygon.remove();
            PolygonOptions rectOptions = new PolygonOptions();
            rectOptions.addAll(arrPolygoneLatLng);
            rectOptions.strokeColor(getResources().getColor(R.color.gray));
            rectOptions.strokeWidth(5);
            rectOptions.fillColor(Color.TRANSPARENT);
            // Stroke width 5 px with a transparent fill, so markers under the shape stay visible.
            polygon = mMap.addPolygon(rectOptions);
            btn_Start_draw.setVisibility(View.GONE);

            btn_search_State.setVisibility(View.VISIBLE);
            btn_clear_State.setVisibility(View.VISIBLE);
            if(!Prefs.getBoolean(isSearchGuideDisplayingOnClustering,false)){
                showSearchGuide();
            }
        } else {
            if (polyline != null)
                polyline.remove();
            PolylineOptions rectOptions = new PolylineOptions();
            rectOptions.addAll(arrPolygoneLatLng);
            rectOptions
                    .color(getResources().getColor(R.color.gray));
            rectOptions.width(5);
            polyline = mMap.addPolyline(rectOptions);
        }
        // The overlay is hidden as soon as any point exists and shown only while the outline is
        // empty. Clear, cancel and Start set it directly.
        if (arrPolygoneLatLng.size() > 0) {
            fram_map.setVisibility(View.GONE);
        } else {
            fram_map.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when there is no connection: no loader, no request and no change to the lists.
     * A loader is shown only when is_Loader is true and is dismissed in the callback, whatever the
     * outcome.
     */
    private void getList(boolean is_Loader, final boolean clearList, final double distanceKm) {
        if (Utils.isConnectingToInternet(this)) {
            ProgressDialogFragment dialog = null;
            if (is_Loader) {
                dialog = new ProgressDialogFragment();
                dialog.show(getSupportFragmentManager(), dialog.getTag());
            }
            final ProgressDialogFragment finalDialog = dialog;

            // With clearList false, the shown list is emptied before the request. handleResponce
            // clears it again on any non-null reply anyway.
            if (!clearList) {
                if (allVideoList != null) {
                    allVideoList.clear();
                }
            }
            // The request always asks for page 1 around the GPS position, not the camera target.
            // Only the radius comes from the current view.
            final JsonObject json = new JsonObject();
            json.addProperty("type", "5");
            json.addProperty("device_type", Constants.device_type);
            json.addProperty("device_type", Constants.device_type);
            json.addProperty("searchtext", "");
            json.addProperty("page", 1);
            json.addProperty("distance", distanceKm);
            json.addProperty("latitude", gpsTracker.getLatitude());
            json.addProperty("longitude", gpsTracker.getLongitude());
            // Both user fields come from the same preference and are empty strings when no user id
            // is stored.
            json.addProperty("user_id", Prefs.getString("user_id", ""));
            json.addProperty("logged_id", Prefs.getString("user_id", ""));

            // The callback ignores the exception argument, and handleResponce does nothing for a
            // null result, so a failed request only dismisses the loader.
            Ion.with(ClustoringMapActivity.this).load("POST", "https://backend.example/app/video/getvideolisting?")
                    .setJsonObjectBody(json).asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            if (finalDialog != null) {
                                finalDialog.dismiss();
                            }
                            handleResponce(result, clearList,distanceKm);
                        }
                    });
        }
    }

    /**
     * Replaces allClusterList with the parsed reply and allVideoList with its filtered or full
     * copy, then rebuilds the markers. A reply without a "data" key throws JSONException, which is
     * printed, and the lists and markers stay as they were.
     */
    private void handleResponce(String result, boolean clearList, double km) {
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                // getString returns the value as text even when it is a JSON array, and Gson then
                // parses that text into the model list.
                String data = json.getString("data");

                List<VideoListModel> videoListModels = null;

                Gson gson = new Gson();
                videoListModels = gson.fromJson(data, new TypeToken<List<VideoListModel>>() {
                }.getType());
                // An empty "data" ("" or null) means no posts: the lists and markers are cleared.
                if (videoListModels == null) videoListModels = new ArrayList<>();
                if (videoListModels != null) {
                    // Joins each entry's tag names with a leading '#' and no separator. For
                    // example, tags "food" and "city" become "#food#city", and an entry with no
                    // tag list gets "".
                    for (int count = 0; count < videoListModels.size(); count++) {
                        StringBuilder stringTag = new StringBuilder();
                        if (videoListModels.get(count).getTags() != null) {
                            for (int i = 0; i < videoListModels.get(count).getTags().size(); i++) {
                                stringTag.append("#").append(videoListModels.get(count).getTags().get(i).getTag_name());
                            }
                        }
                        videoListModels.get(count).setTag(stringTag.toString());
                    }
                }
                Utils.isLogRead("listSize",count+": "+videoListModels.size()+" **");
                if (allVideoList != null) {
                    allVideoList.clear();
                    // allClusterList always receives the whole reply. A refetch made while an
                    // outline exists therefore still shows only the entries inside it, and a later
                    // search can refilter the full set.
                    allClusterList.clear();
                    allClusterList.addAll(videoListModels);
                    if(arrPolygoneLatLng !=null && arrPolygoneLatLng.size()>0){
                        for (int index = 0; index < allClusterList.size(); index++) {
                            if (PolyUtil.containsLocation(new LatLng(Double.parseDouble(allClusterList.get(index).getLatitude()), Double.parseDouble(allClusterList.get(index).getLongitude())), arrPolygoneLatLng, true)) {
                                VideoListModel videoListModel = allClusterList.get(index);
                                VideoListModel videoListModel1 = new VideoListModel(videoListModel.getId(),
                                        videoListModel.getTitle(), videoListModel.getDescription(), videoListModel.getVideo_thumb(),
                                        videoListModel.getVideo_file(),videoListModel.getLikecount(), videoListModel.getUnlikecount(),
                                        videoListModel.getUser_id(),videoListModel.getRating(), videoListModel.getTime(),
                                        videoListModel.getLike_status(), videoListModel.getGiven_rating(), videoListModel.getProfile_picture(),
                                        videoListModel.getUser_name(),videoListModel.getCreate_date(), videoListModel.getComment_count(),
                                        videoListModel.getLatitude(), videoListModel.getLongitude(), videoListModel.getFile_type(),
                                        videoListModel.getTags()
                                );
                                allVideoList.add(videoListModel1);
                            }
                        }
                    }else {
                        allVideoList.addAll(videoListModels);
                    }
                }
                // Runs even for an empty reply, so the cluster items are cleared rather than left
                // from the previous fetch.
                addItems();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    private void init() {
        // Uses the same fragment id as customMapFragment. onMapReady runs later, once the map is
        // available.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Jumps the camera to zoom 14 at the GPS position, then builds a fresh cluster manager. That
     * discards any items held by the previous manager until addItems refills the new one.
     */
    private void setUpClusterer() {

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 14));

        mClusterManager = new ClusterManager<>(this, mMap);

        // Point the map's listeners at the listeners implemented by the cluster
        // manager.
        mMap.setOnCameraIdleListener(mClusterManager);
        // Marker taps go to the cluster manager, which routes them to the item or cluster listener
        // below.
        mMap.setOnMarkerClickListener(mClusterManager);
        // A single-item tap builds a NearMeList from the item and opens its detail dialog. It
        // returns false, so the map's default marker-click behaviour also runs.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MyItems>() {
            @Override
            public boolean onClusterItemClick(MyItems myItems) {
                Prefs.putBoolean(Constants.is_bottom_open,false);
                Prefs.putInt(Constants.popup_position,0);
                nearMeList = new NearMeList(myItems.getPosition(),myItems.getImage(),
                        myItems.getId(),myItems.getTitle(),myItems.getUserId(),myItems.getImageFile(),
                        myItems.getFile_type(),myItems.getProfilePic(),myItems.getUserName(),
                        myItems.getDate(),myItems.getDescription(),
                        myItems.getLike_status());
                new NearMeDetailDialog(ClustoringMapActivity.this, nearMeList).show();
                return false;
            }
        });
        // A cluster tap builds one NearMeList per item and opens the bottom sheet. The list is
        // handed to it 1500 ms after show, through a Handler on the calling thread's looper.
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MyItems>() {
            @Override
            public boolean onClusterClick(Cluster<MyItems> cluster) {
                Prefs.putBoolean(Constants.is_bottom_open,false);
                Prefs.putInt(Constants.popup_position,0);
                Collection<MyItems> data = cluster.getItems();
                final ArrayList<NearMeList> nearMeLists = new ArrayList<>();
                for (MyItems i : data) {
                    NearMeList nearMeList = new NearMeList(i.getPosition(),i.getImage(),
                            i.getId(),i.getTitle(),i.getUserId(),i.getImageFile(),
                            i.getFile_type(),i.getProfilePic(),i.getUserName(),
                            i.getDate(),i.getDescription(),
                            i.getLike_status());
                    nearMeLists.add(nearMeList);
                }

                final NearMeBottomSheetDialogFragment dialog = NearMeBottomSheetDialogFragment.getInstance();
                dialog.show(getSupportFragmentManager(), "Near Me");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setNearList(nearMeLists);
                    }
                }, 1500);

                return false;
            }
        });

        // Only user gestures install the one-shot idle listener. Camera moves started by the API
        // or by this code's own animations leave the cluster manager as the idle listener.
        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int reason) {
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {

                } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {

                } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    // The zoom is read once the gesture has ended and the camera is idle: at its
                    // start the camera still shows the previous view. The cluster manager stays the
                    // idle listener.
                    mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override
                        public void onCameraIdle() {
                            // Restores the cluster manager as idle listener first, then forwards
                            // this idle event to it, so clustering still updates after the
                            // gesture.
                            mMap.setOnCameraIdleListener(mClusterManager);
                            mClusterManager.onCameraIdle();
                            // Refetches only on a zoom-out below the stored whole number, and only
                            // outside edit and drawing mode. With lastZoomCluster 14: ending at
                            // 14.6 does nothing; ending at 13.2 fetches and stores 13; later
                            // zooming in to 16 and out to 15 does nothing, because 15 is not below
                            // 13.
                            if(mMap.getCameraPosition().zoom!=lastZoomCluster){
                                if(mMap.getCameraPosition().zoom< lastZoomCluster) {
                                    if (!Is_Edit_click && !Is_polygon_draw) {
                                        lastZoomCluster = (int) mMap.getCameraPosition().zoom;
                                        double distanceInMeters = SphericalUtil.computeDistanceBetween(
                                                mMap.getProjection().getVisibleRegion().farLeft, mMap.getCameraPosition().target);
                                        double km = 0.001 * distanceInMeters;
                                        Utils.isLogRead("distacnce", (count++) + " " + km + " km");
                                        // No loader is shown for gesture refetches, unlike the
                                        // initial and cancel fetches.
                                        getList(false, false, km);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the cluster items from allVideoList, prefixing each thumbnail path with the server
     * base. A fresh MarkerClusterRenderer is installed on every call, after the items are in
     * place. Each latitude and longitude must parse as a double.
     */
    public void addItems() {
        mClusterManager.clearItems();
        for (int i = 0; i < allVideoList.size(); i++) {
            double lat = Double.parseDouble(allVideoList.get(i).getLatitude());
            double lng = Double.parseDouble(allVideoList.get(i).getLongitude());

            MyItems offsetItem = new MyItems(lat, lng,"https://backend.example/"+allVideoList.get(i).getVideo_thumb(),
                    allVideoList.get(i).getId(),allVideoList.get(i).getTitle(),allVideoList.get(i).getUser_id(),
                    allVideoList.get(i).getVideo_file(),allVideoList.get(i).getFile_type(),allVideoList.get(i).getProfile_picture(),
                    allVideoList.get(i).getUser_name(),allVideoList.get(i).getCreate_date(),allVideoList.get(i).getDescription(),
                    allVideoList.get(i).getLike_status());
            mClusterManager.addItem(offsetItem);
        }

        mClusterManager.setRenderer(new MarkerClusterRenderer(this, mMap, mClusterManager));
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map and repeats the cancel handler's start-up steps: recentre, build the
        // clusterer, record the zoom and request the list with a loader.
        if (googleMap != null) {
            mMap = googleMap;
            mMap.getUiSettings().setMapToolbarEnabled(true);

            LatLng currentlatLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());

            CameraPosition position = new CameraPosition.Builder()
                    .target(currentlatLng).zoom(16).build();

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);

            mMap.animateCamera(cameraUpdate);

            setUpClusterer();
            lastZoomCluster = (int) mMap.getCameraPosition().zoom;

            double distanceInMeters = SphericalUtil.computeDistanceBetween(
                    mMap.getProjection().getVisibleRegion().farLeft, mMap.getCameraPosition().target);
            double km = 0.001 * distanceInMeters;
            Utils.isLogRead("distacnce",count+" "+km + " km");
            getList(true,false,km);
        }
    }

    /**
     * Draws each single item as a card with its thumbnail and, for file type "1", a play badge.
     * Groups use the default cluster icons.
     */
    class MarkerClusterRenderer extends DefaultClusterRenderer<MyItems> {
        MarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<MyItems> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<MyItems> cluster) {
            // Any group of two or more items becomes a cluster marker; a lone item is always drawn
            // on its own.
            return cluster.getSize() > 1;
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItems item, MarkerOptions markerOptions) {
            // Inflated without a parent and never attached, so the card must be measured and laid
            // out by hand before its drawing cache can be captured.
            View view = getLayoutInflater().inflate(R.layout.layout_map_image_view, null);
            CardView cardLayout = view.findViewById(R.id.cardLayoutImageView);
            ImageView imageView = view.findViewById(R.id.ivImage);
            ImageView ivPlay = view.findViewById(R.id.ivPlay);

            // getFile_type must be non-null here, because equals is called on it.
            if(item.getFile_type().equals("1")) {
                ivPlay.setVisibility(View.VISIBLE);
            }else {
                ivPlay.setVisibility(View.GONE);
            }

            /** item thumbnail loading **/
            if (item.getImage() != null && !item.getImage().equals("")) {
                // The download runs off the UI thread. A thumbnail already in Ion's cache comes at
                // once and is drawn below; a later one redraws the icon of the item's marker. On
                // failure the error is logged and the layout's own image stays.
                Ion.with(ClustoringMapActivity.this)
                        .load(item.getImage()).asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap thumbnail) {
                                if (e != null) {
                                    e.printStackTrace();
                                }
                                if (thumbnail != null) {
                                    // The downloaded bitmap is scaled to 100×100 px without
                                    // filtering and given 8 px rounded corners.
                                    Bitmap small = Bitmap.createScaledBitmap(thumbnail, 100, 100, false);
                                    RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), small);
                                    dr.setCornerRadius(8);
                                    imageView.setImageDrawable(dr);
                                    if (imageView != null) {
                                        imageView.setImageDrawable(dr);
                                    }
                                    // getMarker returns null while the item's marker has not been
                                    // added yet. In that case the icon built below, from the same
                                    // card, is used.
                                    Marker marker = getMarker(item);
                                    if (marker != null) {
                                        // The drawing cache is rebuilt so the new snapshot
                                        // includes the image just set, rather than the one cached
                                        // when the marker was first drawn.
                                        cardLayout.destroyDrawingCache();
                                        cardLayout.buildDrawingCache(true);
                                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(cardLayout.getDrawingCache())));
                                    }
                                }
                            }
                        });
            }


            cardLayout.setDrawingCacheEnabled(true);
            // UNSPECIFIED specs let the card take its natural size. Layout then places it at the
            // origin so the drawing cache has that size.
            cardLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            cardLayout.layout(0, 0, cardLayout.getMeasuredWidth(), cardLayout.getMeasuredHeight());

            cardLayout.buildDrawingCache(true);
            cardLayout.setDrawingCacheEnabled(true);
            // The marker icon is a bitmap snapshot of the card at this moment, so later changes to
            // the view reach the marker only through setIcon.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(cardLayout.getDrawingCache())));
        }
    }

    /**
     * Each guide is a non-cancelable, transparent dialog that shows one section of the shared
     * guide layout. Only a tap on that section dismisses it. The key is stored when the guide is
     * shown, not when it is dismissed.
     */
    private void showEditGuide() {
        final Dialog dialog = new Dialog(this, R.style.GuideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_guide);
        dialog.setCancelable(false);
        dialog.show();

        Prefs.putBoolean(isEditGuideDisplayingOnClustering,true);

        LinearLayout mLLEditNearMe = dialog.findViewById(R.id.linEdit);
        mLLEditNearMe.setVisibility(View.VISIBLE);
        mLLEditNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        });

    }

    /**
     * Dismissing the start guide chains to the cancel guide, but only if that guide has never been
     * shown.
     */
    private void showStartGuide() {
        final Dialog dialog = new Dialog(this, R.style.GuideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_guide);
        dialog.setCancelable(false);
        dialog.show();

        Prefs.putBoolean(isStartGuideDisplayingOnClustering,true);

        LinearLayout mLLStartNearMe=dialog.findViewById(R.id.linStart);
        mLLStartNearMe.setVisibility(View.VISIBLE);
        mLLStartNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setCancelable(true);
                dialog.dismiss();

                if(!Prefs.getBoolean(isCancelGuideDisplayingOnClustering,false)){
                    showCancelGuide();
                }
            }
        });
    }

    /**
     * Shown once, when Start is first tapped and the overlay becomes visible.
     */
    private void showDrawGuide() {
        final Dialog dialog = new Dialog(this, R.style.GuideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_guide);
        dialog.setCancelable(false);
        dialog.show();

        Prefs.putBoolean(isDrawGuideDisplayingOnClustering,true);

        LinearLayout mLLDrawFirstTimeNearMe = dialog.findViewById(R.id.linDrawFirst);
        mLLDrawFirstTimeNearMe.setVisibility(View.VISIBLE);
        mLLDrawFirstTimeNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Shown once, when the first polygon is closed. Dismissing it chains to the clear guide if
     * that has never been shown.
     */
    private void showSearchGuide() {
        final Dialog dialog = new Dialog(this, R.style.GuideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_guide);
        dialog.setCancelable(false);
        dialog.show();

        Prefs.putBoolean(isSearchGuideDisplayingOnClustering,true);

        LinearLayout mLLSearchNearMe=dialog.findViewById(R.id.linSearch);
        mLLSearchNearMe.setVisibility(View.VISIBLE);
        mLLSearchNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setCancelable(true);
                dialog.dismiss();
                if(!Prefs.getBoolean(isClearGuideDisplayingOnClustering,false)){
                    showClearGuide();
                }
            }
        });
    }

    /**
     * Dismissing it chains to the cancel guide, which may already have been shown after the start
     * guide.
     */
    private void showClearGuide() {
        final Dialog dialog = new Dialog(this, R.style.GuideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_guide);
        dialog.setCancelable(false);
        dialog.show();

        Prefs.putBoolean(isClearGuideDisplayingOnClustering,true);

        LinearLayout mLLClearNearMe=dialog.findViewById(R.id.linClear);
        mLLClearNearMe.setVisibility(View.VISIBLE);
        mLLClearNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setCancelable(true);
                dialog.dismiss();

                if(!Prefs.getBoolean(isCancelGuideDisplayingOnClustering,false)){
                    showCancelGuide();
                }
            }
        });
    }

    /**
     * The last guide in both chains; nothing follows it.
     */
    private void showCancelGuide() {
        final Dialog dialog = new Dialog(this, R.style.GuideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_guide);
        dialog.setCancelable(false);
        dialog.show();

        Prefs.putBoolean(isCancelGuideDisplayingOnClustering,true);

        LinearLayout mLLCancelNearMe=dialog.findViewById(R.id.linCancel);
        mLLCancelNearMe.setVisibility(View.VISIBLE);
        mLLCancelNearMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setCancelable(true);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nearMeList must already be set, by a marker tap, before the flag is raised; the dialog
        // is built from it.
        if(Is_detail_from_popup){
            Is_detail_from_popup = false;
            new NearMeDetailDialog(ClustoringMapActivity.this, nearMeList).show();
        }
    }
}
