/*
 * Shows the current weather and the following days' forecast for a city typed into the action-bar
 * search, fetching the data on a background AsyncTask. initViews restores the last saved city and
 * starts a fetch, while a submitted search starts a new fetch through changeCity. Every fetch gets
 * a ten-second watchdog that cancels it if it is still pending or running. onPostExecute fills the
 * main panel from the first list element and adds one inflated row per further element. It saves
 * the city to SharedPreferences only when a result arrives.
 */
package com.norbelix.android.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbelix.android.R;
import com.norbelix.android.activity.weather.JSONWeatherParser;
import com.norbelix.android.activity.weather.Weather;
import com.norbelix.android.activity.weather.WeatherHttpClient;
import com.norbelix.android.classes.Tracker;
import com.norbelix.android.classes.TypefaceSpan;
import com.norbelix.android.classes.Utils;
import com.norbelix.android.materialnews.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class WeatherActivity extends BaseActivity
{

	private Context ctx;
	/**
	 * Holds the most recent fetch, replaced (and the old one cancelled) on every search; each
	 * watchdog checks only the task it was scheduled for, while it is still this one.
	 */
	private JSONWeatherTask task;

	private TextView cityText, condDescr, temp, hum, press, windSpeed, maxmin, massima, credits, pressLab, humLab, windLab;
	private ImageView imgView;
	private TextView label;
	private LinearLayout ln;
	private TableLayout tabelladettagli;
	private ProgressBar caricam;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	/**
	 * Set before a fetch starts and read in onPostExecute for the title and the saved preference,
	 * so a failed lookup changes it without saving it.
	 */
	private String citta = "";

	/**
	 * Maps lowercase condition names to the Italian labels shown on screen; a condition missing
	 * from the map (mist, fog...) is shown with the service's own name by etichetta.
	 */
	private final Map<String, String> meteoConditions;
	{
		meteoConditions = new HashMap<String, String>();
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_weather;
	}

	@Override
	protected void initViews()
	{

		// Keys must stay lowercase because etichetta lowercases the parsed condition before
		// calling get.
		meteoConditions.put("clear", "Sereno");
		meteoConditions.put("thunderstorm", "Temporale");
		meteoConditions.put("drizzle", "Pioggerella");
		meteoConditions.put("rain", "Pioggia");
		meteoConditions.put("snow", "Neve");
		meteoConditions.put("atmosphere", "Atmosfera");
		meteoConditions.put("clouds", "Nuvoloso");
		meteoConditions.put("extreme", "Estremo");
		meteoConditions.put("additional", "Supplementare");

		ctx = this;
		// The "PREFS" file keeps the last city that loaded under the key METEO_CITY.
		settings = ctx.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
		editor = settings.edit();

		pressLab = (TextView) findViewById(R.id.pressLab);
		humLab = (TextView) findViewById(R.id.humLab);
		windLab = (TextView) findViewById(R.id.windLab);
		maxmin = (TextView) findViewById(R.id.maxmin);
		massima = (TextView) findViewById(R.id.massima);

		tabelladettagli = (TableLayout) findViewById(R.id.tabelladettagli);
		label = (TextView) findViewById(R.id.label_no);
		caricam = (ProgressBar) findViewById(R.id.caricamento);

		cityText = (TextView) findViewById(R.id.cityText);
		condDescr = (TextView) findViewById(R.id.condDescr);
		temp = (TextView) findViewById(R.id.temp);
		hum = (TextView) findViewById(R.id.hum);
		press = (TextView) findViewById(R.id.press);
		ln = (LinearLayout) findViewById(R.id.other_days_container);
		windSpeed = (TextView) findViewById(R.id.windSpeed);
		imgView = (ImageView) findViewById(R.id.condIcon);
		credits = (TextView) findViewById(R.id.credits);

		// restore last city or show the "no city" label
		if (Utils.isOnline(ctx))
		{
			String meteo_city_saved = settings.getString("METEO_CITY", "");
			if (!meteo_city_saved.equals(""))
			{
				this.citta = meteo_city_saved;
				SpannableString s = new SpannableString(meteo_city_saved);
				s.setSpan(new TypefaceSpan(getApplicationContext(), "ComfortaaBold.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				getSupportActionBar().setTitle(s);
				caricam.setVisibility(View.VISIBLE);
				task = new JSONWeatherTask();
				// The country suffix narrows the query, so a saved "Roma" is requested as
				// "Roma,IT".
				task.execute(new String[]{meteo_city_saved + ",IT"});
				// The watchdog is scheduled right after execute so the ten seconds count from the
				// start of the request.
				stopTaskHandler();
			}
			else
			{
				label.setVisibility(View.VISIBLE);
				SpannableString s = new SpannableString("Meteo");
				s.setSpan(new TypefaceSpan(getApplicationContext(), "ComfortaaBold.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				getSupportActionBar().setTitle(s);
			}
		}
		else
		{
			Toast.makeText(ctx, ctx.getResources().getString(R.string.meteo_no_connection), Toast.LENGTH_SHORT).show();
		}
		new Tracker(this, getClass().getSimpleName());
	}

	/**
	 * Offline it does nothing, so the previous result stays on screen; online it hides the details
	 * and shows the spinner before fetching.
	 */
	private void changeCity(final String city)
	{
		if (Utils.isOnline(ctx))
		{
			hideDetailWeather();
			if (task != null) task.cancel(true);
			task = new JSONWeatherTask();
			task.execute(new String[]{city + ",IT"});
			stopTaskHandler();
		}
	}

	/**
	 * Called only after a successful result; it also hides the spinner that hideDetailWeather or
	 * initViews made visible.
	 */
	private void showDetailWeather()
	{
		tabelladettagli.setVisibility(View.VISIBLE);
		condDescr.setVisibility(View.VISIBLE);
		temp.setVisibility(View.VISIBLE);
		hum.setVisibility(View.VISIBLE);
		maxmin.setVisibility(View.VISIBLE);
		massima.setVisibility(View.VISIBLE);
		press.setVisibility(View.VISIBLE);
		windSpeed.setVisibility(View.VISIBLE);
		pressLab.setVisibility(View.VISIBLE);
		humLab.setVisibility(View.VISIBLE);
		windLab.setVisibility(View.VISIBLE);
		imgView.setVisibility(View.VISIBLE);
		caricam.setVisibility(View.GONE);
		credits.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the "no city" label too, so a new search clears any earlier failure message.
	 */
	private void hideDetailWeather()
	{
		label.setVisibility(View.GONE);
		tabelladettagli.setVisibility(View.GONE);
		condDescr.setVisibility(View.GONE);
		temp.setVisibility(View.GONE);
		maxmin.setVisibility(View.GONE);
		massima.setVisibility(View.GONE);
		hum.setVisibility(View.GONE);
		press.setVisibility(View.GONE);
		windSpeed.setVisibility(View.GONE);
		pressLab.setVisibility(View.GONE);
		humLab.setVisibility(View.GONE);
		windLab.setVisibility(View.GONE);
		imgView.setVisibility(View.GONE);
		credits.setVisibility(View.GONE);
		caricam.setVisibility(View.VISIBLE);
	}

	/**
	 * Cancels the weather task if it is still pending or running after 10 seconds
	 */
	private void stopTaskHandler()
	{
		// The Handler is created on the UI thread, so the check and the toast run there; a
		// finished task has status FINISHED and is left alone.
		final JSONWeatherTask t = task;
		Handler handler = new Handler();
		handler.postDelayed(
				new Runnable()
				{
					public void run()
					{
						if (t == task && (task.getStatus() == AsyncTask.Status.RUNNING ||
								task.getStatus() == AsyncTask.Status.PENDING))
						{
							caricam.setVisibility(View.GONE);
							// A cancelled AsyncTask never gets onPostExecute, so hiding the
							// spinner here is what stops the loading state.
							task.cancel(true);
							Toast.makeText(ctx, ctx.getResources().getString(R.string.meteo_slow_connection), Toast.LENGTH_LONG).show();
						}
					}
				}, 10000L
		);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.weather_menu, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		final MenuItem searchItem = menu.findItem(R.id.action_search);
		final SearchView search = (SearchView)menu.findItem(R.id.action_search).getActionView();
		search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String s)
			{
				// Stored before the fetch so that onPostExecute can show and persist the searched
				// name.
				citta = s;
				changeCity(s);
				searchItem.collapseActionView();
				search.setQuery("", false);
				// Returning false lets the SearchView also carry out its default action after the
				// fetch has started.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s)
			{
				// Consuming text changes means no fetch happens until the query is submitted.
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				handled = true;
				break;

			default:
				break;

		}
		if (handled) return true;
		else return super.onOptionsItemSelected(item);
	}

	/**
	 * The timestamp is in seconds, so it is scaled to milliseconds; for example 86400 becomes
	 * 86,400,000 ms, which in UTC prints as the Italian weekday name followed by 02/01/1970.
	 */
	private static CharSequence getDate(long ts)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts * 1000);
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd/MM/yyyy", Locale.ITALIAN);
		return sdf.format(c.getTime());
	}

	private String etichetta(String condition)
	{
		String label = meteoConditions.get(condition.toLowerCase());
		return label != null ? label : condition;
	}

	private class JSONWeatherTask extends AsyncTask<String, Void, ArrayList<Weather>>
	{
		@Override
		protected ArrayList<Weather> doInBackground(String... params)
		{
			Weather weather = new Weather();
			ArrayList<Weather> weather_list = new ArrayList<Weather>();
			// params[0] is the query built by the caller, such as "Roma,IT".
			String data = (new WeatherHttpClient()).getWeatherData(params[0]);
			try
			{
				// On a JSONException the list stays empty, which sends onPostExecute to its
				// empty-list branch.
				weather_list = JSONWeatherParser.getWeather(data);
				weather.iconData = weather.currentCondition.getIcon();
			}
			catch (JSONException e)
			{
				Utils.Logv("ERROR", "ERRORE METEO " + getClass().getSimpleName());
			}
			return weather_list;
		}

		@Override
		protected void onPostExecute(final ArrayList<Weather> weather_list)
		{
			super.onPostExecute(weather_list);
			// Old forecast rows are removed first so that repeated searches do not pile up rows.
			ln.removeAllViews();
			if (weather_list != null)
			{
				if (weather_list.size() > 0)
				{
					Weather weather = weather_list.get(0);
					if (weather != null)
					{
						// The title and the saved city are updated only here, so the next launch
						// restores the last city that actually loaded.
						getSupportActionBar().setTitle(citta);
						editor.putString("METEO_CITY", citta);
						editor.commit();
						// The drawable name is "w_" plus the icon code; a non-positive id leaves
						// the previous image in place.
						int r = Utils.getAndroidDrawable("w_" + weather.currentCondition.getIcon(), ctx);
						if (r > 0) imgView.setImageDrawable(ctx.getResources().getDrawable(r));
						// Kelvin to Celsius, rounded: 293.65 minus 273.15 gives 20.5, Math.round
						// gives 21, shown as "21°C".
						temp.setText("" + Math.round((weather.temperature.getTemp() - 273.15)) + "°C");
						condDescr.setText(etichetta(weather.currentCondition.getCondition()) + " (" + weather.currentCondition.getDescr() + ")");
						hum.setText("" + weather.currentCondition.getHumidity() + "%");
						press.setText("" + weather.currentCondition.getPressure() + " hPa");
						// Speed in m/s is converted to km/h and rounded to two decimals: 5.13
						// times 3.6 is 18.468, times 100 rounds to 1847, divided by 100 gives
						// 18.47.
						windSpeed.setText("" + Math.round((weather.wind.getSpeed() * 3.6) * 100.0) / 100.0 + " Km/h " + weather.wind.getDeg() + "°");
						maxmin.setText(Math.round((weather.temperature.getMinTemp() - 273.15)) + "°C / " + Math.round((weather.temperature.getMaxTemp() - 273.15)) + "°C");
						showDetailWeather();

						// Index 0 is the current weather, so the forecast rows start at index 1.
						for (int j = 1; j < weather_list.size(); j++)
						{
							Weather wh = weather_list.get(j);
							// Inflated without a parent; the row is attached by ln.addView at the
							// end of the loop.
							View v = getLayoutInflater().inflate(R.layout.single_weather_nextdays, null);
							TextView day_label = (TextView) v.findViewById(R.id.day_label);
							TextView cond_single = (TextView) v.findViewById(R.id.cond_single);
							TextView condDescr_single = (TextView) v.findViewById(R.id.condDescr_single);
							TextView temperature_single = (TextView) v.findViewById(R.id.temperature_single);
							ImageView imgs = (ImageView) v.findViewById(R.id.condIcon_single);

							int id_res_sin = Utils.getAndroidDrawable("w_" + wh.currentCondition.getIcon(), ctx);
							if (id_res_sin > 0) imgs.setImageDrawable(ctx.getResources().getDrawable(id_res_sin));
							cond_single.setText(etichetta(wh.currentCondition.getCondition()));
							condDescr_single.setText(wh.currentCondition.getDescr());
							temperature_single.setText("Min/Max: " + Math.round((wh.temperature.getMinTemp() - 273.15)) + "°C / " + Math.round((wh.temperature.getMaxTemp() - 273.15)) + "°C");

							// The day value is passed as a seconds timestamp, which getDate scales
							// to milliseconds.
							day_label.setText(getDate(wh.currentCondition.getDay()));

							ln.addView(v);
						}
					}
					else
					{
						// A null first element is reported as a city that was not found.
						caricam.setVisibility(View.GONE);
						label.setVisibility(View.VISIBLE);
						Toast.makeText(ctx, ctx.getResources().getString(R.string.meteo_notfound), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					// An empty list, including one left empty by a parse error, is reported as a
					// slow connection.
					caricam.setVisibility(View.GONE);
					label.setVisibility(View.VISIBLE);
					Toast.makeText(ctx, ctx.getResources().getString(R.string.meteo_slow_connection), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				caricam.setVisibility(View.GONE);
				label.setVisibility(View.VISIBLE);
				Toast.makeText(ctx, ctx.getResources().getString(R.string.meteo_slow_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
