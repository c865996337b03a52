/*
 * Shows a dialog with the current weather and a forecast for the following days for the city saved
 * under the METEO_CITY preference. The constructor binds the layout's views and hides the toolbar
 * and ad. When the device is online, it starts JSONWeatherTask with that city and schedules a
 * 10-second check that cancels the task if it is still pending or running. The task fetches and
 * parses the data off the main thread. onPostExecute then fills the detail views from the first
 * list entry, inflates one row per remaining entry into other_days_container, and reveals
 * everything through showDetailWeather; otherwise it shows the no-data label and a toast.
 */
package com.norbelix.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.norbelix.android.R;
import com.norbelix.android.activity.weather.JSONWeatherParser;
import com.norbelix.android.activity.weather.Weather;
import com.norbelix.android.activity.weather.WeatherHttpClient;
import com.norbelix.android.classes.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class WeatherDialog extends Dialog{

	private TextView cityText;
	private TextView condDescr;
	private TextView temp;
	private TextView press;
	private TextView windSpeed;
	public TextView windDeg;
	private TextView hum;
	private ImageView imgView;
	private ProgressBar caricam;
	private JSONWeatherTask task;
	private TextView pressLab,  maxmin, humLab, windLab, label, massima;
	private TableLayout tabelladettagli;
	private Context ctx;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private String meteo_city_saved;
	private LinearLayout ln;
	private Toolbar mToolbar;
	/**
	 * Maps lowercase condition names from the weather data to Italian labels; it is filled in the
	 * constructor and read only by etichetta.
	 */
	private Map<String,String> meteoConditions= new HashMap<String, String>();

	public WeatherDialog(Context context) {
		super(context);              
		this.ctx=context;
		// setContentView must run before every findViewById below, because the lookups search this
		// layout.
		this.setContentView(R.layout.activity_weather);
		
		meteoConditions.put("clear", "Sereno");
		meteoConditions.put("thunderstorm", "Temporale");
		meteoConditions.put("drizzle", "Pioggerella");
		meteoConditions.put("rain", "Pioggia");
		meteoConditions.put("snow", "Neve");
		meteoConditions.put("atmosphere", "Atmosfera");
		meteoConditions.put("clouds", "Nuvoloso");
		meteoConditions.put("extreme", "Estremo");
		meteoConditions.put("additional", "Supplementare");
		
		this.settings=getContext().getSharedPreferences("PREFS",Context.MODE_PRIVATE);
		this.editor = settings.edit();
		mToolbar=(Toolbar) findViewById(R.id.toolbar);
		mToolbar.setVisibility(View.GONE);
		this.pressLab = (TextView)findViewById(R.id.pressLab);
		this.maxmin = (TextView)findViewById(R.id.maxmin);
		this.massima = (TextView)findViewById(R.id.massima);
		this.humLab = (TextView)findViewById(R.id.humLab);
		this.windLab =(TextView)findViewById(R.id.windLab);
		this.tabelladettagli=(TableLayout) findViewById(R.id.tabelladettagli);
		this.caricam = (ProgressBar)findViewById(R.id.caricamento);
		this.cityText = (TextView)findViewById(R.id.cityText);
		this.condDescr = (TextView)findViewById(R.id.condDescr);
		this.temp = (TextView)findViewById(R.id.temp);
		this.hum = (TextView)findViewById(R.id.hum);
		this.press =(TextView)findViewById(R.id.press);
		this.windSpeed =(TextView)findViewById(R.id.windSpeed);	
		this.imgView=(ImageView)findViewById(R.id.condIcon);
		this.label=(TextView) findViewById(R.id.label_no);
		AdView mAdView=(AdView) findViewById(R.id.home_admob);
		mAdView.setVisibility(View.GONE);
		// The saved city is both the dialog title and the only task parameter; when offline
		// nothing is requested and the views stay as the layout defines them.
		meteo_city_saved=settings.getString("METEO_CITY", "");
		ln=(LinearLayout) this.findViewById(R.id.other_days_container);
		if (Utils.isOnline(this.getContext())){
			this.setTitle(meteo_city_saved);
			this.caricam.setVisibility(View.VISIBLE);
			this.task = new JSONWeatherTask();
			this.task.execute(new String[]{meteo_city_saved});
			// Cancel the request if it is still running after 10 seconds
			final Handler handler = new Handler();
			// A task that already delivered its result has status FINISHED and is left alone here;
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so this
			// Runnable hides the spinner itself.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (task.getStatus() == AsyncTask.Status.RUNNING || task.getStatus() == AsyncTask.Status.PENDING) {
						caricam.setVisibility(View.GONE);
						task.cancel(true);
						Toast.makeText(ctx,ctx.getResources().getString(R.string.meteo_slow_connection),Toast.LENGTH_LONG).show();
					}
				}
			}
			, 10*1000);
		}
	}

	/**
	 * Reveals the result views and hides the spinner; unlike hideDetailWeather it leaves the
	 * no-data label as it is.
	 */
	private void showDetailWeather(){
		tabelladettagli.setVisibility(View.VISIBLE);
		condDescr.setVisibility(View.VISIBLE);
		temp.setVisibility(View.VISIBLE);
		hum.setVisibility(View.VISIBLE);
		this.maxmin.setVisibility(View.VISIBLE);
		this.massima.setVisibility(View.VISIBLE);
		press.setVisibility(View.VISIBLE);
		windSpeed.setVisibility(View.VISIBLE);
		this.pressLab.setVisibility(View.VISIBLE);
		this.humLab.setVisibility(View.VISIBLE);
		this.windLab.setVisibility(View.VISIBLE);
		this.imgView.setVisibility(View.VISIBLE);
		caricam.setVisibility(View.GONE);
	}

	/**
	 * Puts the dialog back into the loading state: result views and the no-data label hidden,
	 * spinner shown.
	 */
	public void hideDetailWeather(){
		this.label.setVisibility(View.GONE);
		tabelladettagli.setVisibility(View.GONE);
		condDescr.setVisibility(View.GONE);
		temp.setVisibility(View.GONE);
		this.maxmin.setVisibility(View.GONE);
		this.massima.setVisibility(View.GONE);
		hum.setVisibility(View.GONE);
		press.setVisibility(View.GONE);
		windSpeed.setVisibility(View.GONE);
		this.pressLab.setVisibility(View.GONE);
		this.humLab.setVisibility(View.GONE);
		this.windLab.setVisibility(View.GONE);
		this.imgView.setVisibility(View.GONE);
		caricam.setVisibility(View.VISIBLE);
	}


	private class JSONWeatherTask extends AsyncTask<String, Void, ArrayList<Weather>> {

		@Override
		protected ArrayList<Weather> doInBackground(String... params) {
			Weather weather = new Weather();
			ArrayList<Weather> weatherList= new ArrayList<Weather>();
			String data = ( new WeatherHttpClient() ).getWeatherData(params[0]);

			// If parsing throws, the empty list created above is returned, and onPostExecute
			// reports it as a slow connection.
			try {
				weatherList = JSONWeatherParser.getWeather(data);

				if(weather!=null){
					weather.iconData = ( weather.currentCondition.getIcon() );
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return weatherList;
		}

		@Override
		protected void onPostExecute(ArrayList<Weather> weather_list) {
			super.onPostExecute(weather_list);
			// Clears the rows of any earlier run so forecast rows are not appended twice.
			ln.removeAllViews();
			if (weather_list!=null){
				if (weather_list.size()>0) {
					Weather weather=weather_list.get(0);
					if (weather!=null){

						// Weather icon drawables are named with a "w_" prefix

						int id_res=Utils.getAndroidDrawable("w_"+weather.currentCondition.getIcon(),ctx);
						// The drawable is set only for a positive resource id; otherwise the image
						// view keeps whatever the layout gave it.
						if (id_res>0)
							imgView.setImageDrawable(ctx.getResources().getDrawable(id_res));
						// Temperatures arrive in kelvin: for example 293.4 − 273.15 = 20.25,
						// rounded to 20°C.
						temp.setText(""+(Math.round((weather.temperature.getTemp() - 273.15)))+"°C");
						condDescr.setText(etichetta(weather.currentCondition.getCondition())+" ("+ weather.currentCondition.getDescr()+")");
						hum.setText(""+weather.currentCondition.getHumidity()+"%");
						press.setText(""+weather.currentCondition.getPressure()+" hPa");
						// Metres per second times 3.6 gives km/h, kept to two decimals: 5.123 ×
						// 3.6 = 18.4428, × 100 = 1844.28, rounded to 1844, / 100 = 18.44.
						windSpeed.setText(""+(Math.round(weather.wind.getSpeed()*3.6*100.0)/100.0)+" Km/h "+(weather.wind.getDeg())+"°");
						maxmin.setText(""+(Math.round((weather.temperature.getMinTemp() - 273.15)))+"°C / "+(Math.round((weather.temperature.getMaxTemp() - 273.15)))+"°C");
						showDetailWeather();			

						// Starts at 1 because index 0 already filled the main views; each later
						// entry becomes one inflated row added to ln.
						for (int j=1; j<weather_list.size(); j++){
							Weather wh=weather_list.get(j);
							View v=getLayoutInflater().inflate(R.layout.single_weather_nextdays, null);
							TextView day_label=(TextView) v.findViewById(R.id.day_label);
							TextView cond_single=(TextView) v.findViewById(R.id.cond_single);
							TextView condDescr_single=(TextView) v.findViewById(R.id.condDescr_single);
							TextView temperature_single=(TextView) v.findViewById(R.id.temperature_single);
							ImageView imgs=(ImageView)v.findViewById(R.id.condIcon_single);

							int id_res_sin=Utils.getAndroidDrawable("w_"+wh.currentCondition.getIcon(),ctx);
							if (id_res_sin>0)
								imgs.setImageDrawable(ctx.getResources().getDrawable(id_res_sin));
							cond_single.setText(etichetta(wh.currentCondition.getCondition()));
							condDescr_single.setText(wh.currentCondition.getDescr());
							temperature_single.setText("Min/Max: "+(Math.round((wh.temperature.getMinTemp() - 273.15)))+"°C / "+(Math.round((wh.temperature.getMaxTemp() - 273.15)))+"°C");
							day_label.setText(getDate(wh.currentCondition.getDay()));
							ln.addView(v);
						}				

					} else {
						// Reached only when the first entry is null, which is reported as city not
						// found; an empty list and a null list both fall to the slow-connection
						// branches below.
						caricam.setVisibility(View.GONE);
						label.setVisibility(View.VISIBLE);
						Toast.makeText(ctx,ctx.getResources().getString(R.string.meteo_notfound),Toast.LENGTH_SHORT).show();
					}
				} else {
					caricam.setVisibility(View.GONE);
					label.setVisibility(View.VISIBLE);
					Toast.makeText(ctx,ctx.getResources().getString(R.string.meteo_slow_connection),Toast.LENGTH_SHORT).show();
				}
			} else {
				caricam.setVisibility(View.GONE);
				label.setVisibility(View.VISIBLE);
				Toast.makeText(ctx,ctx.getResources().getString(R.string.meteo_slow_connection),Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Takes a Unix time in seconds, hence the × 1000 for milliseconds, and formats it as the full
	 * Italian weekday name followed by dd/MM/yyyy.
	 */
	private static CharSequence getDate(long seconds) {
		Calendar c =Calendar.getInstance();
		c.setTimeInMillis(seconds*1000);
		Date d = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd/MM/yyyy", Locale.ITALIAN);

		return sdf.format(d);
	}

	// A condition missing from the map (mist, fog...) keeps the service's own name
	private String etichetta(String condition) {
		// The map keys are all lowercase, so lowercasing the input makes the lookup
		// case-insensitive; a null condition fails at toLowerCase.
		String label = meteoConditions.get(condition.toLowerCase());
		return label != null ? label : condition;
	}
}
