/*
 * Shows the user's favorite posts in a grid that toggles between two columns and one. When
 * Preferiti holds any ids, initViews starts FetcRecentPostById, which fetches those posts over
 * HTTP, caches the raw JSON and falls back to that cache on failure. Its onPostExecute builds both
 * adapters over post_list and restores the saved layout through switchColumn. Long-press removal
 * and onResume drop posts from the shown list once pref has changed and notify both adapters. The
 * adapters exist only after the fetch finishes.
 */
package com.norbelix.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltero.wordpress.fetcher.cmn.Post;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.taltero.wordpress.fetcher.util.PreferencesUtil;
import com.norbelix.android.R;
import com.norbelix.android.classes.Preferiti;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.materialnews.BaseActivity;
import com.norbelix.android.materialnews.DetailActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	public GridAdapter mAdapter;
	public GridAdapterFull mAdapter2;
	/**
	 * List that both adapters read. After a successful parse it is the same object as recentPosts,
	 * so removals through recentPosts change what the grid shows.
	 */
	public ArrayList<Post> post_list;
	private ArrayList<Post> recentPosts;
	public ProgressBar prgress;
	public RelativeLayout rlv,nocontent;
	public TextView tv_confirm;
	public Button ok_confirm,back_confirm;
	public MenuItem empty;
	public Preferiti pref;
	private GridView mGridView;
	FetcRecentPostById mAuthTask;
	
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * Names the layout the next toggle leaves: norm while the two-column grid shows, full while
	 * the one-column list shows; switchColumn keeps it in step.
	 */
	public String ACTIVE_ADAPTER = "norm";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_favorite;
	}

	@Override
	protected void initViews() {
		settings = getSharedPreferences("PREFS", MODE_PRIVATE);
    	editor = settings.edit();
    	
		getSupportActionBar().setTitle("I Miei Preferiti");
		new Tracker(this, this.getClass().getSimpleName());
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		pref = new Preferiti(this);
		rlv = (RelativeLayout) findViewById(R.id.preferiti_confirm);
		tv_confirm = (TextView) findViewById(R.id.testo);
		ok_confirm = (Button) findViewById(R.id.show_pref_ok);
		back_confirm = (Button) findViewById(R.id.show_pref_annulla);
		nocontent = (RelativeLayout) findViewById(R.id.nocontent);
		prgress = (ProgressBar) findViewById(R.id.progressBar);
		
		// With no saved ids there is nothing to fetch, so the empty-state view shows and no
		// adapter is ever built.
		if(pref.getCount() > 0)
		{
			prgress.setVisibility(View.VISIBLE);
			mAuthTask =  new FetcRecentPostById();
			mAuthTask.execute((Void) null);
		}
		else
		{
			prgress.setVisibility(View.GONE);
			nocontent.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
    public boolean onItemLongClick(final AdapterView<?> p_parent,View view, final int p_pos, long id) {
		rlv.setVisibility(View.VISIBLE);
		tv_confirm.setText(getResources().getString(R.string.add_preferiti_confirm));
		ok_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeItem(p_parent, p_pos);
				rlv.setVisibility(View.GONE);
			}
		});
		
		back_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rlv.setVisibility(View.GONE);
			}
		});
		return true;
    }
	
	/**
	 * Removes the post's id from pref, then deletes the same position from recentPosts, which is
	 * also post_list. It refreshes both adapters so the layout not in use is current when toggled
	 * back. Once pref is empty, the empty-state view appears.
	 */
	public void removeItem(AdapterView<?> parent, int position)
    {
		Post post = (Post) parent.getItemAtPosition(position);
		pref.remove(post.getId());

		recentPosts.remove(position);
		mAdapter.notifyDataSetChanged();
		mAdapter2.notifyDataSetChanged();
		if(pref.getCount()==0)
		{
			nocontent.setVisibility(View.VISIBLE);
		}
    }
	
	@Override
	public void onResume() {
	    super.onResume();  // Always call the superclass method first
	    // Runs only after a fetch has built the adapters; a size that differs from pref's count
	    // triggers the scan.
	    if(recentPosts != null && mAdapter != null)
	    {
	    	// Drop posts that were removed from the favorites elsewhere
	    	if(recentPosts.size() != pref.getCount()){
				for(int i = 0; i<recentPosts.size();i++){
					if(!pref.isPresentP(recentPosts.get(i).getId())){
						recentPosts.remove(i);
						// Steps back because the next post has shifted into index i. With posts A,
						// B and C where B is gone: i=1 removes B and drops to 0, then i becomes 1
						// again and checks C.
						i--;
						mAdapter.notifyDataSetChanged();
						mAdapter2.notifyDataSetChanged();
					}
				}
			}
	    	
	    }
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The tapped Post itself goes into the intent under the key detail:_id, not just its id.
		Post post = (Post) adapterView.getItemAtPosition(position);
		Intent intent = new Intent(FavoriteActivity.this, DetailActivity.class);
		intent.putExtra("detail:_id", post);
		startActivity(intent);
	}
	
	/**
	 * One-column adapter over post_list that shows the image, the new ribbon, the title and up to
	 * 200 characters of stripped content.
	 */
	private class GridAdapterFull extends BaseAdapter{
		
		@Override
		public int getCount() {
			return post_list.size();
		}

		@Override
		public Post getItem(int position) {
			return post_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Parses the id string as an int, so a non-numeric id throws NumberFormatException.
			return Integer.parseInt( getItem(position).getId() );
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			if(view == null) view = getLayoutInflater().inflate(R.layout.grid_item_full, viewGroup, false);
			
			// A bound row means posts exist, so the activity's no-connection and empty-state views
			// are hidden.
			if(getCount()>0)
			{
				RelativeLayout rl = ((RelativeLayout)findViewById(R.id.noconnection));
				rl.setVisibility(View.GONE);
				RelativeLayout rl2 = ((RelativeLayout)findViewById(R.id.nocontent));
				rl2.setVisibility(View.GONE);
					
				Post item = getItem(position);
				ImageView image = ((ImageView) view.findViewById(R.id.imageview_item));
				// Posts with attachments load the largest one; otherwise the splash drawable fills
				// the image.
				if(item.getAttachments().size()>0){
					Picasso.with(image.getContext()).load(item.giveMeBiggestAttachment()).into(image);
				} else {
					Picasso.with(image.getContext()).load(R.drawable.splash).into(image);
				}
				ImageView new_label = ((ImageView) view.findViewById(R.id.ribbon));
				RelativeLayout pref_cont = ((RelativeLayout) view.findViewById(R.id.pref_cont));
				// The pref_cont section of each row is always hidden on this screen.
				pref_cont.setVisibility(View.GONE);
				
				if(item.getIsNew().equals("yes")) new_label.setVisibility(View.VISIBLE);
				else new_label.setVisibility(View.GONE);
				
				TextView name = ((TextView) view.findViewById(R.id.textview_name));
				name.setText(item.getTitle());
				
				TextView content = ((TextView) view.findViewById(R.id.textview_content));
				try {
					// Encodes to UTF-8, decodes back, and keeps at most 200 characters, so a
					// 350-character text shows characters 0 to 199. The catch path makes the same
					// cut on the raw text.
					byte[] bytes = item.getContentStrip().getBytes("UTF-8");
					String n = new String(bytes, "UTF-8");
				    if(n.length()>200) content.setText(n.substring(0, 200));
				    else content.setText(n);
				} catch (UnsupportedEncodingException e) {
					if(item.getContentStrip().length()>200) content.setText(item.getContentStrip().substring(0, 200));
					else content.setText(item.getContentStrip());
				}
			}
			
			return view;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.preferiti_menu, menu);
		// The clear-all item is kept in empty so the confirm handler can hide it after clearing,
		// and it is hidden from the start when there are no favorites.
		empty = menu.findItem(R.id.empty_favorite);
		if(pref.getCount()==0)
		{
			empty.setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * how is the layout being left. norm installs the one-column adapter and records full;
	 * anything else installs the two-column adapter and records norm. The argument itself is
	 * saved, and onPostExecute passes it straight back, so a restore reproduces the layout it
	 * produced. On first run the default norm gives the one-column view. The first visible
	 * position is read before the adapter swap and scrolled back to afterwards.
	 */
	public void switchColumn(String how) {
	    int index = mGridView.getFirstVisiblePosition();
	    
    	editor.putString("ACTIVE_ADAPTER", how);
    	editor.commit();
	    if(how.equals("norm")){
		    mGridView.setAdapter(mAdapter2);
		    mGridView.setNumColumns(1);
		    ACTIVE_ADAPTER = "full";
	    }
	    else{
		    mGridView.setAdapter(mAdapter);
		    mGridView.setNumColumns(2);
		    ACTIVE_ADAPTER = "norm";
	    }
	    
	    mGridView.smoothScrollToPosition(index);
	    mGridView.computeScroll();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) 
		{
			finish();
			return true;
		}
		else if (item.getItemId() == R.id.tutto_schermo) {
			// Passing the current mode makes each tap flip the layout.
			this.switchColumn( this.ACTIVE_ADAPTER );
			return true;
		}
		else if (item.getItemId() == R.id.empty_favorite) {
			tv_confirm.setText(getResources().getString(R.string.empty_all_favorite));
			rlv.setVisibility(View.VISIBLE);
			ok_confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes every id from pref, then hides the grid, shows the empty-state view,
					// closes the overlay and hides this menu item.
					pref.removeAll();
			    	recentPosts = new ArrayList<Post>();
			    	mAdapter.notifyDataSetChanged();
			    	mAdapter2.notifyDataSetChanged();
			    	mGridView.setVisibility(View.GONE);
			    	nocontent.setVisibility(View.VISIBLE);
			    	rlv.setVisibility(View.GONE);
			    	empty.setVisible(false);
				}
			});
			
			back_confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rlv.setVisibility(View.GONE);
				}
			});
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	 
	/**
	 * Tries the network first and the cache second. pref.toString() is the ids query value and
	 * also part of the cache key, so each distinct set of favorites has its own cached response.
	 */
	public class FetcRecentPostById extends AsyncTask<Void, Void, ArrayList<Post>> {
		private String WORDPRESS_FETCH_POSTS_BY_CAT_URL = "http://www.app-site.example/api/post/v2/favorite_posts.php?ids=";
		/**
		 * The cache is read and written under the requested ids.
		 */
		String mKeyToSave = "favorite|" + pref.toString();
		
		@Override
		protected ArrayList<Post> doInBackground(Void... params) {
			ArrayList<Post> recentPosts = null;
			String savedStringResponce = null;
			try {
				savedStringResponce = PreferencesUtil.getWithKey(mKeyToSave,FavoriteActivity.this.getApplicationContext());
				
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(new HttpGet(WORDPRESS_FETCH_POSTS_BY_CAT_URL+pref.toString()));
				StatusLine statusLine = response.getStatusLine();

				// Only a 200 response is cached and parsed; any other status closes the body and
				// throws, which sends control to the cache fallback.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					String responseString = out.toString();
					PreferencesUtil.saveJsonStringWithKey(getApplicationContext(), responseString, mKeyToSave);
					recentPosts = parseAndReturnObjects(responseString);
				} else {
					response.getEntity().getContent().close();
					throw new Exception();
				}

			} catch (Exception e) {
				// Fall back to the cached response
				savedStringResponce = PreferencesUtil.getWithKey(mKeyToSave, FavoriteActivity.this.getApplicationContext());
				// If the cached string is missing or will not parse, the local list stays null and
				// doInBackground returns null.
				try {
					recentPosts = parseAndReturnObjects(savedStringResponce);
				} catch (Exception e1) {
					Utils.Logi("Error", "error");
				}
			}
			return recentPosts;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Post> result) {
			super.onPostExecute(result);
			// A null result means neither the network nor the cache gave posts. The adapters get
			// an empty list, and since no row is ever bound, the no-connection view stays visible.
			post_list = result != null ? result : new ArrayList<Post>();
			if(result == null) findViewById(R.id.noconnection).setVisibility(View.VISIBLE);
			mAdapter = new GridAdapter();
	    	mAdapter2 = new GridAdapterFull();
	    	// Restores the last layout; switchColumn explains why the saved value goes straight
	    	// back in.
	    	String ad_active = settings.getString("ACTIVE_ADAPTER", "norm");
	    	switchColumn(ad_active);
	    	prgress.setVisibility(View.GONE);
		}
		
		/**
		 * Expects a JSON object with a posts array and builds one Post per element, in order. It
		 * assigns the activity's recentPosts field, so the list returned is the one later removals
		 * edit. getJSONArray throws if there is no posts key.
		 */
		private ArrayList<Post> parseAndReturnObjects(String responseString) throws Exception {
			recentPosts = new ArrayList<Post>();

			JSONObject responseObject = JsonUtil.parseJson(responseString);
			JSONArray items = responseObject.getJSONArray("posts");

			for (int i = 0; i < items.length(); i++) {
				recentPosts.add(new Post(items.getJSONObject(i)));
			}
			return recentPosts;
		}
	}
	
	/**
	 * Two-column adapter over post_list, like the full one but showing only the image, the ribbon
	 * and the title.
	 */
	private class GridAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return post_list.size();
		}

		@Override
		public Post getItem(int position) {
			return post_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return  Integer.parseInt( getItem(position).getId() );
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			if(view == null) view = getLayoutInflater().inflate(R.layout.grid_item, viewGroup, false);
			
			if(getCount()>0)
			{
				RelativeLayout rl = ((RelativeLayout)findViewById(R.id.noconnection));
				rl.setVisibility(View.GONE);
				RelativeLayout rl2 = ((RelativeLayout)findViewById(R.id.nocontent));
				rl2.setVisibility(View.GONE);
					
				Post item = getItem(position);
				ImageView image = ((ImageView) view.findViewById(R.id.imageview_item));
				if(item.getAttachments().size()>0){
					Picasso.with(image.getContext()).load(item.giveMeBiggestAttachment()).into(image);
				} else {
					Picasso.with(image.getContext()).load(R.drawable.splash).into(image);
				}
				RelativeLayout pref_cont = ((RelativeLayout) view.findViewById(R.id.pref_cont));
				pref_cont.setVisibility(View.GONE);
				
				ImageView new_label = ((ImageView) view.findViewById(R.id.ribbon));
				if(item.getIsNew().equals("yes")) new_label.setVisibility(View.VISIBLE);
				else new_label.setVisibility(View.GONE);
				
				TextView name = ((TextView) view.findViewById(R.id.textview_name));
				name.setText(item.getTitle());
			}
			return view;
		}
	}
}
