/*
 * Shows fishing statistics from the server as pie charts and line charts, one chart at a time,
 * inside the activity's main container. initViews sets up the view references and the Volley
 * queue, then opens a first chart. The options menu switches chart type, and each choice calls one
 * method. That method builds a URL signed with a hash, sends a GET request, and when the
 * response's error field is 0 it inflates a chart layout that replaces whatever was shown. The
 * last response's data array is kept in data_jsn, and the selection listeners look up names and
 * dates in it by slice or point position. The per-place species chart needs getLuoghiData to run
 * first, because it draws into the area that method inflates.
 */
package com.norbelix.android.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.taltero.wordpress.fetcher.util.JsonUtil;
import com.norbelix.android.R;
import com.norbelix.android.adapter.SpinnerAdapter;
import com.norbelix.android.classes.ChartUtils;
import com.norbelix.android.classes.ContentArrays;
import com.norbelix.android.classes.GMailSender;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.fishermanlog.api.ApiLinkManager;
import com.norbelix.android.fishermanlog.api.RequestManager;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.fishermanlog.api.controller.LuoghiController;
import com.norbelix.android.materialnews.BaseActivity;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;
import lecho.lib.hellocharts.view.PreviewLineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every chart method clears and refills container or luoghi_graph_container with its own inflated
 * layout, so only the most recent chart stays on screen. Shared fields such as label, chart and
 * data_jsn always describe that latest chart.
 */
public class StatisticheFragment extends BaseActivity {
	
	/**
	 * Tag attached to every Volley request this screen sends, so all of them can be matched
	 * together with the queue's cancelAll(TAG).
	 */
	public String TAG = "StatisticheFragment";
	
	public EditText nome, email, corpo, problema;
	public GMailSender m;

	public String ToastMessage;


    public LayoutInflater inflater;
    public ViewGroup container;
	public ProgressDialog loader;

	/**
	 * Holds the data array of whichever chart response was handled last. It is overwritten on
	 * every successful response, and the selection listeners index into it by slice or point
	 * position.
	 */
	public JSONArray data_jsn;
	
	public static final String[] months = 	    { "Gen", "Feb", "Mar", "Apr",
													"Mag", "Giu", "Lug", "Ago",
													"Set", "Ott", "Nov", "Dic" };
	public static final String[] days =        {"Lun", "Mar", "Mer", "Gio", "Ven", "Sab", "Dom"};

	/**
	 * Each field holds the latest request of its kind. getallRequest is reused by the place,
	 * per-place species, season and rig charts, and getGHSRequest by both line charts, so a new
	 * call replaces the reference to the previous request.
	 */
	public StringRequest luoghiRequest, getallRequest, getSpecieData, getGHSRequest;

	public Context ctx;
	
	/**
	 * Pie data of the pie chart currently shown. Each pie method rebuilds it from scratch, so it
	 * never keeps slices from an earlier chart.
	 */
	private PieChartData data;

	/**
	 * Text view in the current chart layout where selection listeners write their message. It is
	 * reassigned every time a pie or line layout is inflated, so it always points into the visible
	 * chart.
	 */
	public TextView label;

	/**
	 * Created once in initViews and used by every chart method, so none of them can run before
	 * initViews.
	 */
	public RequestQueue queue;


	
	/**
	 * Display options applied to every pie chart. With labels off and the centre circle and both
	 * centre texts on, slices show no text and the centre shows two captions.
	 */
	private boolean hasLabels = false;
	private boolean hasLabelsOutside = false;
	private boolean hasCenterCircle = true;
	private boolean hasCenterText1 = true;
	private boolean hasCenterText2 = true;
	private boolean isExploaded = false;
	private boolean hasArcSeparated = false;
	private boolean hasLabelForSelected = false;
	public RelativeLayout rl;

	/**
	 * Loading overlay. Most chart methods show it before sending a request, and every response and
	 * error handler hides it again.
	 */
	public RelativeLayout load_page;
	/**
	 * Area inside the places layout that receives the per-place species chart. It is null until
	 * getLuoghiData has inflated that layout.
	 */
	public LinearLayout luoghi_graph_container;

	public int current_year = 2015;

	/**
	 * Places from the last getLuoghiData response, in the same order as the spinner labels, so
	 * spinner position i maps to luoghi.get(i).
	 */
	public ArrayList<Luogo> luoghi;

	/**
	 * Middle part of the text ValueTouchListener writes between the count and the place name. It
	 * stays empty until generateLuoghiData() sets it.
	 */
	public String message_label = "";

	public SearchableSpinner nome_luogo;

	public List<String[]> specie;
	public List<String[]> montature;

	/**
	 * Name of the place last picked in the spinner. It is read only by
	 * ValueTouchListenerSpecieLuogo when it builds its message.
	 */
	public String luogo_nome = "";

	private LineChartData lineData;
	private ColumnChartData columnData;

	/**
	 * Main line chart of the current line layout. resetViewport, previewX and ViewportListener all
	 * act on this reference and the preview chart below it.
	 */
	private LineChartView chart_line;
	private PreviewLineChartView chart_preview;

	private ColumnChartView chartTop, chartBottom;

