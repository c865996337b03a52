/*
 * Shows the signed-in user's places in a paged ListView backed by a remote API reached through
 * Volley. onCreateView builds the views and a request queue, then asks for page 1. onScroll asks
 * for the next page whenever the last row comes into view, and every response is parsed into
 * data_list, which GridAdapter reads directly. A tap opens the detail screen and a long press
 * offers edit or delete. The tapped or edited position is kept in SharedPreferences so that
 * onResume can fetch that single row again by id. All requests share one tag, so onStop can cancel
 * them together.
 */
package com.norbelix.android.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.norbelix.android.R;
import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.customtypes.ComfortaaTextView;
import com.norbelix.android.fishermanlog.LuoghiFormActivity;
import com.norbelix.android.fishermanlog.LuoghiShowActivity;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.fishermanlog.api.controller.LuoghiController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LuoghiFragmentLista extends Fragment implements OnScrollListener {

	/**
	 * Created once, on the first successful page; while it is null, later-page logic and
	 * updateListView treat the list as not yet loaded.
	 */
	private GridAdapter mAdapter;
	public ListView lista_fish;
	public ArrayList<Luogo> data_list = new ArrayList<Luogo>();
	/**
	 * Holds only the most recent extra page, before it is appended to data_list.
	 */
	public ArrayList<Luogo> data_list2 = new ArrayList<Luogo>();
	public StringRequest getallRequest, getsingleRequest, deleteRequest;
	public RequestQueue queue;
	public ProgressBar load_more_content;
	public RelativeLayout load_page, api_list_error;
	public Button error_btn_redo;
    public LayoutInflater mInflater;
    /**
     * Number of the next page to request; it starts at 1 and grows by one after each page whose
     * "error" field is 0.
     */
    public int current_page = 1;
    /**
     * Guards against a second page request while one is in flight; the response and error
     * listeners and onStop reset it.
     */
    public boolean isLoadingMore = false;
    /**
     * Cleared once a later page brings fewer than 10 rows, which stops further scroll loads.
     */
    public boolean hasNext = true;
    /**
     * count_total is read only from the first page; count is the number of rows in the last page
     * received.
     */
    public int count_total, count;
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    private static final String TAG = "LuoghiFragment";
    private static final String TAG_EDIT_POS = "EDITED_POSITION_LUOGO";
    public View empty;
    /**
     * Id of the long-pressed place, stored in a field so the dialog's click listener can read it
     * after the long-click handler returns.
     */
    private int _id;

    public  static LuoghiFragmentLista newInstance() {
        return new LuoghiFragmentLista();
    }

    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mInflater = inflater;
		View rootView = inflater.inflate(R.layout.listview_fragment, container, false);
		lista_fish = (ListView)rootView.findViewById(R.id.lista_fish);
		load_more_content = (ProgressBar)rootView.findViewById(R.id.load_more_content);
		load_page = (RelativeLayout)rootView.findViewById(R.id.loader_page);
		api_list_error = (RelativeLayout)rootView.findViewById(R.id.fisherman_api_list_error);
		error_btn_redo = (Button)rootView.findViewById(R.id.error_btn_redo);
        settings = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		editor = settings.edit();
        queue = Volley.newRequestQueue(getActivity());
        // Clearing the cache forces a network fetch, so a reopened screen does not show stale
        // cached pages.
        queue.getCache().clear();
		getAllByUser("1");
		lista_fish.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				// The row is taken from data_list at the pressed position; this holds because the
				// adapter exposes data_list in the same order.
				Luogo c = data_list.get(pos);
				_id = c.getId_luoghi();
				final CharSequence[] items =  {"Modifica", "Elimina"};
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getResources().getString(R.string.azioni));
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {

				    	
				    	// Items are matched by their visible label, so renaming a label in the
				    	// array above also requires changing these comparisons.
				    	if(items[item].equals("Elimina")) {
				    		
				    		deleteLuogo(_id, pos);
				    		
				    	}else if(items[item].equals("Modifica")) {
				    		
				    		startEdit(pos);
				    		
				    	}else if(items[item].equals("Condividi")) {
				    		
				    		Toast.makeText(getActivity(), "DA IMPLEMENTARE", Toast.LENGTH_SHORT).show();
				    	}
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
		});
		lista_fish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent,
                        View view, int position, long id) {
				startView(position);
        	}
		});
		lista_fish.setOnScrollListener(this);
		// The empty view is added to the list's parent and placed below the error panel; ListView
		// shows it whenever the adapter is absent or has no rows, which includes the time before
		// the first page arrives.
		empty = inflater.inflate(R.layout.fisherman_empty_list, null, false);
		Button tv = (Button)empty.findViewById(R.id.addnew);
		TextView tva = (TextView)empty.findViewById(R.id.nocontent);
		tv.setText(getResources().getString(R.string.nocontent_add_luogo));
		tv.setContentDescription("luoghi");
		tva.setText(getResources().getString(R.string.nessun_luogo));
		((ViewGroup)lista_fish.getParent()).addView(empty);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		p.addRule(RelativeLayout.BELOW, R.id.fisherman_api_list_error);
		empty.setLayoutParams(p);
		lista_fish.setEmptyView(empty);
		new Tracker(getActivity(), "LuoghiActivity");
		return rootView;
    }

    public void startEdit(int position) {
    	Luogo c = data_list.get(position);
    	Intent i = new Intent(getActivity(), LuoghiFormActivity.class );
		// The id travels as a String extra, so the form activity receives text rather than an int.
		i.putExtra( "id_luogo", "" + c.getId_luoghi());
		// commit() writes the position synchronously, so it is stored before the next activity
		// starts; onResume reads it back.
		editor.putInt(TAG_EDIT_POS, position);
        editor.commit();
		startActivity(i);
    }

    public void startView(int position) {
    	Luogo c = data_list.get(position);
    	Intent i = new Intent(getActivity(), LuoghiShowActivity.class );
		i.putExtra( "id_luogo", "" + c.getId_luoghi());
		editor.putInt(TAG_EDIT_POS, position);
        editor.commit();
		startActivity(i);
    }
    
    
    /**
     * Prepends a place to the top of the list; before the first page has created the adapter, the
     * call does nothing.
     */
    public void updateListView(Luogo l) {
    
    	if(mAdapter != null) {
    		
    		data_list.add(0, l);
    		mAdapter.notifyDataSetChanged();
    	}
    }
    
    public void startNewInsert(View v) {
 	   Intent luogo = new Intent(getActivity(), LuoghiFormActivity.class );
 	   startActivity(luogo);

    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // -1 is the default meaning that no row was opened. The key is removed after use, so each
        // stored position triggers only one refresh.
        int edited_position = settings.getInt(TAG_EDIT_POS, -1);
        if(edited_position > -1) {
        	refreshItemAtPosition(edited_position);
        	editor.remove(TAG_EDIT_POS);
            editor.commit();
        }
    }
    
    public void refreshItemAtPosition(int position) {
    	
    	// On the first resume after onCreateView, data_list is still empty, so no fetch is made; a
    	// stale position beyond the list's end is also ignored.
    	if(data_list.size() > 0 && position >= 0 && position < data_list.size()) {
    		
    		Luogo g = data_list.get(position);
    		getSingle(g.getId_luoghi(), position); 
    	}
    	
    }
    
    public void getSingle(final int id_luogo, final int position) {
        if(Utils.isOnline(getActivity())) {

            final int pos = position;
            // Page "0" is passed only to build the base URL; the place is chosen by the appended
            // id_l parameter.
            String url = ApiLinkManager.getInstance(getActivity()).generateBaseUrl("luoghi_get_single", "0");
            url = url + "&id_l=" + id_luogo;
            getsingleRequest = new StringRequest(Request.Method.GET, url,
            		new Response.Listener<String>() {
                    
                        @Override
                        public void onResponse(String response) {

                        	try {
                        		int stato = JsonUtil.parseJson(response).getInt("error");
                        		if(stato == 0) {

                        			JSONObject luogo_json = JsonUtil.parseJson(response).getJSONObject("item");
                        			Luogo luogo_obj = new Luogo(luogo_json);
                        			// The fresh object replaces whatever row sits at the captured
                        			// position when the response arrives. Example: after tapping
                        			// row 4 and coming back, row 4 is overwritten with the
                        			// server's copy of that place.
                        			data_list.set(pos, luogo_obj);
                        			mAdapter.notifyDataSetChanged();  

                        		}

                        	} catch (final JSONException e) {
                        		
                        	}
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        	// A failed single-row refresh is only logged, and the old row stays on
                        	// screen.
                        	Utils.Logi("MYTAG", "Non ha funzionato");
                            
                        }
                    });

            getsingleRequest.setTag(TAG);
            getsingleRequest = RequestManager.getInstance(getActivity()).setTimeout(getsingleRequest);
            queue.add(getsingleRequest);
            
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
 		// Handle item selection
         switch (item.getItemId()) {
         // Opens the form with no "id_luogo" extra, which the form uses for a new place;
         // startNewInsert does the same.
         case R.id.action_add_luogo:
         	Intent luogo = new Intent(getActivity(), LuoghiFormActivity.class );
         	startActivity(luogo);
             return true;
             
         case android.R.id.home:
             getActivity().onBackPressed();
             return true;
         default:
             return super.onOptionsItemSelected(item);
         }
    }

    /**
     * Fetches one page of the user's places. The first successful page builds the adapter, and
     * later pages are appended; the page number is a String because it is passed straight to the
     * URL builder.
     */
    public void getAllByUser(final String page) {
    	
    	if(Utils.isOnline(getActivity())) {
    		
        	// The full-page loader shows only while nothing has been counted yet, meaning before
        	// the first page or when the server reported zero places.
        	if(count_total == 0) {
        		load_page.setVisibility(View.VISIBLE);
        	}

    		if(!isLoadingMore && hasNext) {
    			
    			isLoadingMore = true;
    			String url = ApiLinkManager.getInstance(getActivity()).generateBaseUrl("luoghi_get_mine", page);
    			// The hash is computed over the URL before the scrt parameter is appended, so it
    			// covers every other parameter.
    			String hash = ApiLinkManager.getInstance(getActivity()).generateHash(url);
    			url = url + "&scrt=" + hash;
    			queue.getCache().clear();
		        getallRequest = new StringRequest(Request.Method.GET, url,
		        		new Response.Listener<String>() {
		                    
		                        @Override
		                        public void onResponse(String response) {

	                        		try {
	                        			int stato = JsonUtil.parseJson(response).getInt("error");
	                        			if(stato == 0) {

	                        				if(mAdapter == null) {
	                        					// Assigning a new list here is safe only because the
	                        					// adapter does not exist yet; GridAdapter always
	                        					// reads the data_list field rather than a copy.
	                        					data_list = LuoghiController.pharseJSON(response);
	                        					count_total = LuoghiController.getTotalCountFromJson(response);
	                        					count = LuoghiController.getCountFromJson(response);
	                        					mAdapter = new GridAdapter(data_list);
	                        					lista_fish.setAdapter(mAdapter);

	                        				}else {

	                        					data_list2 = LuoghiController.pharseJSON(response);
	                        					count = LuoghiController.getCountFromJson(response);
	                        					// Example: with 25 places in pages of 10, the first
	                        					// and second pages each bring 10 rows, and the third
	                        					// brings 5, which sets hasNext to false.
	                        					if(count < 10) {
	                        						hasNext = false;
	                        					}
	                        					data_list.addAll(data_list2);
	                        					mAdapter.notifyDataSetChanged();

	                        				}
	                        				// The page number advances only on success, so a retry
	                        				// asks for the same page again.
	                        				current_page ++;
	                        			}else {
	                        				// A non-zero "error" value is not treated as a
	                        				// failure; the empty view is shown and the page number
	                        				// stays the same.
	                        				lista_fish.setEmptyView(empty);
	                        			}
	                        			
	                        			load_page.setVisibility(View.GONE);
	                        			isLoadingMore = false;
	                        			

	                        		} catch (final JSONException e) {
	                        			// On a parse failure, the retry button is bound to request
	                        			// current_page again; each failure binds it anew,
	                        			// replacing the previous action.
	                        			showApiError();
	                        			isLoadingMore = false;
	                        			error_btn_redo.setOnClickListener(new View.OnClickListener() {
	                        		        @Override
	                        		        public void onClick(View view) {
	                        		        	getAllByUser(current_page+"");
	                        		        	removeApiError();
	                        		        }
	                        		     });
	                        		}
	                        		load_more_content.setVisibility(View.GONE);
		                        }
		                    }, new Response.ErrorListener() {
		                        @Override
		                        public void onErrorResponse(VolleyError error) {
		                        	showApiError();
		                        	isLoadingMore = false;
		                        	load_page.setVisibility(View.GONE);
		                			error_btn_redo.setOnClickListener(new View.OnClickListener() {
		                		        @Override
		                		        public void onClick(View view) {
		                		        	// The retry shows the small footer spinner rather than
		                		        	// the full-page loader, which is hidden again just
		                		        	// after.
		                		        	load_more_content.setVisibility(View.VISIBLE);
		                		        	getAllByUser(current_page+"");
		                		        	removeApiError();
		                		        	load_page.setVisibility(View.GONE);
		                		        }
		                		     });
		                			load_more_content.setVisibility(View.GONE);
		                        	Utils.Logi("MYTAG", "Non ha funzionato");
		                            
		                        }
		                    });
		
		        getallRequest.setTag(TAG);
		        getallRequest = RequestManager.getInstance(getActivity()).setTimeout(getallRequest);
		        queue.add(getallRequest);
		        
    			}
    		
    	}else {
    		// Offline calls change no paging state, so a later scroll or retry can ask for the
    		// same page.
    		Utils.showConnectionError(getActivity());
    	}
    	

    }
    
    @Override
    public void onStop() {
		super.onStop();
		if(queue != null) {
			queue.cancelAll(TAG);
		}
		// A cancelled page calls back no listener: the flag and the loader are reset so that
		// scrolling asks for that page again on return.
		isLoadingMore = false;
		load_more_content.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
		super.onDestroyView();
		// Each view has its own queue (onCreateView): its dispatcher threads end with the view.
		queue.stop();
    }
    
    /**
     * Deletes a place on the server and, on success, removes the row at the given position; both
     * the id and the position are captured so a retry repeats the exact call.
     */
    public void deleteLuogo(final int idLuogo, final int position) {
    	final int id_luogo = idLuogo;
    	if(Utils.isOnline(getActivity())) {

    		String url = ApiLinkManager.getInstance(getActivity()).generateBaseUrl("luoghi_delete_mine",  "0");
			url = url + "&id_l=" + id_luogo;
    		deleteRequest = new StringRequest(Request.Method.GET, url,
            		new Response.Listener<String>() {
                    	
                        @Override
                        public void onResponse(String response) {

                        	try {
                        		int stato = JsonUtil.parseJson(response).getInt("error");
                        		if(stato == 0) {

                        			// The row is removed by position, not by id, so the list must
                        			// not have shifted since the long press for the right row to
                        			// disappear.
                        			data_list.remove(position);
                        			mAdapter.notifyDataSetChanged();

                        		}

                        	} catch (final JSONException e) {
                        		// Unlike the network-error path, this retry does not hide the
                        		// error panel before calling again.
                        		showApiError();
                    			error_btn_redo.setOnClickListener(new View.OnClickListener() {
                    		        @Override
                    		        public void onClick(View view) {
                    		        	deleteLuogo(id_luogo, position);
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
                		        public void onClick(View view) {
                		        	deleteLuogo(id_luogo, position);
                		        	removeApiError();
                		        }
                		     });
                			Utils.Logi("MYTAG", "Non ha funzionato");
                            
                        }
                    });

            deleteRequest.setTag(TAG);
            deleteRequest = RequestManager.getInstance(getActivity()).setTimeout(deleteRequest);
            queue.add(deleteRequest);
    			
    	}else {
    		Utils.showConnectionError(getActivity());
    	}
    	
    }
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	        
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	        int visibleItemCount, int totalItemCount) {
	       // The switch limits paging to the places list, since only that view's id matches.
	       switch(view.getId()) {
	        case R.id.lista_fish:
	          // The last row is visible when the first visible index plus the visible count
	          // reaches the total. Example: first 3, visible 7, total 10 gives 10, so the next
	          // page is requested.
	          final int lastItem = firstVisibleItem + visibleItemCount;
	          if(lastItem == totalItemCount) {
	        	  // count_total above 9 means the first page may have been full, matching the
	        	  // ten-row threshold used for hasNext; with fewer places, no second page is ever
	        	  // requested.
	        	  if(isLoadingMore == false && hasNext && count_total > 9) {
	        		  load_more_content.setVisibility(View.VISIBLE);
	        		  getAllByUser(current_page+"");
	        	  }
	          }
	       }


	}
	
	public void showApiError() {
		api_list_error.setVisibility(View.VISIBLE);
	}
	
	public void removeApiError() {
		api_list_error.setVisibility(View.GONE);
	}
    
    /**
     * Adapter that renders rows straight from the fragment's data_list, so changing that list and
     * calling notifyDataSetChanged is enough to refresh the screen.
     */
    private class GridAdapter extends BaseAdapter {

        /**
         * The argument is not stored; rows always come from the data_list field.
         */
        private GridAdapter(ArrayList<Luogo> items) {
        }

        @Override
        public int getCount() {
            return data_list.size();
        }


        @Override
        public Object getItem(int position) {
            return data_list.get(position);
        }

        /**
         * Use the array index as a unique id.
         */
        @Override
        public long getItemId(int position) {
            // Ids follow positions, so after an insert or delete the same id can point to a
            // different place.
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // A recycled row view is reused when available, and only a missing one is
                // inflated.
                v = mInflater.inflate(R.layout.profilo_luogo_single_lista, parent, false);
            }
            
            ComfortaaTextView nome_luogo = (ComfortaaTextView)v.findViewById(R.id.nome_luogo);
            ComfortaaTextView indirizzo = (ComfortaaTextView)v.findViewById(R.id.indirizzo);
            ComfortaaTextView provincia = (ComfortaaTextView)v.findViewById(R.id.provincia);
            ImageView foto = (ImageView)v.findViewById(R.id.foto_stub);
            nome_luogo.setText(data_list.get(position).getNome()); 
            indirizzo.setText(data_list.get(position).getIndirizzo());
            provincia.setText(data_list.get(position).getProvincia());    
            // The type id is used directly as an index into icone_luoghi, so it must lie within
            // that array's bounds.
            foto.setImageDrawable(getResources().getDrawable(ContentArrays.icone_luoghi[data_list.get(position).getFk_id_tipologia()]));
            return v;
        }
    };
}
