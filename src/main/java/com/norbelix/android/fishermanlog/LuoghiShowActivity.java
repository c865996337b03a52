/*
 * Shows one fishing place loaded from the server: a map header with a marker, photo, type, title,
 * description and address, followed by short lists of catches and fishing days linked to that
 * place. initViews binds the views and calls getSingle. On a successful reply, populateView fills
 * the screen, and then getCatture and getGiornate each fill their own container. Every request
 * goes through one Volley queue and carries the TAG tag, so onStop can cancel them all. Scrolling
 * shrinks the map header and tints the overlay above it, and a counter kept in shared preferences
 * decides whether an interstitial ad is shown when the screen opens.
 */
package com.norbelix.android.fishermanlog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norbelix.android.R;
import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.classes.FloatingButtonManager;
import com.norbelix.android.classes.ImageLoader;
import com.norbelix.android.classes.ObservableScrollView;
import com.norbelix.android.classes.ScrollViewListener;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.ApiConfigs;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Cattura;
import com.norbelix.android.fishermanlog.api.bean.Giornata;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.fishermanlog.api.controller.CattureController;
import com.norbelix.android.fishermanlog.api.controller.GiornateController;
import com.norbelix.android.fragment.FacebookFragmentActivity;
import com.norbelix.android.materialnews.BaseActivity;
import com.norbelix.android.materialnews.ImagezoomActivity;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LuoghiShowActivity  extends BaseActivity implements ScrollViewListener{

	/**
	 * Requests for the place, its catches and its days. Each is tagged with TAG before it is
	 * queued, so the cancel call in onStop reaches all of them.
	 */
	public StringRequest getsingleRequest;
	public StringRequest getCattureRequest;
	public StringRequest getGiornateRequest;
	/**
	 * TextView per la visualizzazione degli elementi caricati 
	 */
	public TextView tipologia;
	public TextView titolo;
	public TextView descrizione;
	public TextView indirizzo;
	
	/**
	 * Loader dialog shown only just before the edit menu item opens the form and finishes this
	 * activity.
	 */
	public ProgressDialog loader;
	
	/**
	 * Overlay drawn over the map header. onScrollChanged sets its background alpha, and when
	 * coordinates are valid, tapping it asks to start navigation.
	 */
	public View custom;
	private InterstitialAd interstitial;
	public View fish_image; //C'è la mappa
	public Button navigation;

	public ImageView immagine;
	public ImageView tipologia_image;	

	public TextView dettagli_fish_label;	
	public TextView listacatture_label;	
	public TextView listagiornate_label;	
	public TextView gga_label;

	public  ObservableScrollView sv;
	public RequestQueue queue; //Coda volley	
	public ImageLoader imgload; //Classe utilizzata per caricare le immagini in cache
	public RelativeLayout load_page; //Elemento contenente l'avviso di caricamento	

	/**
	 * Place id taken from the launching intent as a string and appended unchanged as id_l to all
	 * three request URLs.
	 */
	public String id_luogo;	

	private LinearLayout catture_container;
	private LinearLayout giornate_container;
	/**
	 * Stays null until getSingle gets a reply with error 0. The edit menu item and the floating
	 * button both read its id.
	 */
	public Luogo luogo_obj;

	/**
	 * Tag set on every request of this screen and used by onStop to cancel them together.
	 */
	public String TAG = "CattureShowActivity";

	@Override
	protected int getLayoutId() {
		return R.layout.profilo_visualizzaluogo;
	}

	/**
	 * Binds views and starts the place request. The catches and days requests start only after
	 * that reply arrives.
	 */
	@Override
	public void initViews() {
		initToolbar();
		queue = Volley.newRequestQueue(getApplicationContext());
		// Clears Volley's cache, so stored copies of earlier responses are dropped before the
		// first request.
		queue.getCache().clear();
		imgload = new ImageLoader(this); //Inizializzo la classe dell'immagine


		load_page = (RelativeLayout)findViewById(R.id.loader_page);
		loader = Utils.showMyLoader(this, false);

		// Must be read before getSingle runs, because the request URL is built from it.
		id_luogo = this.getIntent().getStringExtra("id_luogo");

		sv = (ObservableScrollView)findViewById(R.id.scrollView1);
		sv.setScrollViewListener(this);

		/**
		 * Assegno i dati dalla view agli oggetti
		 */
		tipologia = (TextView)findViewById(R.id.tipologia);
		titolo = (TextView)findViewById(R.id.titolo);
		immagine = (ImageView)findViewById(R.id.immagine);
		descrizione = (TextView)findViewById(R.id.descrizione);
		indirizzo = (TextView)findViewById(R.id.indirizzo);
		dettagli_fish_label = (TextView)findViewById(R.id.dettagli_fish_label) ;
		listacatture_label = (TextView)findViewById(R.id.listacatture_label);
		listagiornate_label = (TextView)findViewById(R.id.listagiornate_label);
		gga_label = (TextView)findViewById(R.id.gga_label);
		custom = findViewById(R.id.aaaa2);
		fish_image = findViewById(R.id.img_bg);
		navigation = (Button)findViewById(R.id.navigation);
	
		// The request is only queued here. Volley delivers its response later on the main thread,
		// after the two containers below have been assigned.
		getSingle();	
		giornate_container = (LinearLayout)findViewById(R.id.giornate_container);	
		catture_container = (LinearLayout)findViewById(R.id.catture_container);	
		/**
		 * Carico l'annuncio
		 */
		  SharedPreferences settings = getSharedPreferences("PREFS",  Context.MODE_PRIVATE); //Preferenze	
		  SharedPreferences.Editor editor = settings.edit();
		  // Opening counter stored in "PREFS", starting at 1 when absent. The ad is created only
		  // when the counter is a multiple of Utils.INTERVALLO_ADMOB_FISHERMANS. With an interval
		  // of 3, a stored 1 shows nothing and stores 2, while a stored 3 loads an ad and stores
		  // 4.
		  int MOSTRA_INTERSTITIAL_cat = settings.getInt(Utils.PREF_ADMOB_INT_NORMAL,1);
		  if((MOSTRA_INTERSTITIAL_cat % Utils.INTERVALLO_ADMOB_FISHERMANS) == 0)
		  	{
			  interstitial = new InterstitialAd(this);
			  interstitial.setAdUnitId(getResources().getString(R.string.interstitial_video));
		
			  // Create ad request.
			  AdRequest adRequest = new AdRequest.Builder().build();
		
			  // Begin loading your interstitial.
			  interstitial.loadAd(adRequest);
			  // After 4 seconds the ad is shown only if it finished loading by then. Otherwise it
			  // is skipped for this opening.
			  new Handler().postDelayed(new Runnable() {
			  	  @Override 
			  	  public void run() { 
			  		if(interstitial.isLoaded())
			  		interstitial.show();
			  }
			}, 4000);
		  }
		  // The counter goes up on every opening, whether or not an ad was loaded.
		  editor.putInt(Utils.PREF_ADMOB_INT_NORMAL,MOSTRA_INTERSTITIAL_cat + 1);
		  editor.commit();
		  /**
		  Inizializzo i pulsanti flottanti
		 */
		FloatingButtonManager flt = new FloatingButtonManager(this, getApplicationContext(), "");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
		getSupportActionBar().setTitle("Luogo");

		Tracker tracker = new Tracker(this, "LuoghiShowActivity");
	}
	
	/**
	 * Wires the edit floating button. This is called only from getSingle's success branch, once
	 * luogo_obj is set, so the click handler can read its id.
	 */
	private void initFloatingListner()
	{
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.edit_floating);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Ids of 0 or below do not open the form. For a valid id, the form gets the id as
				// a string and this screen closes.
				if(luogo_obj.getId_luoghi() > 0)
				{
					Intent i =  new Intent(getApplicationContext(),LuoghiFormActivity.class);
					
					i.putExtra("id_luogo", "" + luogo_obj.getId_luoghi());
					startActivity(i);
					finish(); 
				}			
			}
		});
	}
	
	
	@Override	
	protected void initToolbar()
	{	
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);    	    
		// The support action bar is set only when the layout has a toolbar. initViews then sets
		// the title and up arrow on it.
		if (mToolbar != null) {
			setSupportActionBar(mToolbar);    
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Takes the map from the fragment that is also the scroll-shrunk header view (img_bg), centres
	 * it on the point at zoom level 8, hides the zoom buttons and adds one flag marker titled with
	 * the place name.
	 */
	public void addMarker(LatLng lg, String place_name)
    {

		MapFragment mapFragment =  (MapFragment) getFragmentManager().findFragmentById(R.id.img_bg);
		GoogleMap googleMap = mapFragment.getMap();

		// Aggiungo il marker
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lg, 8));
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		googleMap.addMarker(new MarkerOptions().position(lg).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_flag)).title(place_name));
    }

	/**
	 * Runs only while the map header is visible, so it has no effect once populateView hides the
	 * header for missing coordinates. Half the vertical scroll, clamped to 0..200, sets both the
	 * overlay alpha and how far the header shrinks.
	 */
	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int x,	int y, int oldx, int oldy) {

		if(fish_image.getVisibility() == View.VISIBLE)
		{

			int MAX_ALPHA = 200;
			int MIN_ALPHA = 0;
			// Example: y = 100 gives 50. Any y of 400 or more is clamped to 200, and negative y is
			// clamped to 0.
			int new_alph = y/2;
			if(new_alph> MAX_ALPHA)
				new_alph = MAX_ALPHA;

			if(new_alph< MIN_ALPHA)
				new_alph = MIN_ALPHA;

			String color ="#FFa5ca39";	
			String alph = Utils.changeAlpha(new_alph); 

			// Drops "#FF" and keeps the six RGB digits "a5ca39". The value from Utils.changeAlpha
			// is then put in front as the new alpha, so Color.parseColor must accept the result.
			color = color.substring(3);
			color = "#" + alph + color;    	
			int overlay_color = Color.parseColor(color);
			custom.setBackgroundColor(overlay_color);

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fish_image.getLayoutParams();

			// The full header height is measured on the first scroll event and kept. Later heights
			// are always computed from that first value, not from the already shrunk view.
			if(header_image_height == 0)
				header_image_height = fish_image.getHeight();

			int image_width = fish_image.getWidth();
			// Shrinks by twice the clamped value. With a 600 px header and y = 100 the height
			// becomes 600 - 100 = 500, and it never goes below 0.
			int current = header_image_height - new_alph  *2;

			if(current < 0)
				current = 0;

			params.width = image_width;
			params.height = current;
			fish_image.setLayoutParams(params);
		}
	}
	/**
	 * 0 means the header height has not been measured yet (see onScrollChanged).
	 */
	public int header_image_height = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	    
		super.onCreateOptionsMenu(menu);
		return true;
	}
	/**
	 * The edit item shows the loader, opens the form for this place and finishes this screen.
	 * Every item, handled or not, still goes to the superclass.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_edit_cattura)
		{
			if(luogo_obj.getId_luoghi() > 0)
			{
				loader.show();
				Intent i =  new Intent(this,LuoghiFormActivity.class);
				i.putExtra("id_luogo", "" + luogo_obj.getId_luoghi());
				startActivity(i);
				finish(); 
			}			
		}	
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Without an open Facebook session, this starts the login activity and returns without
	 * sharing. With a session, it builds a fullscreen feed dialog from the app strings, the store
	 * link and the share picture.
	 */
	private void publishFeedDialog() {
		Session session = Session.getActiveSession();
		if(session == null || session.isOpened() == false)
		{
			Intent loginIntent = new Intent(this, FacebookFragmentActivity.class);
			loginIntent.putExtra("from_content","cnt");
			this.startActivity(loginIntent);
			return;
		}

		Bundle params = new Bundle();
		params.putString("name", getResources().getString(R.string.app_name));
		params.putString("caption", getResources().getString(R.string.app_giornate_promo));
		params.putString("description", getResources().getString(R.string.app_luoghi_promo));
		params.putString("link", "https://play.google.com/store/apps/details?id=com.norbelix.android");
		params.putString("picture", "http://www.fishing-app.example/img/share/luogo.jpg");

		
		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(LuoghiShowActivity.this,Session.getActiveSession(),params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values,FacebookException error) {
						// A null error with a post_id means the post was made. A null post_id
						// means the user pressed Cancel. A cancel exception is the close button,
						// and any other error shows the publish error text.
						if (error == null) {
							// When the story is posted, echo the success and the post Id.
							final String postId = values.getString("post_id");
							if (postId != null) {
								Toast.makeText(getApplicationContext(),getResources().getString(R.string.facebook_share_ok_message),Toast.LENGTH_SHORT).show();
							} else {
								// User clicked the Cancel button
								Toast.makeText(getApplicationContext().getApplicationContext(),getResources().getString(R.string.facebook_share_abort),
										Toast.LENGTH_SHORT).show();
										
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							// User clicked the "x" button
							Toast.makeText(getApplicationContext().getApplicationContext(),getResources().getString(R.string.facebook_share_abort),
									Toast.LENGTH_SHORT).show();
						} else {
							// Generic, ex: network error
							Toast.makeText(getApplicationContext().getApplicationContext(),getResources().getString(R.string.facebook_publish_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				}).build();
		feedDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		feedDialog.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Stops the queue's dispatchers when the activity is destroyed. Requests still pending were
	 * already cancelled by tag in onStop.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		queue.stop();
	}
	@Override
	public void onPause() {
		super.onPause();
	}   
	/**
	 * Prelevo i dettagli dal server
	 */
	public void getSingle()
	{
		// Builds the signed URL for the single place. When the device is offline, it only shows a
		// connection error and no request is made.
		if(Utils.isOnline(getApplicationContext()))	
		{
			String url_list =  ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("luoghi_get_single", "0");
			url_list += "&id_l=" + id_luogo;

			// The hash covers the whole URL built so far, including id_l. Any parameter meant to
			// be covered must be appended before this line, and scrt itself comes last.
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url_list);
			url_list+= "&scrt=" + hash;
			
			getsingleRequest = new StringRequest(Request.Method.GET, url_list,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) 
				{
					try{
						int stato = JsonUtil.parseJson(response).getInt("error");
						// A non-zero error value does nothing, so the loading page stays visible
						// and the related lists are never requested.
						if(stato == 0)
						{	
							JSONObject luogo_json = JsonUtil.parseJson(response).getJSONObject("item");			
							luogo_obj =	new Luogo(luogo_json);
								
							populateView(luogo_obj);
							load_page.setVisibility(View.GONE);

							// The related lists and the edit button are set up only after the
							// place is shown, since they depend on a loaded place.
							getCatture();
							getGiornate();
							initFloatingListner();
						}

					}catch(JSONException ex){ Utils.Logv("ERROR","ERRORE JSON " + getClass().getSimpleName()); Utils.showTextError(getApplicationContext(), getString(R.string.json_error)); }		
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) { 
					Utils.Logi("MYTAG","Non ha funzionato");
					Utils.showConnectionError(getApplicationContext());
				}
			});
			// Add the request to the RequestQueue.
			getsingleRequest.setTag(TAG);
			// The request returned by setTimeout replaces the field, and that is the object that
			// gets queued.
			getsingleRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getsingleRequest);
			queue.add(getsingleRequest);			
		}
		else
		{					
			Utils.showConnectionError(getApplicationContext());
		}
	}	

	/*
	 * GETTERS 
	 */	
	public void getCatture()
	{
		// Requests at most ApiConfigs.RELATED_LIST_COUNT catches for this place, signed the same
		// way as getSingle. Network and JSON failures are only logged here, unlike in getSingle.
		if(Utils.isOnline(getApplicationContext()))	
		{
			String url_list =  ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("catture_get_mine_by_luogo", "0");
			url_list += "&id_l=" + id_luogo;
			url_list += "&limit=" + ApiConfigs.RELATED_LIST_COUNT;			
			
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url_list);
			url_list+= "&scrt=" + hash;

			getCattureRequest = new StringRequest(Request.Method.GET, url_list,new Response.Listener<String>() {
			
				@Override
				public void onResponse(String response) {			
					try{
						int stato = JsonUtil.parseJson(response).getInt("error");
						if(stato == 0)
						{	
							// Old rows are removed before parsing, so a repeated reply never
							// duplicates rows.
							catture_container.removeAllViews();
							ArrayList<Cattura> catture = CattureController.pharseJSON(response);
							// A non-empty list fills the container and reveals the details label.
							// An empty list hides only the catches label.
							if(catture.size() > 0)
							{
								populateViewCatture(catture);
								dettagli_fish_label.setVisibility(View.VISIBLE);
							}
							else
							{
								listacatture_label.setVisibility(View.GONE);
							}
						}

					}catch(JSONException ex){ Utils.Logv("ERROR","ERRORE JSON " + getClass().getSimpleName()); }
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) { 
					Utils.Logi("MYTAG","Non ha funzionato");
				}
			});
			// Add the request to the RequestQueue.
			getCattureRequest.setTag(TAG);
			getCattureRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getCattureRequest);
			queue.add(getCattureRequest);			
		}
		else
		{					
			Utils.showConnectionError(getApplicationContext());
		}
	}	
	/**
	 * Inflates one row per catch and inserts it at index i, so the rows keep the order of the
	 * parsed list. Each row opens that catch's detail screen with its id passed as a string.
	 */
	public void populateViewCatture(ArrayList<Cattura> catture)
	{
		if(catture.size() > 0)
		{
			catture_container.removeAllViews();
			for(int i = 0; i < catture.size();i++)
			{
				final Cattura c = catture.get(i);				
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
				View view = inflater.inflate(R.layout.profilo_catture_single_lista, null);
				
				TextView lunghezza = (TextView)view.findViewById(R.id.lunghezza);
				TextView circonferenza = (TextView)view.findViewById(R.id.circonferenza);		
				TextView peso = (TextView)view.findViewById(R.id.peso);				
				TextView nome_luogo = (TextView)view.findViewById(R.id.nome_luogo);
				
				lunghezza.setText(c.getLunghezza() + " " + ContentArrays.def_length);
				circonferenza.setText(c.getCirconferenza() + " " + ContentArrays.def_length);
				peso.setText(c.getPeso() + " " + ContentArrays.def_weight);
				// A place name that is null, empty or the literal text "null" hides the field
				// instead of printing it.
				if(c.nome_luogo != null && !c.nome_luogo.equals("") && !c.nome_luogo.equals("null"))
				{
					nome_luogo.setText("Pescato a: " + c.nome_luogo);
				}
				else
				{
					nome_luogo.setVisibility(View.GONE);
				}
				TextView specie = (TextView)view.findViewById(R.id.specie);	
				// An empty species name shows the resource text for an unknown species.
				if(!c.nome_specie.equals(""))
				{
					specie.setText(c.nome_specie);
				}
				else
					specie.setText(getResources().getString(R.string.specie_non_trovata));
				ImageView img  = (ImageView)view.findViewById(R.id.foto_stub);				
				
				imgload.DisplayImage(ApiConfigs.IMAGE_BASE_PATH + c.getFoto(), img,getApplicationContext());		
				
				view.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			    			
		    			Intent i = new Intent(getApplicationContext(),CattureShowActivity.class);
		    			i.putExtra("id_cattura","" + c.getId_catture());
		    			startActivity(i);	
		    			
		    		}
		    	    });
				catture_container.addView(view,i);
			}
		}
		else
		{
			catture_container.setVisibility(View.GONE);
		}
	}
	/**
	 * Carico le giornate
	 */
	public void getGiornate()
	{
		// Same flow as getCatture but for fishing days, and the signed URL is also logged before
		// the request is sent.
		if(Utils.isOnline(getApplicationContext()))	
		{
			String url_list =  ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("giornate_get_mine_by_luogo", "0");
			url_list+= "&id_l=" + id_luogo;			
			url_list +="&limit=" + ApiConfigs.RELATED_LIST_COUNT;			
			
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url_list);
			url_list+= "&scrt=" + hash;		
			
			Utils.Logv("URLG",url_list);
			getGiornateRequest = new StringRequest(Request.Method.GET, url_list,new Response.Listener<String>() {
			
				@Override
				public void onResponse(String response) {			
					try{
						int stato = JsonUtil.parseJson(response).getInt("error");
						if(stato == 0)
						{
							giornate_container.removeAllViews();
							ArrayList<Giornata> giornate = GiornateController.pharseJSON(response);
							
							// A non-empty list fills the container and reveals the details label.
							// An empty list hides only the days label.
							if(giornate.size() > 0)
							{
								populateViewGiornate(giornate);
								dettagli_fish_label.setVisibility(View.VISIBLE);
							}
							else
							{
								listagiornate_label.setVisibility(View.GONE);
							}
						}
					}catch(JSONException ex){ Utils.Logv("ERROR","ERRORE JSON " + getClass().getSimpleName()); }
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) { 
					Utils.Logi("MYTAG","Non ha funzionato");
				}
			});
			// Add the request to the RequestQueue.
			getGiornateRequest.setTag(TAG);
			getGiornateRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getGiornateRequest);
			queue.add(getGiornateRequest);			
		}
		else
		{					
			Utils.showConnectionError(getApplicationContext());
		}
	}	
	/**
	 * Inflates one row per fishing day, in list order. Each row shows the place name when present,
	 * the catch count, the total weight, the formatted date and the photo, and tapping it opens
	 * that day's detail screen.
	 */
	public void populateViewGiornate(ArrayList<Giornata> giornate)
	{
			if(giornate.size() > 0)
			{
				giornate_container.removeAllViews();
			
				for(int i=0; i < giornate.size();i++)
				{
					final Giornata c = giornate.get(i);				
					LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
					View view = inflater.inflate(R.layout.profilo_giornata_single_lista, null);
					
					TextView totale_numero = (TextView)view.findViewById(R.id.totale);
					TextView totale_peso = (TextView)view.findViewById(R.id.peso);	
					TextView id_entity = (TextView)view.findViewById(R.id.id_entity);	
					TextView nome_luogo = (TextView)view.findViewById(R.id.nome_luogo);					
					
					if(c.getNome_luogo() != null && !c.getNome_luogo().equals(""))
					{
						nome_luogo.setText(c.getNome_luogo());
					}
					else
					{
						nome_luogo.setVisibility(View.GONE);
					}
					totale_numero.setText("" + c.getTotale_prede());
					totale_peso.setText(c.getTotale_peso() + " " + ContentArrays.def_weight);
					TextView specie = (TextView)view.findViewById(R.id.specie);	
					// Formats the date as full weekday, day, full month and year through
					// Utils.formatDate. If parsing fails, the raw server string is shown
					// unchanged.
					try {
						specie.setText(Utils.formatDate(c.getData_giornata(), "EEEE, d MMMM yyyy", view.getContext()));
					} catch (ParseException e) {
						specie.setText(c.getData_giornata());
					}
					ImageView img  = (ImageView)view.findViewById(R.id.foto_stub);				
					imgload.DisplayImage(ApiConfigs.IMAGE_BASE_PATH + c.getFoto_url(), img,getApplicationContext());
					
					// The day id is also written into a hidden-purpose text view of the row, as a
					// string.
					id_entity.setText("" + c.getId_giornate());					
					
					view.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View v) {

			    			Intent i = new Intent(getApplicationContext(),GiornateShowActivity.class);
			    			i.putExtra("id_giornata","" + c.getId_giornate());
			    			startActivity(i);
			    			
			    		}
			    	    });
					
					giornate_container.addView(view,i);
				}
				
			}
			else
			{
				giornate_container.setVisibility(View.GONE);
			}
	}
	/**
	 * Fills the header and texts only for an id above 0, so an id of 0 or less leaves the screen
	 * as laid out. When coordinates pass the check, both the navigation button and the overlay
	 * open the same confirmation dialog.
	 */
	public void populateView(Luogo p_luogo)
	{
		final Luogo cb = p_luogo;
		if(cb.getId_luoghi() > 0)
		{
			getSupportActionBar().setTitle(cb.getNome());
			
			// A latitude or longitude of "0", the placeholder words "Latitudine" or "Longitudine",
			// or any other text that is not a number counts as no coordinates. In that case the map,
			// the navigation button and the header are all hidden.
			if(!cb.getLatitude().equals("0") && !cb.getLongitude().equals("0") && !cb.getLatitude().equals("Latitudine") && !cb.getLongitude().equals("Longitudine") && isNumero(cb.latitude) && isNumero(cb.longitude))
			{
				// Both strings passed isNumero just above, so parseDouble cannot throw here.
				LatLng latlng = new LatLng(Double.parseDouble(cb.latitude), Double.parseDouble(cb.longitude));								
				addMarker(latlng,cb.getNome());
				
				navigation.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			Uri toopen =  Uri.parse("http://maps.google.com/maps?daddr=" + cb.getLatitude() +"," +  cb.getLongitude());
		    			startNavigator(toopen);
		    		}
		    	    });	
				
				custom.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			Uri toopen =  Uri.parse("http://maps.google.com/maps?daddr=" + cb.getLatitude() +"," +  cb.getLongitude());
		    			startNavigator(toopen);
		    		}
		    	    });				
			}
			else
			{
				fish_image.setVisibility(View.GONE);
				navigation.setVisibility(View.GONE);
				custom.setVisibility(View.GONE);
			}
			// The type id is used directly as an index into the tipologia_luoghi array, so 0 shows
			// the first entry. Negative values hide the field.
			if(luogo_obj.getFk_id_tipologia() >= 0)
			{	
				String[] tipo_arr = getResources().getStringArray(R.array.tipologia_luoghi);
				tipologia.setText(tipo_arr[luogo_obj.getFk_id_tipologia()]);			
			}
			else
			{
				
				tipologia.setVisibility(View.GONE);
			}
			
			titolo.setText(luogo_obj.getNome());
			// An empty photo path hides the image. Otherwise Picasso loads the full path, and a
			// tap opens the zoom screen with the same path.
			if(!p_luogo.getFoto().equals(""))
			{	
				Picasso.with(immagine.getContext())
			    .load(ApiConfigs.IMAGE_BASE_PATH + p_luogo.getFoto())		   
			    .into(immagine);
				immagine.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			Intent defActivity = new Intent(getApplicationContext(), ImagezoomActivity.class);
		    			defActivity.putExtra("IMAGE", ApiConfigs.IMAGE_BASE_PATH + cb.getFoto());
		    			startActivity(defActivity);
		    		}
		    	    });			
			}
			else
			{
				immagine.setVisibility(View.GONE);
			}
		
			descrizione.setText(cb.getDescrizione());			
			indirizzo.setText(cb.getIndirizzo());	
		}
	}
	/**
	 * True for any text that Double.parseDouble accepts, including exponent forms such as "4.5e1".
	 * Only NumberFormatException is caught, so a null argument still throws.
	 */
	private boolean isNumero(String testo)
	{
		try {
			Double.parseDouble(testo);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	/**
	 * Asks for confirmation first. Only the positive button fires an ACTION_VIEW intent for the
	 * given directions URI, and the negative button just dismisses the dialog.
	 */
	public void startNavigator(final Uri toopen)
	{
		new AlertDialog.Builder(this)
        .setTitle("Avviare il navigatore")
        .setMessage("Vuoi avviare GOOGLE MAPS per ottenere indicazioni stradali?")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(R.string.navigatore_avvia, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) 
        {     
            Intent intent = new Intent(Intent.ACTION_VIEW, toopen);
            startActivity(intent);
        }
        })
        .setNegativeButton(R.string.navigatore_annulla, null)
        .show();

	}
	
	
	
	/**
	 * Cancels every request tagged with TAG, so no response listener runs against this screen
	 * after it stops. The null check covers a stop before initViews created the queue.
	 */
	@Override
	protected void onStop()
	{
	    super.onStop();
	    if (queue != null) {
	        queue.cancelAll(TAG);
	    }
	}	
}