	private	PieChartView chart;
	/**
	 * Line data shared by chart_line and chart_preview, so both views draw the same series.
	 */
	private LineChartData data2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// API level 10 and lower inflate a separate menu resource, while newer levels inflate the
		// standard one. Both go through the same onOptionsItemSelected.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
			getMenuInflater().inflate(R.menu.statistiche_old, menu);
		} else {
			getMenuInflater().inflate(R.menu.statistiche, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the items handled here. Any other item passes to the base class, and its
		// result is returned instead.
		boolean retval = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				// The Up arrow behaves like the back button. Home-as-up is enabled at the end of
				// initViews.
				onBackPressed();
				break;

			case R.id.action_show_graph:
				// The dialog's positions 0 to 6 follow the order of this array, and the switch in
				// onClick below depends on that same order. Reordering the entries means changing
				// the matching cases.
				CharSequence[] items = {getResources().getString(R.string.fisherman_statistiche_montature),
										getResources().getString(R.string.fisherman_statistiche_catturexspecie),
										getResources().getString(R.string.fisherman_statistiche_cattureluogo),
										getResources().getString(R.string.fisherman_statistiche_specieluogo),
										getResources().getString(R.string.fisherman_statistiche_catturestagione),
										getResources().getString(R.string.fisherman_statistiche_catturegiornate),
										getResources().getString(R.string.fisherman_statistiche_pesogiornate)};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.fisherman_statistiche_tipografico));

				// -1 means no entry is preselected. Picking an entry starts the matching request
				// and closes the dialog at once, and the chart appears only when the response
				// arrives.
				builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item){
							case 0:
								generateMontatureData();
								break;

							case 1:
								generateSpecieData();
								break;

							case 2:
								generateLuoghiData();
								break;

							case 3:
								// Position 3 only loads the list of places. The species-per-place
								// pie chart is then requested from getLuoghiData for the first
								// place, and again after each spinner change.
								getLuoghiData();
								break;

							case 4:
								generateCattureStagioneData();
								break;

							case 5:
								getCattureGiornateData();
								break;

							case 6:
								getPesoGiornateData();
								break;

							default:
								break;
						}
						dialog.dismiss();
					}
				});

				AlertDialog levelDialog = builder.create();
				levelDialog.show();
				break;

			default:
				retval = super.onOptionsItemSelected(item);
				break;
		}
		
		return retval;
	}

	@Override
	protected int getLayoutId() {
		// Layout the base activity inflates. It must contain main_cnt and loader_page, which
		// initViews looks up before any request is made.
		return R.layout.profilo_statistiche;
	}

	@Override
	public void initViews() {
		// inflater, container, load_page and queue must all be set before the first chart method
		// runs, because every request and response handler uses them.
		inflater = getLayoutInflater();
		container = (ViewGroup)findViewById(R.id.main_cnt);

		getSupportActionBar().setTitle("Statistiche");

		load_page = (RelativeLayout) findViewById(R.id.loader_page);

		queue = Volley.newRequestQueue(getApplicationContext());
		// A fresh queue per activity. Clearing its cache, here and before most requests, stops a
		// stored copy of an older response from answering a statistics request.
		queue.getCache().clear();

		Bundle b = getIntent().getExtras();

		if (b != null){
			// The extras choose the first chart. A graph_name of line_catture_giornata opens the
			// daily catch line chart. Any other value, or no extras at all, opens the rig pie
			// chart.
			if (((String)b.get("graph_name")).equals("line_catture_giornata")){
				getCattureGiornateData();

			} else {
				generateMontatureData();
			}

		} else {
			generateMontatureData();
		}

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A Tracker is built for this activity with a screen name, and the instance is not kept.
		new Tracker(this, "StatisticheActivity");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue made in initViews ends with the screen: pending answers are dropped and its
		// dispatcher threads stop.
		queue.cancelAll(TAG);
		queue.stop();
	}



	/**
	 * Fetches the list of places (luoghi_get_mine with -1) and shows them in a searchable spinner
	 * above an empty graph area, then requests the species chart for the first place. When offline
	 * it only shows the connection error, and neither the loader nor the view changes.
	 */
	public void getLuoghiData(){
		if (Utils.isOnline(getApplicationContext())){
			load_page.setVisibility(View.VISIBLE);

			String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("luoghi_get_mine", "-1");
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

			// The hash is computed over the URL built so far and sent as scrt, so it covers every
			// parameter added before this line and none added after it.
			url += "&scrt=" + hash;

			luoghiRequest = new StringRequest(Request.Method.GET, url,
		            new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                	try{
								// Only an error value of 0 counts as success. Any other value
								// leaves the current view as it is, and only the loader is hidden
								// further down.
								if (JsonUtil.parseJson(response).getInt("error") == 0) {
									luoghi = LuoghiController.pharseJSON(response);

									// Inflated without attaching (false), so it can be added after
									// container has been cleared below.
									View v = inflater.inflate(R.layout.profilo_statistiche_luoghi, container, false);

									nome_luogo = ((SearchableSpinner) v.findViewById(R.id.nome_luogo));
									luoghi_graph_container = (LinearLayout) v.findViewById(R.id.luoghi_graph_container);

									// With no places the spinner is hidden, and the layout is
									// still shown with an empty graph area, because
									// generateLuoghiData is never called.
									if (luoghi.size() > 0) {
										List<String> luoghi_string = LuoghiController.getLabels(luoghi);

										SpinnerAdapter luoghiAdapter = new SpinnerAdapter(getApplicationContext(), R.layout.simple_spinner_item_forms, luoghi_string);
										luoghiAdapter.setDropDownViewResource(R.layout.simple_spinner_item_forms);

										nome_luogo.setAdapter(luoghiAdapter);
										nome_luogo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
												// Each selection requests the chart for the place at
												// that position, then records its name for the
												// selection message. The name is set after the
												// request has been queued, but it is read only when
												// a slice is tapped.
												generateLuoghiData(luoghi.get(i).getId_luoghi());
												luogo_nome = luoghi.get(i).getNome();
											}

											@Override
											public void onNothingSelected(AdapterView<?> adapterView) {

											}
										});

										// Draws the chart for the first place straight away. Index
										// 0 exists because size() > 0 was checked above.
										generateLuoghiData(luoghi.get(0).getId_luoghi());

									} else {
										nome_luogo.setVisibility(View.GONE);
									}


                                    // Volley delivers responses on the main thread, so this layout
                                    // and its luoghi_graph_container are already in place before
                                    // the species response for the first place can be handled.
                                    container.removeAllViews();
									container.addView(v);
								}
							}
							catch (JSONException j){
								// A malformed response only logs a message and shows a toast.
								// Execution then continues to the line below, which hides the
								// loader.
								Utils.Logi("MYTAG", "Errore JSON");
								Utils.showTextError(getApplicationContext(), "Errore di sistema. Ritentare");
							}

							load_page.setVisibility(View.GONE);

		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
							Utils.Logi("MYTAG", "Non ha funzionato");
							load_page.setVisibility(View.GONE);
		                }
		        });
			
			// The request returned by RequestManager's setTimeout is the one stored and added to
			// the queue.
			luoghiRequest.setTag(TAG);
			luoghiRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(luoghiRequest);
			queue.add(luoghiRequest);
		} else {
			Utils.showConnectionError(getApplicationContext());
		}
	}

	/**
	 * Generate chart for every single species on a specific place ( id )
	 * @param id_luogo
     */
	private void generateLuoghiData(int id_luogo){
		// Writes into luoghi_graph_container, so it may run only after getLuoghiData has inflated
		// the places layout. Otherwise that field is still null when the response arrives. The
		// place id is sent as the id_l parameter.
		if (Utils.isOnline(getApplicationContext())){
			load_page.setVisibility(View.VISIBLE);
			// The cache is cleared before each request, so switching back to a place that was
			// already shown still asks the server again.
			queue.getCache().clear();
			
			String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("stat_specie_luogo", "0");
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

			// id_l is appended after the hash was computed, so the hash covers only the base URL.
			// scrt always comes last.
			url += "&id_l=" + id_luogo;
			url += "&scrt=" + hash;
			
			Utils.Logi("AAS", url);

			getallRequest = new StringRequest(Request.Method.GET, url,
		            new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                	try{
		                		JSONObject jobj = JsonUtil.parseJson(response);
		                		int stato = jobj.getInt("error");

                                if (stato == 0) {
                                    data_jsn = jobj.getJSONArray("data");
                                    // One slice and one legend row per entry. This count sizes
                                    // both the colors array and the array of legend views.
                                    int numValues = data_jsn.length();

									if (numValues > 0) {
                                        View v = inflater.inflate(R.layout.profilo_statistiche_pie, container, false);


										TextView descr = ((TextView) v.findViewById(R.id.description));
										descr.setText("Grafico delle specie per luogo");


										ViewGroup sto = (ViewGroup) v.findViewById(R.id.sto);


										label = (TextView) v.findViewById(R.id.label);
										// Selection is turned off and the label hidden, so this
										// chart shows its counts only through the legend.
										label.setVisibility(View.GONE);

										chart = (PieChartView)v.findViewById(R.id.chart);
										chart.setValueSelectionEnabled(false);

										List<SliceValue> values = new ArrayList<SliceValue>();
										int[] colors = new int[numValues];

										View viewsArray[] = new View[numValues];


										// Builds slice i and legend row i together, so row i,
										// slice i and data_jsn entry i always share colors[i] and
										// refer to the same species.
										for (int i = 0; i < numValues; i++) {
											boolean color_found = false;

											int c = 0;

											// Passes the colors chosen so far to pickColorv2, with
											// unfilled slots still 0, and asks again until it
											// returns a nonzero color. The break ends the loop,
											// not color_found.
											while (!color_found) {
												c = ChartUtils.pickColorv2(colors);

												if (c != 0) {
													colors[i] = c;
													break;
												}
											}


											// Slice size comes from count_graph read as an int.
											// Species with a count of 0 still get a legend row.
											SliceValue sliceValue = new SliceValue(data_jsn.getJSONObject(i).getInt("count_graph"), colors[i]);
											values.add(sliceValue);


											View legenda = inflater.inflate(R.layout.legenda, sto, false);

											TextView testo = (TextView) legenda.findViewById(R.id.testo);
											View colore = legenda.findViewById(R.id.color);

											colore.setBackgroundColor(colors[i]);
											// The legend shows only the species name. Counts for
											// this chart appear only in the proportions of the
											// slices.
											testo.setText("" + data_jsn.getJSONObject(i).getString("nome"));

											viewsArray[i] = legenda;
											sto.addView(viewsArray[i]);
										}


										// Pie options come from the shared flags at the top of the
										// class, so changing a flag affects every pie chart on
										// this screen.
										data = new PieChartData(values);
										data.setHasLabels(hasLabels);
										data.setHasLabelsOnlyForSelected(hasLabelForSelected);
										data.setHasLabelsOutside(hasLabelsOutside);
										data.setHasCenterCircle(hasCenterCircle);

										if (hasCenterText1) {
											data.setCenterText1(getResources().getString(R.string.pie_specie));

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											// The typeface is loaded from assets again each time a
											// pie chart is built, once for each of the two centre
											// texts.
											data.setCenterText1Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
										}
										if (hasCenterText2) {
											data.setCenterText2(getResources().getString(R.string.pie_specie_sub));

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											data.setCenterText2Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
										}


										chart.setPieChartData(data);


										Display display = getWindowManager().getDefaultDisplay();
										Point size = new Point();
										display.getSize(size);
										// Only the display height is used. The chart is given half
										// of it, so on a display 1920 pixels tall the pie is 960
										// pixels high.
										int height = size.y;

										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (height / 2));
										// Places the chart under the description text of the
										// inflated layout, overriding the layout parameters it was
										// inflated with.
										params.addRule(RelativeLayout.BELOW, R.id.description);

										chart.setLayoutParams(params);

                                        // Only the graph area is replaced, so the place spinner
                                        // above it stays and keeps its selection.
                                        luoghi_graph_container.removeAllViews();
										luoghi_graph_container.addView(v);

									} else {
										// An empty data array shows the no-statistics layout
										// inside the graph area instead of a chart.
										View v = inflater.inflate(R.layout.content_error_stats, container, false);

                                        luoghi_graph_container.removeAllViews();
                                        luoghi_graph_container.addView(v);

									}
                                } else {
                                    // A non-zero error field shows a toast and leaves whatever
                                    // chart was in the graph area before.
                                    Utils.showTextError(getApplicationContext(), "Errore di sistema. Ritentare");
                                }

                                
		                	} catch (JSONException j){
								// A JSON error also shows the toast, and the loader is still
								// hidden on the line below.
								Utils.showTextError(getApplicationContext(), "Errore di sistema. Ritentare");
							}
		                	
		                	load_page.setVisibility(View.GONE);
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
							Utils.Logi("MYTAG", "Non ha funzionato");
							load_page.setVisibility(View.GONE);
		                }
		        });
			
			getallRequest.setTag(TAG);
			getallRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getallRequest);
			queue.add(getallRequest);
		} else {
			Utils.showConnectionError(getApplicationContext());
		}
	}

	/**
	 * Pie chart of catches per season from stat_catture_stagione. Each entry's cnt gives the slice
	 * size and its nome names the legend row. It replaces the whole container, so any place
	 * spinner disappears.
	 */
	private void generateCattureStagioneData(){
		if (Utils.isOnline(getApplicationContext())){
			load_page.setVisibility(View.VISIBLE);
			queue.getCache().clear();

			String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("stat_catture_stagione", "0");
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

			url += "&scrt=" + hash;

			Utils.Logi("AAS", url);

			getallRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try{
								JSONObject jobj = JsonUtil.parseJson(response);
								int stato = jobj.getInt("error");

								if (stato == 0) {
									data_jsn = jobj.getJSONArray("data");
									int numValues = data_jsn.length();

									if (numValues > 0) {
										View v = inflater.inflate(R.layout.profilo_statistiche_pie, container, false);


										TextView descr = ((TextView) v.findViewById(R.id.description));
										descr.setText("Grafico delle catture per stagione");


										ViewGroup sto = (ViewGroup) v.findViewById(R.id.sto);


										// Unlike the per-place chart, the label is not hidden
										// here. Value selection is still disabled on the chart
										// below.
										label = (TextView) v.findViewById(R.id.label);

										chart = (PieChartView)v.findViewById(R.id.chart);
										chart.setValueSelectionEnabled(false);

										List<SliceValue> values = new ArrayList<SliceValue>();
										int[] colors = new int[numValues];

										View viewsArray[] = new View[numValues];


										for (int i = 0; i < numValues; i++) {
											boolean color_found = false;

											int c = 0;

											while (!color_found) {
												c = ChartUtils.pickColorv2(colors);

												if (c != 0) {
													colors[i] = c;
													break;
												}
											}


											// cnt is read as an int for the slice and as a string
											// for the legend. For example, cnt 7 with nome X gives
											// the legend text 7 pesci in X.
											SliceValue sliceValue = new SliceValue(data_jsn.getJSONObject(i).getInt("cnt"), colors[i]);
											values.add(sliceValue);


											View legenda = inflater.inflate(R.layout.legenda, sto, false);

											TextView testo = (TextView) legenda.findViewById(R.id.testo);
											View colore = legenda.findViewById(R.id.color);

											colore.setBackgroundColor(colors[i]);
											testo.setText(data_jsn.getJSONObject(i).getString("cnt") + " pesci in " + data_jsn.getJSONObject(i).getString("nome"));

											viewsArray[i] = legenda;
											sto.addView(viewsArray[i]);
										}



										data = new PieChartData(values);
										data.setHasLabels(hasLabels);
										data.setHasLabelsOnlyForSelected(hasLabelForSelected);
										data.setHasLabelsOutside(hasLabelsOutside);
										data.setHasCenterCircle(hasCenterCircle);

										if (hasCenterText1) {
											data.setCenterText1(getResources().getString(R.string.pie_catture));

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											data.setCenterText1Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
										}
										if (hasCenterText2) {
											data.setCenterText2(getResources().getString(R.string.pie_sub_xstagione));

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											data.setCenterText2Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
										}


										chart.setPieChartData(data);


										Display display = getWindowManager().getDefaultDisplay();
										Point size = new Point();
										display.getSize(size);
										int width = size.x;
										int height = size.y;

										// Chart height is half the display height. The width value
										// read above is not used, because the chart always matches
										// its parent's width.
										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (height / 2));
										params.addRule(RelativeLayout.BELOW, R.id.description);

										chart.setLayoutParams(params);


										// Clearing the whole container also removes a places
										// layout left by getLuoghiData, so luoghi_graph_container
										// then refers to a view that is no longer shown.
										container.removeAllViews();
										container.addView(v);

									} else {
										View v = inflater.inflate(R.layout.content_error_stats, container, false);

										container.removeAllViews();
										container.addView(v);
									}
								} else {
									// An error value other than 0 shows a toast and keeps the
									// previous chart.
									Utils.showTextError(getApplicationContext(), "Errore di sistema. Ritentare");
								}


							} catch (JSONException j){
								Utils.showTextError(getApplicationContext(), "Errore di sistema. Ritentare");
							}

							load_page.setVisibility(View.GONE);
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Utils.Logi("MYTAG", "Non ha funzionato");
					load_page.setVisibility(View.GONE);
				}
			});

			getallRequest.setTag(TAG);
			getallRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getallRequest);
			queue.add(getallRequest);
		} else {
			Utils.showConnectionError(getApplicationContext());
		}
	}
	
	/**
	 * Pie chart of catches per rig from stat_catture_montatura, and also the default first chart.
	 * Unlike the other pie methods, a non-zero error shows the no-statistics layout rather than a
	 * toast, and a JSON error is silent.
	 */
	private void generateMontatureData(){
		if (Utils.isOnline(getApplicationContext())){
			load_page.setVisibility(View.VISIBLE);
			queue.getCache().clear();
			
			String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("stat_catture_montatura", "0");
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

			url += "&scrt=" + hash;
			
			getallRequest = new StringRequest(Request.Method.GET, url,
		            new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                	try{
		                		JSONObject jobj = JsonUtil.parseJson(response);
		                		int stato = jobj.getInt("error");
		                		
		                		if (stato == 0){
		                			data_jsn = jobj.getJSONArray("data");
									if (data_jsn.length() > 0) {

										// Read inside the length check, so it is always at least 1
										// when the arrays below are sized.
										int numValues = data_jsn.length();


										View v = inflater.inflate(R.layout.profilo_statistiche_pie, container, false);


										TextView descr = ((TextView) v.findViewById(R.id.description));
										ViewGroup sto = (ViewGroup) v.findViewById(R.id.sto);
										descr.setText("Grafico delle catture per montatura");


										label = (TextView) v.findViewById(R.id.label);


										// Unlike the other pie methods, setValueSelectionEnabled
										// is not called here. Instead, clicks are disabled and the
										// viewports are reset after the data is set.
										chart = (PieChartView) v.findViewById(R.id.chart);


										List<SliceValue> values = new ArrayList<SliceValue>();

										int[] colors = new int[numValues];
										View viewsArray[] = new View[numValues];


										for (int i = 0; i < numValues; i++) {
											boolean color_found = false;

											int c = 0;

											while (!color_found) {
												c = ChartUtils.pickColorv2(colors);

												if (c != 0) {
													colors[i] = c;
													break;
												}
											}


											SliceValue sliceValue = new SliceValue(data_jsn.getJSONObject(i).getInt("count_graph"), colors[i]);
											values.add(sliceValue);


											View legenda = inflater.inflate(R.layout.legenda, sto, false);

											TextView testo = (TextView) legenda.findViewById(R.id.testo);
											View colore = legenda.findViewById(R.id.color);

											colore.setBackgroundColor(colors[i]);
											// The count is read as a string for the text and as an
											// int for the slice. For example, count_graph 5 with
											// nome X gives the legend text 5 pesci con X.
											testo.setText(data_jsn.getJSONObject(i).getString("count_graph") + " pesci con " + data_jsn.getJSONObject(i).getString("nome"));

											viewsArray[i] = legenda;
											sto.addView(viewsArray[i]);
										}


										data = new PieChartData(values);
										data.setHasLabels(hasLabels);
										data.setHasLabelsOnlyForSelected(hasLabelForSelected);
										data.setHasLabelsOutside(hasLabelsOutside);
										data.setHasCenterCircle(hasCenterCircle);

										if (hasCenterText1) {
											data.setCenterText1(getResources().getString(R.string.pie_montature));

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											data.setCenterText1Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
										}
										if (hasCenterText2) {
											data.setCenterText2("per montatura");

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											data.setCenterText2Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
										}


										chart.setPieChartData(data);
										chart.setClickable(false);

										// Applied after setPieChartData, so the reset uses the new
										// data.
										chart.resetViewports();

										Display display = getWindowManager().getDefaultDisplay();
										Point size = new Point();
										display.getSize(size);
										int height = size.y;

										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (height / 2));
										params.addRule(RelativeLayout.BELOW, R.id.description);

										chart.setLayoutParams(params);


		                				container.removeAllViews();
		        						container.addView(v);
									} else {
										View v = inflater.inflate(R.layout.content_error_stats, container, false);

										container.removeAllViews();
										container.addView(v);
									}
		                		} else {
									// A non-zero error field gets the same no-statistics layout as
									// an empty data array.
									View v = inflater.inflate(R.layout.content_error_stats, container, false);

									container.removeAllViews();
									container.addView(v);
		                		}
		                		
		                		
		                		// The loader is hidden both at the end of the try and in the
		                		// catch, so every outcome of this handler hides it.
		                		load_page.setVisibility(View.GONE);
		                	} catch (JSONException j){
		                		load_page.setVisibility(View.GONE);
		                	}
		                	
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
							Utils.Logi("MYTAG", "Non ha funzionato");
							load_page.setVisibility(View.GONE);
		                }
		        });
			
			getallRequest.setTag(TAG);
			getallRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getallRequest);
			queue.add(getallRequest);
		} else {
			Utils.showConnectionError(getApplicationContext());
		}
	}

	/**
	 * Pie chart of catches per place from stat_catture_luogo, started by dialog position 2. Unlike
	 * the overload that takes an id, it draws into container, replacing the whole view, and it
	 * needs no places layout.
	 */
	private void generateLuoghiData(){
		if (Utils.isOnline(getApplicationContext())){
			load_page.setVisibility(View.VISIBLE);
			queue.getCache().clear();
			
			String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("stat_catture_luogo", "0");
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

			url += "&scrt=" + hash;
			
			getallRequest = new StringRequest(Request.Method.GET, url,
		            new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                	try{
		                		JSONObject jobj = JsonUtil.parseJson(response);
		                		int stato = jobj.getInt("error");
		                		
		                		if (stato == 0){
		                			data_jsn = jobj.getJSONArray("data");
									if (data_jsn.length() > 0) {

										int numValues = data_jsn.length();

										View v = inflater.inflate(R.layout.profilo_statistiche_pie, container, false);

										TextView descr = ((TextView) v.findViewById(R.id.description));
										descr.setText("Grafico delle catture per luogo");


										ViewGroup sto = (ViewGroup) v.findViewById(R.id.sto);


										label = (TextView) v.findViewById(R.id.label);
										// Sets the text ValueTouchListener puts between the count
										// and the place name. It is the only place that changes
										// message_label.
										message_label = " pesci catturati a ";
										chart = (PieChartView) v.findViewById(R.id.chart);
										chart.setValueSelectionEnabled(false);

										List<SliceValue> values = new ArrayList<SliceValue>();

										int[] colors = new int[numValues];
										View viewsArray[] = new View[numValues];



										for (int i = 0; i < numValues; i++) {
											boolean color_found = false;

											int c = 0;

											while (!color_found) {
												c = ChartUtils.pickColorv2(colors);

												if (c != 0) {
													colors[i] = c;
													break;
												}
											}


											SliceValue sliceValue = new SliceValue(data_jsn.getJSONObject(i).getInt("count_graph"), colors[i]);
											values.add(sliceValue);


											View legenda = inflater.inflate(R.layout.legenda, sto, false);

											TextView testo = (TextView) legenda.findViewById(R.id.testo);
											View colore = legenda.findViewById(R.id.color);

											colore.setBackgroundColor(colors[i]);
											// For example, count_graph 4 with nome X gives the
											// legend text 4 pesci a X.
											testo.setText(data_jsn.getJSONObject(i).getString("count_graph") + " pesci a " + data_jsn.getJSONObject(i).getString("nome"));

											viewsArray[i] = legenda;
											sto.addView(viewsArray[i]);
										}


										data = new PieChartData(values);
										data.setHasLabels(hasLabels);
										data.setHasLabelsOnlyForSelected(hasLabelForSelected);
										data.setHasLabelsOutside(hasLabelsOutside);
										data.setHasCenterCircle(hasCenterCircle);

										if (hasCenterText1) {
											data.setCenterText1(getResources().getString(R.string.pie_montature));

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											data.setCenterText1Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
										}
										if (hasCenterText2) {
											data.setCenterText2("per luogo");

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											data.setCenterText2Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
										}


										chart.setPieChartData(data);


										Display display = getWindowManager().getDefaultDisplay();
										Point size = new Point();
										display.getSize(size);
										// Width is read but not used. Only half of the height
										// sizes the chart.
										int width = size.x;
										int height = size.y;

										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (height / 2));
										params.addRule(RelativeLayout.BELOW, R.id.description);

										chart.setLayoutParams(params);


										container.removeAllViews();
										container.addView(v);
									} else {
										View v = inflater.inflate(R.layout.content_error_stats, container, false);

										container.removeAllViews();
										container.addView(v);
									}
		                		} else {
									// A non-zero error field shows the no-statistics layout across
									// the whole container.
									View v = inflater.inflate(R.layout.content_error_stats, container, false);

									container.removeAllViews();
									container.addView(v);
		                		}
		                		
		                		
		                		
		                	} catch (JSONException j){
		                		
		                	}
		                	
		                	// Any JSON error is ignored without a message, and this line still
		                	// hides the loader, so the previous view stays on screen.
		                	load_page.setVisibility(View.GONE);
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
							Utils.Logi("MYTAG", "Non ha funzionato");
							load_page.setVisibility(View.GONE);
		                }
		        });
			
			getallRequest.setTag(TAG);
			getallRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getallRequest);
			queue.add(getallRequest);
		} else {
			Utils.showConnectionError(getApplicationContext());
		}
	}

	/**
	 * Pie chart of catches per species from stat_catture_specie. It is sent through its own
	 * getSpecieData field rather than getallRequest, and errors behave as in
	 * generateMontatureData.
	 */
	private void generateSpecieData(){
		if (Utils.isOnline(getApplicationContext())){
			load_page.setVisibility(View.VISIBLE);
			queue.getCache().clear();

			String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("stat_catture_specie", "0");
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

			url += "&scrt=" + hash;

			// Logs the full URL, including the scrt hash, under the tag TAG.
			Utils.Logi("TAG", url);

			getSpecieData = new StringRequest(Request.Method.GET, url,
		            new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                	try{
		                		JSONObject jobj = JsonUtil.parseJson(response);
		                		int stato = jobj.getInt("error");
		                		
		                		if (stato == 0){
		                			data_jsn = jobj.getJSONArray("data");

									if (data_jsn.length() > 0) {

										int numValues = data_jsn.length();

										View v = inflater.inflate(R.layout.profilo_statistiche_pie, container, false);


										TextView descr = ((TextView) v.findViewById(R.id.description));
										descr.setText("Grafico delle catture per specie");


										ViewGroup sto = (ViewGroup) v.findViewById(R.id.sto);


										label = (TextView) v.findViewById(R.id.label);


										chart = (PieChartView) v.findViewById(R.id.chart);
										chart.setValueSelectionEnabled(false);

										List<SliceValue> values = new ArrayList<SliceValue>();

										// Fills in the same order as the loop index, so colors[i]
										// belongs to data_jsn entry i and legend row i.
										final int[] colors = new int[numValues];
										View viewsArray[] = new View[numValues];



										for (int i = 0; i < numValues; i++) {
											boolean color_found = false;

											int c = 0;

											while (!color_found) {
												c = ChartUtils.pickColorv2(colors);

												if (c != 0) {
													colors[i] = c;
													break;
												}
											}


											SliceValue sliceValue = new SliceValue(data_jsn.getJSONObject(i).getInt("count_graph"), colors[i]);
											values.add(sliceValue);


											View legenda = inflater.inflate(R.layout.legenda, sto, false);

											TextView testo = (TextView) legenda.findViewById(R.id.testo);
											View colore = legenda.findViewById(R.id.color);

											colore.setBackgroundColor(colors[i]);
											// Count and name are joined with x. For example,
											// count_graph 3 with nome X gives 3x X.
											testo.setText(data_jsn.getJSONObject(i).getString("count_graph") + "x " + data_jsn.getJSONObject(i).getString("nome"));

											viewsArray[i] = legenda;
											sto.addView(viewsArray[i]);
										}


										data = new PieChartData(values);
										data.setHasLabels(hasLabels);
										data.setHasLabelsOnlyForSelected(hasLabelForSelected);
										data.setHasLabelsOutside(hasLabelsOutside);
										data.setHasCenterCircle(hasCenterCircle);

										if (hasCenterText1) {
											data.setCenterText1(getResources().getString(R.string.pie_montature));

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											data.setCenterText1Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text1_size)));
										}
										if (hasCenterText2) {
											data.setCenterText2("per specie");

											// Get roboto-italic font.
											Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
											data.setCenterText2Typeface(tf);

											// Get font size from dimens.xml and convert it to sp(library uses sp values).
											data.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
													(int) getResources().getDimension(R.dimen.pie_chart_text2_size)));
										}


										chart.setPieChartData(data);


										Display display = getWindowManager().getDefaultDisplay();
										Point size = new Point();
										display.getSize(size);
										int height = size.y;

										RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (height / 2));
										params.addRule(RelativeLayout.BELOW, R.id.description);

										chart.setLayoutParams(params);


										container.removeAllViews();
										container.addView(v);
									} else {
										View v = inflater.inflate(R.layout.content_error_stats, container, false);

										container.removeAllViews();
										container.addView(v);
									}

								} else {
									View v = inflater.inflate(R.layout.content_error_stats, container, false);

									container.removeAllViews();
									container.addView(v);
		                		}
		                		
		                		
		                		// The loader is hidden after both the success path and the error
		                		// layouts, and again in the catch below.
		                		load_page.setVisibility(View.GONE);
		                	} catch (JSONException j){
		                		load_page.setVisibility(View.GONE);
		                	}
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
							Utils.Logi("MYTAG", "Non ha funzionato");
							load_page.setVisibility(View.GONE);
		                }
		        });
			
			// The request returned by setTimeout replaces getSpecieData before it is queued.
			getSpecieData.setTag(TAG);
			getSpecieData = RequestManager.getInstance(getApplicationContext()).setTimeout(getSpecieData);
			queue.add(getSpecieData);
		} else {
			Utils.showConnectionError(getApplicationContext());
		}
	}
	
	/**
	 * Writes the selected season's count into label, using the singular for exactly 1 and the
	 * plural otherwise. arcIndex is used as the data_jsn index, which matches the order in which
	 * the slices were added.
	 */
	private class ValueTouchListenerCattureStagione implements PieChartOnValueSelectListener{

		@Override
		public void onValueSelected(int arcIndex, SliceValue value) {
			try {
				// The slice value is truncated to an int before the comparison, so a value of 1.9
				// counts as 1 and reads cattura.
				if ((int)value.getValue() == 1){
					label.setText((int)value.getValue() + " cattura in " + data_jsn.getJSONObject(arcIndex).getString("nome"));
				} else {
					label.setText((int)value.getValue() + " catture in " + data_jsn.getJSONObject(arcIndex).getString("nome"));
				}
				
			} catch (JSONException e) {
				
			}				
		}

		@Override
		public void onValueDeselected() {
			
				
		}
		
	}

	/**
	 * Writes the count, then message_label, then the place name. For example, 4 with message_label
	 * pesci catturati a gives 4 pesci catturati a X. If message_label is still empty, the count
	 * and name are joined with nothing between them.
	 */
	private class ValueTouchListener implements PieChartOnValueSelectListener {

		@Override
		public void onValueSelected(int arcIndex, SliceValue value) {
			try {
				// Indexes data_jsn by arcIndex, so the label is correct only while data_jsn still
				// holds the response this chart was built from.
				label.setText((int)value.getValue() + message_label + data_jsn.getJSONObject(arcIndex).getString("nome"));
			} catch (JSONException e) {
				
			}
			
		}

		@Override
		public void onValueDeselected() {
			
			
		}
		
	}
	
	/**
	 * Puts the species name first, then the count. For example, 1 reads X: 1 esemplare pescato and
	 * 2 reads X: 2 esemplari pescati.
	 */
	private class ValueTouchListenerSpecie implements PieChartOnValueSelectListener {

		@Override
		public void onValueSelected(int arcIndex, SliceValue value) {
			try {
				if ((int)value.getValue() == 1){
					label.setText(data_jsn.getJSONObject(arcIndex).getString("nome") + ": " + (int)value.getValue() + " esemplare pescato");
				} else {
					label.setText(data_jsn.getJSONObject(arcIndex).getString("nome") + ": " + (int)value.getValue() + " esemplari pescati");
				}
				
			} catch (JSONException e) {
				
			}
			
		}

		@Override
		public void onValueDeselected() {
			
			
		}
		
	}
	
	/**
	 * Adds luogo_nome, which the spinner selection set, to the species count. For example, 2 of
	 * species X at place P reads 2 esemplari di X catturati a P.
	 */
	private class ValueTouchListenerSpecieLuogo implements PieChartOnValueSelectListener {

		@Override
		public void onValueSelected(int arcIndex, SliceValue value) {
			try {
				if ((int)value.getValue() == 1) {
					label.setText((int) value.getValue() + " esemplare di " + data_jsn.getJSONObject(arcIndex).getString("nome") + " catturato a " + luogo_nome);
				} else {
					label.setText((int) value.getValue() + " esemplari di " + data_jsn.getJSONObject(arcIndex).getString("nome") + " catturati a " + luogo_nome);
				}
			} catch (JSONException e) {
				
			}
			
		}

		@Override
		public void onValueDeselected() {
			
			
		}
		
	}
	
	
	
	/**
	 * Line chart of catches per fishing day from stat_giornate_catture, with a preview chart under
	 * it for scrolling. It does not show the loader when it starts, but its handlers still hide
	 * it.
	 */
	private void getCattureGiornateData(){
		if (Utils.isOnline(getApplicationContext())){
			queue.getCache().clear();
			
			String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("stat_giornate_catture", "0");
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

			url += "&scrt=" + hash;

			Utils.Logi("URL", url);

			getGHSRequest = new StringRequest(Request.Method.GET, url,
		            new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                	try{
		                		JSONObject jobj = JsonUtil.parseJson(response);
		                		int stato = jobj.getInt("error");

		                		if (stato == 0){
		                			data_jsn = jobj.getJSONArray("data");

									if (data_jsn.length() > 0) {
										// Inflates the line layout, which must contain both chart
										// and chart_preview.
										View v = inflater.inflate(R.layout.profilo_statistiche_line, container, false);


										TextView descr = ((TextView) v.findViewById(R.id.description));
										descr.setText("Andamento delle catture per giornata");


										label = (TextView) v.findViewById(R.id.label);

										chart_line = (LineChartView) v.findViewById(R.id.chart);
										chart_preview = (PreviewLineChartView) v.findViewById(R.id.chart_preview);

										// Value selection is turned off, but touches still reach
										// the listener set further down, which writes the label.
										chart_line.setValueSelectionEnabled(false);


										List<Line> lines = new ArrayList<Line>();
										List<PointValue> values = new ArrayList<PointValue>();

										List<AxisValue> axisValues = new ArrayList<>();

										// Each point's x is its entry index i rather than a date,
										// so a point's x always equals its data_jsn position. The
										// date text only becomes the x-axis label for that index.
										for (int i = 0; i < data_jsn.length(); i++){
											JSONObject js = data_jsn.getJSONObject(i);

											// getInt truncates a fractional value toward zero, so
											// 2.7 is plotted as 2.
											values.add(new PointValue(i, js.getInt("value")));
											axisValues.add(new AxisValue(i).setLabel(js.getString("data_giornata")));
										}

										Line line = new Line(values);
										// Straight segments in one yellow line with circle points,
										// no fill and no point labels. Labels for selected points
										// follow the shared flag, which is false.
										line.setColor(ChartUtils.pickYellow());
										line.setShape(ValueShape.CIRCLE);
										line.setCubic(false);
										line.setFilled(false);
										line.setHasLabels(false);
										line.setHasLabelsOnlyForSelected(hasLabelForSelected);
										line.setHasLines(true);
										line.setHasPoints(true);

										lines.add(line);


										data2 = new LineChartData(lines);

										Axis axisX = new Axis(axisValues);
										// The y axis draws grid lines and chooses its own values.
										// The x axis shows only the data_giornata labels set
										// above.
										Axis axisY = new Axis().setHasLines(true);

										data2.setAxisXBottom(axisX);
										data2.setAxisYLeft(axisY);

										chart_line.setLineChartData(data2);


										// The preview gets the same data object, so its selection
										// window moves over exactly the points of the main chart.
										chart_preview.setLineChartData(data2);
										// Dragging or resizing the preview window calls
										// ViewportListener, which copies the window onto
										// chart_line.
										chart_preview.setViewportChangeListener(new ViewportListener());


										// Must come after setLineChartData, because it reads the
										// maximum viewport the chart computed from that data.
										resetViewport();


										chart_line.setOnValueTouchListener(new ValueTouchListenerLinear());


										container.removeAllViews();
										// Called before the view is attached, and it only changes
										// the preview's zoom type.
										previewX(true);
										container.addView(v);
									} else {
										View v = inflater.inflate(R.layout.content_error_stats, container, false);
										container.removeAllViews();
										container.addView(v);
									}

								} else {
									// A non-zero error field shows the no-statistics layout, as an
									// empty data array does.
									View v = inflater.inflate(R.layout.content_error_stats, container, false);
									container.removeAllViews();
									container.addView(v);
		                		}
		                		
		                		
		                		
		                	} catch (JSONException j){
		                		
		                	}
		                	
		                	load_page.setVisibility(View.GONE);
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
							Utils.Logi("MYTAG", "Non ha funzionato");
							load_page.setVisibility(View.GONE);
		                }
		        });
			
			getGHSRequest.setTag(TAG);
			getGHSRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getGHSRequest);
			queue.add(getGHSRequest);
				
		} else {
			Utils.showConnectionError(getApplicationContext());
		}
	}

	/**
	 * Same flow as getCattureGiornateData, but from stat_giornate_peso, where each value is a
	 * total weight per day. It uses ValueTouchListenerLinearPeso for the label, and its error
	 * handler hides the loader without logging.
	 */
	private void getPesoGiornateData(){
		if (Utils.isOnline(getApplicationContext())){
			queue.getCache().clear();

			String url = ApiLinkManager.getInstance(getApplicationContext()).generateBaseUrl("stat_giornate_peso", "0");
			String hash = ApiLinkManager.getInstance(getApplicationContext()).generateHash(url);

			url += "&scrt=" + hash;

			Utils.Logi("URL", url);

			getGHSRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try{
								JSONObject jobj = JsonUtil.parseJson(response);
								int stato = jobj.getInt("error");

								if (stato == 0){
									data_jsn = jobj.getJSONArray("data");

									if (data_jsn.length() > 0) {
										View v = inflater.inflate(R.layout.profilo_statistiche_line, container, false);


										TextView descr = ((TextView) v.findViewById(R.id.description));
										descr.setText("Andamento del peso totale per giornata");


										label = (TextView) v.findViewById(R.id.label);

										chart_line = (LineChartView) v.findViewById(R.id.chart);
										chart_preview = (PreviewLineChartView) v.findViewById(R.id.chart_preview);

										chart_line.setValueSelectionEnabled(false);


										List<Line> lines = new ArrayList<Line>();
										List<PointValue> values = new ArrayList<PointValue>();
										List<AxisValue> axisValues = new ArrayList<>();

										for (int i = 0; i < data_jsn.length(); i++){
											JSONObject js = data_jsn.getJSONObject(i);

											values.add(new PointValue(i, (float) js.getDouble("value")));
											axisValues.add(new AxisValue(i).setLabel(js.getString("data_giornata")));
										}


										Line line = new Line(values);
										line.setColor(ChartUtils.pickYellow());
										line.setShape(ValueShape.CIRCLE);
										line.setCubic(false);
										line.setFilled(false);
										line.setHasLabels(false);
										line.setHasLabelsOnlyForSelected(hasLabelForSelected);
										line.setHasLines(true);
										line.setHasPoints(true);

										lines.add(line);


										data2 = new LineChartData(lines);

										Axis axisX = new Axis(axisValues);
										Axis axisY = new Axis().setHasLines(true);

										data2.setAxisXBottom(axisX);
										data2.setAxisYLeft(axisY);

										chart_line.setLineChartData(data2);


										chart_preview.setLineChartData(data2);
										chart_preview.setViewportChangeListener(new ViewportListener());


										resetViewport();


										// Uses the weight wording for the label, while the chart
										// itself is built in the same way as the catch chart.
										chart_line.setOnValueTouchListener(new ValueTouchListenerLinearPeso());


										container.removeAllViews();
										previewX(true);
										container.addView(v);
									} else {
										View v = inflater.inflate(R.layout.content_error_stats, container, false);
										container.removeAllViews();
										container.addView(v);
									}

								} else {
									View v = inflater.inflate(R.layout.content_error_stats, container, false);
									container.removeAllViews();
									container.addView(v);
								}



							} catch (JSONException j){

							}

							load_page.setVisibility(View.GONE);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							load_page.setVisibility(View.GONE);
						}
					});

			getGHSRequest.setTag(TAG);
			getGHSRequest = RequestManager.getInstance(getApplicationContext()).setTimeout(getGHSRequest);
			queue.add(getGHSRequest);

		} else {
			Utils.showConnectionError(getApplicationContext());
		}
	}
	
	/**
	 * Copies chart_line's maximum viewport, moves its bottom and left edges to 0, and shows that
	 * whole range. The y axis then starts at zero and x starts at the first point. For example, a
	 * computed range of left 0, right 9, bottom 3, top 12 becomes bottom 0, top 12.
	 */
	private void resetViewport() {
		Viewport v = new Viewport(chart_line.getMaximumViewport());
		v.bottom = 0;
		v.left = 0;
		// The maximum viewport must be set before the current one, so the current viewport is not
		// clipped to the old bounds.
		chart_line.setMaximumViewport(v);
		chart_line.setCurrentViewport(v);
	}

	/**
	 * Sets the preview chart to horizontal zoom, so its window can only be resized and moved along
	 * the x axis.
	 */
	private void previewX(boolean animate) {
		Viewport tempViewport = new Viewport(chart_line.getMaximumViewport());
		float dx = tempViewport.width() / 4;
		float dy = tempViewport.height() / 4;
		tempViewport.inset(dx, dy);
		
		chart_preview.setZoomType(ZoomType.HORIZONTAL);
	}
	
	/**
	 * Connects the preview to the main chart. Every change to the preview's window becomes
	 * chart_line's current viewport.
	 */
	private class ViewportListener implements ViewportChangeListener {

		@Override
		public void onViewportChanged(Viewport newViewport) {
			chart_line.setCurrentViewport(newViewport);
		}

	}
	
	/**
	 * Finds the date through value.getX(), which is valid because each x was set to its entry
	 * index. Counts above 1 use the plural, while 1 and 0 use the singular. For example, 3 gives 3
	 * pesci catturati il followed by data_giornata_full.
	 */
	private class ValueTouchListenerLinear implements LineChartOnValueSelectListener {

		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
			try {
				if ((int)value.getY() > 1) {
					label.setText((int)value.getY() + " pesci catturati il " + data_jsn.getJSONObject((int)value.getX()).getString("data_giornata_full"));
				} else {
					label.setText((int)value.getY() + " pesce catturato il " + data_jsn.getJSONObject((int)value.getX()).getString("data_giornata_full"));
				}
			} catch (JSONException e) {
				// On a JSON error the stack trace is printed and the label keeps its previous
				// text.
				e.printStackTrace();
			}
			
		}

		@Override
		public void onValueDeselected() {
			
		}
	}
	
	/**
	 * Adds ContentArrays.def_weight as the unit after the weight as the server sent it, then the
	 * full date, both found through the point's x index. For example, 1.65 gives 1.65, the unit,
	 * di pesce pescato il, and the date.
	 */
	private class ValueTouchListenerLinearPeso implements LineChartOnValueSelectListener {

		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
			try {
				JSONObject giornata = data_jsn.getJSONObject((int)value.getX());
				label.setText(giornata.getString("value") + " " + ContentArrays.def_weight + " di pesce pescato il " + giornata.getString("data_giornata_full"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onValueDeselected() {

		}
	}
}
