/*
 * Shows the user's fishing days as a paged list loaded from a server API through a Volley queue,
 * and lets the user open, edit, delete, add or bulk-delete days and change the sort order.
 * getAllByUser fetches one page at a time: the first good response builds GridAdapter over
 * data_list, later ones append to it, and onScroll asks for the next page when the last row is on
 * screen. The paging state is isLoadingMore, hasNext, current_page and mAdapter; reloadWithOrder
 * resets all of it and onStop resets part of it. Opening a row to view or edit saves its position
 * in shared preferences, and onResume then reloads that one row with getSingle. Every request
 * carries TAG, so the whole group can be cancelled at once.
 */
package com.norbelix.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norbelix.android.R;
import com.norbelix.android.classes.FloatingButtonManager;
import com.norbelix.android.classes.ImageLoader;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.customtypes.ComfortaaTextView;
import com.norbelix.android.fishermanlog.GiornateFormActivity;
import com.norbelix.android.fishermanlog.GiornateShowActivity;
import com.norbelix.android.fishermanlog.api.ApiConfigs;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Giornata;
import com.norbelix.android.fishermanlog.api.controller.GiornateController;
import com.norbelix.android.fishermanlog.api.controller.LuoghiController;
import com.norbelix.android.materialnews.BaseActivity;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiornateFragment extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Created and loaded in initViews only on the openings picked by the ad counter, so it stays
	 * null otherwise.
	 */
	private InterstitialAd interstitial;
	private GridAdapter mAdapter;
	/**
	 * Id of the day last long-pressed; the dialog's delete choice reads it.
	 */
	private int _id;
	/**
	 * Preference key for the row position opened to view or edit; when the key is absent, no row
	 * is waiting to be refreshed.
	 */
	private static final String TAG_EDIT_POS = "EDITED_POSITION_GIORNATA";
	/**
	 * Volley tag shared by all requests here, so that cancelAll in reloadWithOrder and onStop
	 * reaches every one of them.
	 */
	private static final String TAG = "GiornateFragment";
	public SharedPreferences settings;
    public SharedPreferences.Editor editor;
	public RequestQueue queue;
	/**
	 * Sort key sent to the server as the order parameter; it is kept under Utils.ORDER_GIORNATE
	 * and defaults to "recenti".
	 */
	public String ORDER;
	
    /**
     * Rows shown by GridAdapter; list positions, dialog positions and the saved edit position are
     * all indexes into it. It is replaced as a whole on the first page and on reload.
     */
    public ArrayList<Giornata> data_list = new ArrayList<Giornata>(); 
    /**
     * Holds the last parsed page until it is appended to data_list.
     */
    public ArrayList<Giornata> data_list2 = new ArrayList<Giornata>(); 
    public StringRequest getallRequest;
    public StringRequest deleteRequest;
    public StringRequest getsingleRequest;
    
    public ImageLoader imgload; 
    public ListView lista_fish;  
    /**
     * count_total comes from the first page's total; count is the number of items in the latest
     * page, and fewer than 10 ends paging.
     */
    public int count_total,count;
    /**
     * Next page to request; it starts at 1 and grows by one after each page the server answers
     * with error 0.
     */
    public int current_page = 1;
    /**
     * True while a page request is out; getAllByUser will not start another one until the flag is
     * cleared.
     */
    public boolean isLoadingMore = false;
    /**
     * Becomes false once a page comes back with fewer than 10 items, which stops both onScroll and
     * getAllByUser.
     */
    public boolean hasNext = true;
    public ProgressBar load_more_content;
    public RelativeLayout load_page,api_list_error;
    public Button error_btn_redo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    protected int  getLayoutId() { return R.layout.listview; }
	
	/**
	 * The View parameter gives this the signature of a click handler. Request code 1 routes the
	 * form's result to onActivityResult, which puts the new day at the top.
	 */
	public void startNewInsert(View v) {
		Intent giornata = new Intent(this,GiornateFormActivity.class);
		startActivityForResult(giornata, 1);
	}

    @Override
    public void initViews() {
    	lista_fish = (ListView) findViewById(R.id.lista_fish);
    	load_more_content = (ProgressBar) findViewById(R.id.load_more_content);
    	load_page = (RelativeLayout) findViewById(R.id.loader_page);
    	this.api_list_error = (RelativeLayout) findViewById(R.id.fisherman_api_list_error);
    	this.error_btn_redo = (Button) findViewById(R.id.error_btn_redo);
    	
    	settings = getSharedPreferences("PREFS",MODE_PRIVATE);
		editor = settings.edit();
		
    	// An unsaved order reads as an empty string and falls back to "recenti".
    	this.ORDER = settings.getString(Utils.ORDER_GIORNATE, ""); 
		if(this.ORDER.equals("")) this.ORDER = "recenti";
		// A new queue with its cache cleared, so the list is taken from the server rather than
		// from stored responses.
		this.queue = Volley.newRequestQueue(getApplicationContext());
		this.queue.getCache().clear();
		this.imgload = new ImageLoader(GiornateFragment.this);
		
		// The first page; later pages come from onScroll.
		getAllByUser("1");
		
		this.lista_fish.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()  {
			 public boolean onItemLongClick(   AdapterView<?> parent, final View view, final int position,   long id) {
				// The row position is captured for the dialog; the delete choice removes that
				// index once the server confirms.
				final int pos = position;
				Giornata giornata = data_list.get(position);
				_id = giornata.getId_giornate();
				final CharSequence[] items = {"Modifica","Elimina"}; 
				AlertDialog.Builder builder = new AlertDialog.Builder(GiornateFragment.this);
				builder.setTitle(getResources().getString(R.string.azioni));
				builder.setItems(items,new  DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				        // The choice is matched by the label text, so the labels in items and the
				        // strings compared here must stay the same.
				        if (items[item].equals("Elimina")) {
				        	deleteGiornata(_id, pos);
				        }  else if (items[item].equals("Modifica")) {
				        	startEdit(pos);
				        } else if (items[item].equals("Condividi")) {
				        	Toast.makeText(getApplicationContext(), "DA IMPLEMENTARE", Toast.LENGTH_SHORT).show();
				        }
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
				 return true;
				}} ); 
		
		// A plain tap opens the read-only screen; a long press opens the edit and delete dialog.
		this.lista_fish.setOnItemClickListener( new AdapterView.OnItemClickListener()  {
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				startView(position);
			}});
		
		
		this.lista_fish.setOnScrollListener(this);
		
		// The empty view is added to the list's parent and placed below the error panel with
		// RelativeLayout rules. setEmptyView then shows it whenever the list has no adapter or the
		// adapter counts no rows, which includes the time before the first page arrives.
		View empty = getLayoutInflater().inflate(R.layout.fisherman_empty_list, null, false); 
		Button tv = (Button)empty.findViewById(R.id.addnew);
		TextView tva = (TextView)empty.findViewById(R.id.nocontent);
		tv.setText(this.getResources().getString(R.string.nocontent_add_giornata));
		 tv.setContentDescription("giornate");
		tva.setText(this.getResources().getString(R.string.nessuna_giornata));
		
		((ViewGroup)this.lista_fish.getParent()).addView(empty); 
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
			            (RelativeLayout.LayoutParams.MATCH_PARENT,
			             RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.fisherman_api_list_error);
		empty.setLayoutParams(params);

		this.lista_fish.setEmptyView(empty); 
		

		// The opening counter starts at 1, and the ad is loaded only when it is a multiple of
		// Utils.INTERVALLO_ADMOB_FISHERMANS. With an interval of 3, for example, openings 3, 6 and
		// 9 load it.
		int MOSTRA_INTERSTITIAL_cat = settings.getInt(Utils.PREF_ADMOB_INT_NORMAL,1);
		if(MOSTRA_INTERSTITIAL_cat % Utils.INTERVALLO_ADMOB_FISHERMANS == 0) {
			this.interstitial = new InterstitialAd(this);
			this.interstitial.setAdUnitId(this.getResources().getString(R.string.interstitial_video));
			AdRequest adRequest = new AdRequest.Builder().build();
			this.interstitial.loadAd(adRequest);
			// After 4 seconds the ad is shown only if it has loaded by then; an ad that loads
			// later is never shown.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				  public void run() {
				      if(interstitial.isLoaded()) interstitial.show();
				  }
				},4000);
		}
		// The counter goes up on every opening, whether or not an ad was loaded.
		editor.putInt(Utils.PREF_ADMOB_INT_NORMAL, MOSTRA_INTERSTITIAL_cat + 1);
		editor.commit();

        getSupportActionBar().setTitle(R.string.fragment_giornate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		FloatingButtonManager fbm = new FloatingButtonManager(this,getApplicationContext(),"Aggiungi giornata");
		Tracker mtr = new Tracker(this,"GiornateActivity");
    }
	
	/**
	 * Saves the position before opening the form without asking for a result, so onResume can
	 * reload that row from the server on return.
	 */
	public void startEdit(int position) {
		Giornata giornata = data_list.get(position);
		Intent intent = new Intent(getApplicationContext(),GiornateFormActivity.class);
		intent.putExtra("id_giornata",""+giornata.getId_giornate());
		editor.putInt(this.TAG_EDIT_POS,position); 
		editor.commit();
    	startActivity(intent);
	}
	
	/**
	 * Saves the position the same way as startEdit, so changes made from the view screen also show
	 * when the user returns.
	 */
	public void startView(int position) {
		Giornata giornata = data_list.get(position);
		Intent intent = new Intent(getApplicationContext(),GiornateShowActivity.class);
		intent.putExtra("id_giornata",""+giornata.getId_giornate());
		editor.putInt(this.TAG_EDIT_POS,position);
		editor.commit();
    	startActivity(intent);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // -1 is the default for "nothing opened".
	    int edited_position = settings.getInt(this.TAG_EDIT_POS,-1);
	    if(edited_position>-1) {
	    	this.refreshItemAtPosition(edited_position);
	    	// The key is removed so the row is refreshed only once for each opening.
	    	editor.remove(this.TAG_EDIT_POS);
			editor.commit();
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The list may be empty after a reload; otherwise the position must still be a valid index of
	 * data_list.
	 */
	public void refreshItemAtPosition(int position) {
		if(this.data_list.size()>0) {
			Giornata giornata = this.data_list.get(position);
			getSingle(giornata.getId_giornate(),position);
		}
	}
	
	
	/**
	 * Fetches one day by id and swaps it in at position when error is 0. Other error codes, parse
	 * failures and network errors leave the row unchanged, and nothing happens while offline.
	 */
	public void getSingle(int id_giornata,int position) {
		if(Utils.isOnline(getApplicationContext())) {
			final int pos = position;
			String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("giornate_get_single","0");
			url = url + "&id_g="+id_giornata;

			getsingleRequest =  new StringRequest(Request.Method.GET, url,
				    new Response.Listener<String>() { public void onResponse(String response) {
				    	int stato;
						try {
							stato = JsonUtil.parseJson(response).getInt("error");
							if(stato==0) {
								JSONObject giornata_json	 	 = JsonUtil.parseJson(response).getJSONObject("item");
								Giornata giornata_obj 	 = new Giornata(giornata_json);
								// The position was captured when the request was made; a delete in
								// between could shift which row it points at (a reload cancels it).
								data_list.set(pos,giornata_obj);
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							
				    	}
					}}, new Response.ErrorListener() {
								public void onErrorResponse(VolleyError error) { 
										Utils.Logi("MYTAG","Non ha funzionato");
								}});
			
			// The tag lets reloadWithOrder and onStop cancel this request.
			getsingleRequest.setTag(TAG);
			// The request returned by setTimeout is the one that gets queued.
			getsingleRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getsingleRequest);
			queue.add(getsingleRequest); 

		}
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) { 
		getMenuInflater().inflate(R.menu.giornate, menu); 
		return true; 
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
	// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home: onBackPressed();
				break;
			case R.id.action_add_giornata: 
				Intent giornata = new Intent(this,GiornateFormActivity.class);
				// Same path as startNewInsert, so the result comes back through onActivityResult.
				startActivityForResult(giornata, 1);
				break;
			// The server receives exactly the string written here.
			case R.id.giornate_recenti: 
				reloadWithOrder("recenti");
				break;
			case R.id.giornate_data_asc: 
				reloadWithOrder("data_asc");
				break;
			case R.id.giornate_data_desc: 
				reloadWithOrder("data_desc");
				break;
			case R.id.giornate_catture_desc: 
				reloadWithOrder("catture_desc");
				break;
			case R.id.giornate_catture_asc: 
				reloadWithOrder("catture_asc");
				break;
			case R.id.giornate_peso_desc: 
				reloadWithOrder("peso_desc");
				break;
			case R.id.giornate_peso_asc: 
				reloadWithOrder("peso_asc");
				break;
			case R.id.menu_cancella_tutti: 
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setTitle(this.getResources().getString(R.string.azioni));
		    	builder.setMessage("Vuoi cancellare tutte le tue giornate?");
		    	// OK sends the single delete for every day in the list, then reloads from the server.
		    	builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
		    		load_page.setVisibility(View.VISIBLE);
		    		// One URL per day in data_list, so only days on pages already loaded are
		    		// included.
		    		ArrayList<String> urls = new ArrayList<String>();
		    		for (Giornata giornata : data_list)
		    			urls.add(ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("giornate_delete_mine","0") + "&id_g=" + giornata.getId_giornate());
		    		RequestManager.getInstance(getApplicationContext()).sendAll(queue, urls, new Runnable() { public void run() { reloadWithOrder(ORDER); } });
		                    } });
				// Cancel only closes the dialog.
				builder.setNegativeButton(getString(R.string.annulla), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {} } );
				AlertDialog alert = builder.create();
				alert.show();
				break;
			default:
				// Unhandled items go to the superclass; the handled ones return true below.
				return super.onOptionsItemSelected(item);
		}
	return true;
	}

	/**
	 * Saves the order and resets all paging state. Requests still in flight are cancelled, so no
	 * answer in the old order is taken for page 1 and none changes a row of the old list. Setting
	 * the adapter to null makes the next response rebuild the list instead of appending to it; the
	 * list view drops the old adapter, which would now count no rows without a notice.
	 */
	public void reloadWithOrder(String order) {
		this.load_page.setVisibility(View.VISIBLE);
		this.queue.cancelAll(TAG);
		this.ORDER 			= order;
		editor.putString(Utils.ORDER_GIORNATE,ORDER);
		editor.commit();
		this.current_page 	= 1;
		this.mAdapter 	 	= null;
		this.lista_fish.setAdapter(null);
	    this.data_list 	 	= new ArrayList<Giornata>();
	    this.isLoadingMore	= false;
	    this.hasNext		= true;
		getAllByUser("1");
	}
	
	
    /**
     * Asks for one page. It does nothing new while another page is loading or after the last page.
     * The full-screen loader is shown only before any total is known.
     */
    public void getAllByUser(String page) {
		if(Utils.isOnline(getApplicationContext())) {  	
			if(this.count_total == 0) this.load_page.setVisibility(View.VISIBLE);
	    	if(this.isLoadingMore==false && this.hasNext==true) {
	    		this.isLoadingMore = true;  	
	        	final String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("giornate_get_mine", page);
				// The hash covers the URL before the order is added, so the order parameter is
				// appended outside it, followed by the hash as scrt.
				String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);
				String url_req = url + "&order="+this.ORDER;
				url_req = url_req + "&scrt="+hash;
				// Cleared again so that a repeated page URL is not answered from the cache.
				queue.getCache().clear();
				
				getallRequest =  new StringRequest(Request.Method.GET, url_req,
					    new Response.Listener<String>() { public void onResponse(String response) {
					    	int stato;
							try {
								stato = JsonUtil.parseJson(response).getInt("error");
								if(stato==0) {
									// A null adapter means this is the first page since start or
									// reload, so the list is replaced; otherwise the page is
									// appended.
									if(mAdapter==null) {
							            data_list  		 = GiornateController.pharseJSON(response);
										count_total 	 = LuoghiController.getTotalCountFromJson(response);
										count 			 = LuoghiController.getCountFromJson(response);
										// Pages hold 10 items; for example, 25 days come back as
										// 10, 10 and 5, and the 5-item page sets hasNext to false.
										if(count<10) hasNext = false;
										mAdapter 	 	 = new GridAdapter();
										lista_fish.setAdapter(mAdapter);
									} else {					
										data_list2  	 = GiornateController.pharseJSON(response);
										count 			 = LuoghiController.getCountFromJson(response);
										if(count<10) hasNext = false;
										data_list.addAll(data_list2); 
										mAdapter.notifyDataSetChanged();     	
									}  
									// The page number moves on only on error 0, so a failed page
									// is requested again.
									current_page = current_page + 1;
					    		} 
								
								// On a nonzero error code the flag is still cleared and the loader
								// hidden, with the list unchanged and no error panel.
								load_page.setVisibility(View.GONE);
								isLoadingMore = false; 
								
							} catch (JSONException e) { 
							   showApiError();
					    	   isLoadingMore = false;
					    	   error_btn_redo.setOnClickListener(new View.OnClickListener() {
					    		   public void onClick(View v) {
					    			   getAllByUser(""+current_page);
					    			   removeApiError();
					    		   }
					    	   });
					    	   load_page.setVisibility(View.GONE);
					    	}
							load_more_content.setVisibility(View.GONE);
						}}, new Response.ErrorListener() {
									// Network failures end like parse failures, except that the
									// retry also shows the bottom spinner.
									public void onErrorResponse(VolleyError error) { 
										Utils.Logi("MYTAG","Non ha funzionato");
										
											isLoadingMore = false;
											showApiError();
									    	isLoadingMore = false;
									    	error_btn_redo.setOnClickListener(new View.OnClickListener() {
									    		public void onClick(View v) {
									    			load_more_content.setVisibility(View.VISIBLE);
									    			getAllByUser(""+current_page);
									    			removeApiError();
									    		}
									    	});
									    	load_page.setVisibility(View.GONE); 
									    	load_more_content.setVisibility(View.GONE); 
											
							}});
				getallRequest.setTag(TAG);
				getallRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getallRequest);
				queue.add(getallRequest);
				
				}
		} else {
			// Offline: both loaders are hidden and no request is made.
			load_page.setVisibility(View.GONE);
			load_more_content.setVisibility(View.GONE);
			Utils.showConnectionError(getApplicationContext());
		}
	}
    
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 switch(view.getId()){
		 case R.id.lista_fish:
		  // The last row is visible when first plus visible equals the total; for example, rows 5
		  // to 9 of 10 give 5 + 5 = 10. count_total above 9 means the server reported at least one
		  // full page.
		  final int lastItem = firstVisibleItem + visibleItemCount;
		  if(lastItem == totalItemCount) {
		   if(!this.isLoadingMore && this.hasNext && this.count_total>9) { 
				this.load_more_content.setVisibility(View.VISIBLE);
			   	getAllByUser(""+ this.current_page);
		   	} 
		  }
		 }
	}
    
    
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with an OK result carries the new day as JSON under "result"; it is put
		// at the top of the list. Before a first good page there is no adapter, and page 1, which
		// holds the new day, is requested instead.
		if(requestCode == 1 && resultCode == RESULT_OK){
			try {
				String st = (String) data.getExtras().get("result");
				JSONObject giornata_json 	 	 = JsonUtil.parseJson(st).getJSONObject("item");
				Giornata giornata 	 = new Giornata(giornata_json);
				// Index 0 shifts every other row down by one.
				data_list.add(0,giornata);
				if (mAdapter != null) mAdapter.notifyDataSetChanged();
				else getAllByUser("1");
				
			} catch (JSONException e) {
				
			}
		} 
	}
	
	 @Override
	 protected void onStop() {
	    super.onStop();
	    // Cancelled requests never call back, so the flag and the loaders are reset here, and
	    // paging works again on return.
	    if (this.queue != null) {
	    	this.queue.cancelAll(TAG);
	    	this.isLoadingMore = false;
	    	this.load_page.setVisibility(View.GONE);
	    	this.load_more_content.setVisibility(View.GONE);
	    }
	 }
	 
	    
		/**
		 * The row at position is removed only after the server answers with error 0. The retry on
		 * the error panel repeats the same id and position.
		 */
		public void deleteGiornata(final int id_giornata_final,int position) {
			load_page.setVisibility(View.VISIBLE);
			final int pos=position;
			if(Utils.isOnline(getApplicationContext())) {
				String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("giornate_delete_mine","0");
				url = url + "&id_g="+id_giornata_final;
				deleteRequest =  new StringRequest(Request.Method.GET, url,
					    new Response.Listener<String>() { public void onResponse(String response) {
					    	int stato;
							try {
								stato = JsonUtil.parseJson(response).getInt("error");
								// On a nonzero error the list stays as it is.
								if(stato==0) {
									// pos was captured when the dialog opened.
									data_list.remove(pos);
									mAdapter.notifyDataSetChanged();
					    		}
								// The loader is hidden whatever the error code.
								load_page.setVisibility(View.GONE);
								
							} catch (JSONException e) {
								load_page.setVisibility(View.GONE);
								Utils.Logi("MYTAG","Non ha funzionato");
					    	} 
						}}, new Response.ErrorListener() {
									public void onErrorResponse(VolleyError error) { 
										   load_page.setVisibility(View.GONE);
										   showApiError();
									    	   error_btn_redo.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
									    	       	  deleteGiornata(id_giornata_final, pos);
									    	       	  removeApiError();
									    	   }});
										Utils.Logi("MYTAG","Non ha funzionato");
								}});
				
				deleteRequest.setTag(TAG);
				deleteRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(deleteRequest);
				queue.add(deleteRequest); 
				
			} else {
				load_page.setVisibility(View.GONE);
				Utils.showConnectionError(getApplicationContext());
			}
			
		}
    	
	 /**
	  * The error panel whose retry button is rewired by each failure.
	  */
	 public void showApiError() {
		 this.api_list_error.setVisibility(View.VISIBLE);
	 }
	    
	 public void removeApiError() {
		 this.api_list_error.setVisibility(View.GONE);
	 }
    	
	    
	    /**
	     * Reads the outer data_list field on every call, so a list assigned to that field is seen
	     * without a new adapter. Item ids are just positions.
	     */
	    private class GridAdapter extends BaseAdapter {
	    	public int getCount() { 
	    		return data_list.size(); 
	    	}

	    	public Object getItem(int position) {
	    		return data_list.get(position); 
	    	}

	    	public long getItemId(int position) { 
	    		return position; 
	    	}

	    	public View getView(int position, View convertView, ViewGroup parent) {
	    	    View view = convertView;
	    	    // Recycled rows keep their views and get new values below.
	    	    if(view == null) view = getLayoutInflater().inflate(R.layout.profilo_giornata_single_lista, parent, false);  	  
	    	    
	    	    ComfortaaTextView 	peso 				= (ComfortaaTextView) 	view.findViewById(R.id.peso);
	    	    ComfortaaTextView 	totale 				= (ComfortaaTextView) 	view.findViewById(R.id.totale);
	    	    // The date goes in the view with id specie.
	    	    ComfortaaTextView 	data_giornata 		= (ComfortaaTextView) 	view.findViewById(R.id.specie);
	    	    ComfortaaTextView 	nome_luogo 			= (ComfortaaTextView) 	view.findViewById(R.id.nome_luogo);
	    	    ImageView 	foto 		= (ImageView) 	view.findViewById(R.id.foto_stub);
	    	    
	    	    peso.setText(""+data_list.get(position).getTotale_peso()); 
	    	    totale.setText(""+data_list.get(position).getTotale_prede());
	    	    try {
					// The day's date is formatted with a full weekday and month name; when it
					// cannot be parsed, the raw value is shown.
					data_giornata.setText(Utils.formatDate(data_list.get(position).getData_giornata(),"EEEE, d MMMM yyyy",getApplicationContext()));
				} catch (ParseException e) {
					data_giornata.setText(data_list.get(position).getData_giornata()+"");
				}
	    	    
	    	    // A place name that is empty or the literal text "null" hides the field; setting
	    	    // it visible again is needed because rows are recycled.
	    	    if(data_list.get(position).getNome_luogo().equals("") || data_list.get(position).getNome_luogo().equals("null")) {
	    	    	nome_luogo.setVisibility(View.GONE);
	    	    } else {
	    	    	nome_luogo.setText(data_list.get(position).getNome_luogo());
	    	    	nome_luogo.setVisibility(View.VISIBLE);
	    	    }
	    	    
	    	    // The photo path is appended to ApiConfigs.IMAGE_BASE_PATH and loaded into the row
	    	    // by Picasso.
	    	    Picasso.with(foto.getContext()).load(ApiConfigs.IMAGE_BASE_PATH+data_list.get(position).getFoto_url()).into(foto);	    	    
	    	    return view;
	    	}
	    }

}
