/*
 * Shows places fetched from the server as markers on a map and opens a place's detail screen when
 * its marker's info window is tapped. onCreateView sets up the map and a Volley queue.
 * getAllByUser then fetches the whole list, stores it in data_list and calls addMarkers.
 * addMarkers puts each Luogo with usable coordinates on the map and records it in data_map, so the
 * info window adapter and click listener can find it from its Marker. An edit started through
 * startEdit leaves its list position in shared preferences, and onResume uses it so getSingle can
 * replace that entry with a fresh copy.
 */
package com.norbelix.android.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norbelix.android.R;
import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.LuoghiFormActivity;
import com.norbelix.android.fishermanlog.LuoghiShowActivity;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.fishermanlog.api.controller.LuoghiController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuoghiFragmentMap extends Fragment {

    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    /**
     * Places in server order. getAllByUser replaces the whole list, onActivityResult and updateMap
     * insert at the front, getSingle overwrites one index and deleteLuogo removes one, so a
     * position passed to these methods must match this list when its response arrives.
     */
    public ArrayList<Luogo> data_list = new ArrayList<Luogo>();
    public ArrayList<Luogo> data_list2 = new ArrayList<Luogo>();
    /**
     * Starts at 1 and goes up by one after each successful full fetch.
     */
    public int current_page = 1;
    /**
     * Set while a full fetch is in flight so getAllByUser will not start another; every response
     * path (success, parse failure or network error) clears it.
     */
    public boolean isLoadingMore = false;
    public boolean hasNext = true;
    public ProgressBar load_more_content;
    public View empty;
    public RelativeLayout load_page;
    public int count = 0;
    public int count_total = 0;
    public LayoutInflater mInflater;
    private GoogleMap mMap;
    /**
     * Links each map Marker back to its Luogo. It is filled only in addMarker(Luogo) and read by
     * the info window adapter and the click listener, where a marker with no entry yields null.
     */
    public Map<Marker, Luogo> data_map = new HashMap<Marker, Luogo>();
    public RelativeLayout api_list_error;
    public Button error_btn_redo;
    /**
     * Tag put on every request so onStop can cancel them all with one call.
     */
    private final static String TAG = "LuoghiFragment";
    /**
     * Preference key holding the list position of a place being edited; a value of -1 when read
     * back means no edit is pending.
     */
    private final static String TAG_EDIT_POS = "EDITED_POSITION_LUOGO";
    private int _id;
    public RequestQueue queue;
    public StringRequest getallRequest;
    public StringRequest getsingleRequest;
    public StringRequest deleteRequest;

    public static LuoghiFragmentMap newInstance() {
        return new LuoghiFragmentMap();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.map_fragment, container, false);

        MapView mMapView = (MapView) rootView.findViewById(R.id.mapView);
        // MapView needs its lifecycle calls forwarded; onCreate with the saved state and an
        // immediate onResume let it draw as soon as the view appears.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        try {
            // The maps library must be initialised before BitmapDescriptorFactory is used in
            // addMarker; a failure here is only printed, and the setup below still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        load_more_content = (ProgressBar) rootView.findViewById(R.id.load_more_content);
        load_page = (RelativeLayout) rootView.findViewById(R.id.loader_page);
        api_list_error = (RelativeLayout) rootView.findViewById(R.id.fisherman_api_list_error);
        error_btn_redo = (Button) rootView.findViewById(R.id.error_btn_redo);

        settings = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Everything that depends on the map, including creating the request queue and starting
        // the first fetch, happens only when getMap returns a map; otherwise queue stays null,
        // which is why onStop and onDestroyView check it.
        mMap = mMapView.getMap();
        if (mMap != null) {
            mMap.setInfoWindowAdapter(new MyInfoWindowAdapter());
            mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The loader stays up while the detail screen starts and is hidden again in
                    // onResume when the user comes back.
                    load_page.setVisibility(View.VISIBLE);
                    Luogo l = data_map.get(marker);
                    startView(l);
                }
            });
            queue = Volley.newRequestQueue(getActivity());
            queue.getCache().clear();
            getAllByUser("1");
            new Tracker(getActivity(), "LuoghiActivity");
        }

        return rootView;
    }

    /**
     * Opens the form for the place at this position and first saves the position under
     * TAG_EDIT_POS, so onResume knows which entry to reload when the user returns; commit writes
     * it synchronously before the activity starts.
     */
    public void startEdit(int position) {
        Luogo c = data_list.get(position);
        Intent i = new Intent(getActivity(), LuoghiFormActivity.class);
        i.putExtra("id_luogo", "" + c.getId_luoghi());
        editor.putInt(TAG_EDIT_POS, position);
        editor.commit();
        startActivity(i);

    }

    public void startView(Luogo c) {
        Intent i = new Intent(getActivity(), LuoghiShowActivity.class);
        i.putExtra("id_luogo", "" + c.getId_luoghi());
        startActivity(i);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled: the "result" extra is a JSON string whose
        // "item" object becomes a new Luogo at the front of data_list. A parse failure is printed
        // and the list stays unchanged; unlike updateMap, no marker is added here.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String st = (String) data.getExtras().get("result");
                    JSONObject luogo_json = com.taltero.wordpress.fetcher.util.JsonUtil.parseJson(st).getJSONObject("item");
                    Luogo l = new Luogo(luogo_json);
                    data_list.add(0, l);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void startNewInsert(View v) {
        Intent luogo = new Intent(getActivity(), LuoghiFormActivity.class);
        startActivity(luogo);
    }

    /**
     * Hides the loader shown by the info window click. When a saved edit position of 0 or more
     * exists, it reloads that entry and removes the key so the same entry is not reloaded on the
     * next resume. Example: after editing position 3 the key reads 3, getSingle(id, 3) runs, and
     * the key is removed.
     */
    public void onResume() {
        super.onResume();
        load_page.setVisibility(View.GONE);
        int edited_position = settings.getInt(TAG_EDIT_POS, -1);
        if (edited_position > -1) {
            refreshItemAtPosition(edited_position);
            editor.remove(TAG_EDIT_POS);
            editor.commit();
        }
    }

    public void refreshItemAtPosition(int position) {
        // Guards only against an empty list; the stored position is used as it is.
        if (data_list.size() > 0) {
            Luogo g = data_list.get(position);
            getSingle(g.getId_luoghi(), position);
        }
    }

    /**
     * Fetches one place by id and, when the JSON "error" field is 0, puts it at the captured
     * position in data_list. A non-zero error, a parse failure or a network error leaves the list
     * as it was, and nothing is sent when offline. Only the list entry changes; markers are not
     * redrawn.
     */
    public void getSingle(int id_luogo, final int position) {

        if (Utils.isOnline(getActivity())) {
            final int pos = position;
            String url = ApiLinkManager.getInstance(getActivity()).generateBaseUrl("luoghi_get_single", "0");
            url += ("&id_l=" + id_luogo);
            getsingleRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    int stato;
                    try {
                        stato = com.taltero.wordpress.fetcher.util.JsonUtil.parseJson(response).getInt("error");
                        if (stato == 0) {
                            JSONObject luogo_json = com.taltero.wordpress.fetcher.util.JsonUtil.parseJson(response).getJSONObject("item");
                            Luogo luogo_obj = new Luogo(luogo_json);
                            data_list.set(pos, luogo_obj);
                        }
                    } catch (JSONException e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.Logi("MYTAG", "Non ha funzionato");
                }
            });
            getsingleRequest.setTag(TAG);

            // setTimeout hands back the request to use, so its result is reassigned before
            // queuing.
            getsingleRequest = RequestManager.getInstance(getActivity()).setTimeout(getsingleRequest);
            // Add the request to the RequestQueue.
            queue.add(getsingleRequest);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Home goes back, the add action opens an empty place form, and any other item goes to the
        // superclass, whose result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_add_luogo:
                Intent luogo = new Intent(getActivity(), LuoghiFormActivity.class);
                startActivity(luogo);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Loads the full place list and draws it on the map. It does nothing while a fetch is in
     * flight or when hasNext is false, and offline it only shows the connection error. The
     * full-screen loader appears only while count_total is 0.
     */
    public void getAllByUser(String page) {

        if (Utils.isOnline(getActivity())) {
            if (count_total == 0) {
                load_page.setVisibility(View.VISIBLE);
            }
            if (!isLoadingMore && hasNext) {

                isLoadingMore = true;

                // The URL is built with "-1" as the page value and signed by appending a hash of
                // itself as "scrt". The hash is computed before it is appended, so it covers only
                // the base URL.
                String url = ApiLinkManager.getInstance(getActivity()).generateBaseUrl("luoghi_get_mine", "-1");
                String hash = ApiLinkManager.getInstance(getActivity()).generateHash(url);
                url += ("&scrt=" + hash);

                // Clearing the cache before each fetch keeps Volley from answering with a stored
                // copy of the list.
                queue.getCache().clear();
                getallRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // An "error" of 0 replaces data_list with the parsed list and draws
                            // its markers; any other value keeps the old list, but the loader and
                            // isLoadingMore are reset either way.
                            int stato = com.taltero.wordpress.fetcher.util.JsonUtil.parseJson(response).getInt("error");
                            if (stato == 0) {
                                data_list = LuoghiController.pharseJSON(response);
                                current_page = current_page + 1;
                                addMarkers();
                            }
                            load_page.setVisibility(View.GONE);
                            isLoadingMore = false;
                        } catch (JSONException e) {
                            load_page.setVisibility(View.GONE);
                            isLoadingMore = false;
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        load_page.setVisibility(View.GONE);
                        isLoadingMore = false;
                    }
                });
                getallRequest.setTag(TAG);
                getallRequest = RequestManager.getInstance(getActivity()).setTimeout(getallRequest);
                // Add the request to the RequestQueue.
                queue.add(getallRequest);
            }
        } else {
            Utils.showConnectionError(getActivity());
        }
    }

    /**
     * Cancels every request tagged with TAG, so no response callback runs after the fragment
     * stops; a queue left null because no map was available is skipped.
     */
    public void onStop() {
        super.onStop();
        if (queue != null) {
            queue.cancelAll(TAG);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view has its own queue (onCreateView): its dispatcher threads end with the view.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Asks the server to delete the place with this id and, when "error" is 0, removes index p
     * from data_list. A response that is not valid JSON, or a network error, shows the error panel
     * and sets its retry button to call deleteLuogo again with the same id and position. Offline,
     * only the connection error is shown.
     */
    public void deleteLuogo(int p_id_luogo, final int p) {
        final int id_luogo = p_id_luogo;
        if (Utils.isOnline(getActivity())) {
            String url = ApiLinkManager.getInstance(getActivity()).generateBaseUrl("luoghi_delete_mine", "0");
            url += ("&id_l=" + id_luogo);
            deleteRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        int stato = com.taltero.wordpress.fetcher.util.JsonUtil.parseJson(response).getInt("error");
                        if (stato == 0) {
                            data_list.remove(p);
                        }
                    } catch (JSONException e) {
                        showApiError();
                        error_btn_redo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteLuogo(id_luogo, p);
                            }
                        });
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showApiError();
                    error_btn_redo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteLuogo(id_luogo, p);
                            removeApiError();
                        }
                    });
                    Utils.Logi("MYTAG", "Non ha funzionato");
                }
            });
            deleteRequest.setTag(TAG);
            deleteRequest = RequestManager.getInstance(getActivity()).setTimeout(deleteRequest);
            // Add the request to the RequestQueue.
            queue.add(deleteRequest);
        } else {
            Utils.showConnectionError(getActivity());
        }
    }

    /**
     * Adds a place to the front of data_list and to the map in one step; the null check guards
     * only the list, and addMarker runs regardless.
     */
    public void updateMap(Luogo l) {
        if (data_list != null) {
            data_list.add(0, l);
        }
        addMarker(l);
    }

    /**
     * Adds one marker per entry in data_list; markers already on the map are left in place.
     */
    public void addMarkers() {
        for (int i = 0; i < data_list.size(); i++) {
            Luogo cb = data_list.get(i);
            addMarker(cb);
        }
    }

    public void addMarker(Luogo cb) {

        // "0" and the "Latitudine"/"Longitudine" labels mark a place with no coordinates, so it
        // gets no marker. Any other value that is not a number (an empty one too) gets none either.
        if (!cb.getLatitude().equals("0") && !cb.getLongitude().equals("0") &&
                !cb.getLatitude().equals("Latitudine") && !cb.getLongitude().equals("Longitudine")) {
            try {
                LatLng latlng = new LatLng(Double.parseDouble(cb.latitude), Double.parseDouble(cb.longitude));
                Marker m = addMarker(latlng, cb.getNome());
                data_map.put(m, cb);
            } catch (NumberFormatException e) {
            }
        }
    }


    /**
     * Each call moves the camera to this point at zoom level 8, so after addMarkers the view ends
     * on the last place drawn; zoom buttons are turned off on every call. It returns the new
     * Marker so the caller can key data_map with it.
     */
    public Marker addMarker(LatLng lg, String place_name) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lg, 8));
        mMap.getUiSettings().setZoomControlsEnabled(false);

        return mMap.addMarker(new MarkerOptions()
                        .position(lg)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_flag))
                        .title(place_name)
        );
    }

    public void showApiError() {
        api_list_error.setVisibility(View.VISIBLE);
    }

    public void removeApiError() {
        api_list_error.setVisibility(View.GONE);
    }

    /**
     * Builds info window contents from a single view, inflated once and reused for every marker,
     * and fills it from the marker's Luogo in data_map.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.luoghi_infowindow, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            Luogo l = data_map.get(marker);
            ImageView imv = ((ImageView) myContentsView.findViewById(R.id.place_image));
            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.snippet));
            TextView tvAddress = ((TextView) myContentsView.findViewById(R.id.address));
            if (l != null) {
                // The icon comes from ContentArrays.icone_luoghi indexed by the place's
                // fk_id_tipologia, so that value must be a valid index into the array.
                imv.setImageDrawable(getResources().getDrawable(ContentArrays.icone_luoghi[l.getFk_id_tipologia()]));
                tvTitle.setText(l.getNome());
                tvSnippet.setText(l.getIndirizzo());
                tvAddress.setText(l.getProvincia());
            } else {
                imv.setVisibility(View.GONE);
                tvTitle.setText(marker.getTitle());
                tvSnippet.setVisibility(View.GONE);
                tvAddress.setVisibility(View.GONE);
            }
            return myContentsView;
        }

        /**
         * Returning null makes the map use its default window frame and call getInfoContents for
         * what goes inside.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    }
}
