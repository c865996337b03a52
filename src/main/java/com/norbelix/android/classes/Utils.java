/*
 * Static helpers shared across the app: navigation category lists, date and number formatting,
 * progress and share dialogs, debug-gated logging, a connectivity check, stream copying, MD5
 * hashing, geocoding and cursor-to-JSON conversion. The methods keep no state between calls apart
 * from the public static fields, which are mutable and read directly by other code. Every dialog
 * factory returns an unshown dialog that the caller must show and dismiss. The preference keys
 * below are the names stored on disk, so code that writes them and code that reads them must use
 * the same field.
 */
package com.norbelix.android.classes;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltero.wordpress.fetcher.cmn.Category;
import com.google.android.gms.maps.model.LatLng;
import com.norbelix.android.R;
import com.norbelix.android.customtypes.CustomEditText;
import com.norbelix.android.dialogs.ShareDialog;
import com.norbelix.android.settings.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * The string value, not the field name, is the stored key: renaming the field is harmless, but
	 * changing the value leaves earlier saved entries unreachable.
	 */
	public static String ID_APPUSER = "ID_APPUSERS";
	public static String USERNAME_APPUSER = "USERNAME_APPUSER";
	public static String FOTO_APPUSER = "FOTO_APPUSER";
	public static String DATA_ISCRIZIONE = "DATA_ISCRIZIONE";
	public static String IS_NEW_USER = "IS_NEW_USER";
	public static String PREF_LOGIN = "PREF_LOGIN";
	public static String TAG = "UtilsClass";
	public static String def_weight = "KG";
	public static String def_length = "cm";
	public static String def_temperature = "°C";
	public static String def_pressure = "mbar";
	public static int count_to_show_adsense = 6;

	public static  String[] seasons = {
		"Primavera",
		"Estate",
		"Autunno",
		"Inverno"
	};
	
	
	//RUNTIME PREFERENCES CONSTANTS
	public static String SKIP_INTRO = "SKIP_INTRO";
	public static String CHECK_UPDATE = "com.my.package.CHECKUPDATEALARM";
	public static String ORDER_CATTURE = "ORDER_CATTURE";
	public static String ORDER_GIORNATE = "ORDER_GIORNATE";
	public static String ORDER_LUOGHI = "ORDER_LUOGHI";
	
	
	//PREFERENCES CONSTANTS
	public static String PREF_ADMOB_INT_NORMAL = "NORMAL_INTERSTITIAL";
	public static String PREF_ADMOB_INT_VIDEO = "VIDEO_INTERSTITIAL";
	public static String PREF_CHANGES = "CHANGES";
	public static String FISHERMAN_LOG_INTRO = "FISHERMAN_LOG_INTRO";
	public static String PREF_PREFERITI = "PREFERITI";
	
	//ADMOB INTERSTITIAL CONSTANTS
	public static int INTERVALLO_ADMOB_NORMAL = 5;
	public static int INTERVALLO_ADMOB_VIDEO = 5;
	public static int INTERVALLO_ADMOB_FISHERMANS = 7;
	
	/**
     * @param tv_p
     * @param ctx
     */
    public static void RunAnimation(View tv_p , Context ctx){
	   // Both animations are loaded from the app's anim resources on every call, so nothing is
	   // cached between calls.
	   Animation a = AnimationUtils.loadAnimation(ctx, R.anim.scale_down);
	   a.reset();
	   // clearAnimation cancels whatever animation the view was running before scale_down starts,
	   // so calls made one after another do not stack.
	   tv_p.clearAnimation();
	   tv_p.startAnimation(a);
	
	   Animation a2 = AnimationUtils.loadAnimation(ctx, R.anim.scale_up);
	   a.reset();
	   // Clearing here also cancels the scale_down started just above within the same call, so
	   // scale_up is the animation left running on the view.
	   tv_p.clearAnimation();
	   tv_p.startAnimation(a2);
	
    }
    
    /**
     * @param txt
     * @param ctx 
     */
    public static void setErrorState(final EditText txt, final Context ctx){
    	
    	// A view keeps only one focus-change listener, so this replaces any listener set earlier.
    	// Whenever the field loses focus, control passes to removeErrorState with the same field
    	// and context.
    	txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					removeErrorState(txt,ctx);
				}
				
			}
		});
    	
    }
    
    /**
     * @param txt
     * @param ctx 
     */
    public static void setErrorStateCustomEditText(final CustomEditText txt, final Context ctx){
    	
    	// Same wiring as setErrorState, but for the custom field type, and it hands focus loss to
    	// removeErrorStateCustomEditText.
    	txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					removeErrorStateCustomEditText(txt,ctx);
				}
				
			}
		});
    	
    }
    
  
	/**
	 * @param min
	 * @param max
	 * @return
	 */
	public static int randInt(int min, int max) {
		Random rand = new Random();
		// nextInt(bound) returns 0 to bound-1, so adding min gives an inclusive range. For min 1
		// and max 6: nextInt(6) gives 0..5, and +1 gives 1..6. max must be at least min, and
		// max-min+1 must not overflow int. Otherwise the bound is zero or negative and nextInt
		// throws IllegalArgumentException.
		int randomNum = rand.nextInt((max - min) + 1) + min;
		
	    return randomNum;
	}
	
	/**
	 * @param ctx
	 */
	public static void resetAccount(Context ctx){
		// The user fields are overwritten with empty strings rather than removed, so readers see
		// "" instead of a missing key. IS_NEW_USER, PREF_LOGIN and any other keys in PREFS are
		// left as they are. commit writes synchronously before returning.
		SharedPreferences settings = ctx.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ID_APPUSER, "");
        editor.putString(USERNAME_APPUSER, "");
        editor.putString(FOTO_APPUSER, "");
        editor.putString(DATA_ISCRIZIONE, "");
        editor.commit();

	}
	
	

    /**
     * @param txt
     */
    public static void removeErrorState(EditText txt, Context ctx){
    	if(txt.getText().length()>0){
    		
    	}
    }
    
    /**
     * @param txt
     */
    public static void removeErrorStateCustomEditText(CustomEditText txt, Context ctx){
    	if(txt.getText().length()>0){
    		
    	}
    }
    
    /**
     * @param pDrawableName
     * @param context
     * @return
     */
    public static int getAndroidDrawable (String pDrawableName,Context context){
	    // The name has no extension, for example "stub". getIdentifier returns 0 when the package
	    // has no drawable with that name, so callers should check for 0 before using the id.
	    return context.getResources().getIdentifier(pDrawableName, "drawable", context.getPackageName());
    } 
    
    /**
     * @param ctx
     * @return
     */
    public static ArrayList<Category> getAllSectionFisherman(Context ctx){
		// Each entry is "inapp" with an empty slug, and titles come from string resources so they
		// follow the device language. List order, not id order, sets position: 1008 is added
		// before 1005, so the logout entry comes last.
		ArrayList<Category> allCategories = new ArrayList<Category>();
		
		
		////////////	FISHERMAN	//////////////
		
		allCategories.add(new Category(1000,ctx.getResources().getString(R.string.giornate_pesca),"inapp",""));	//FISHERMAN 
		allCategories.add(new Category(1001,ctx.getResources().getString(R.string.catture),"inapp",""));	//FISHERMAN 
		allCategories.add(new Category(1002,ctx.getResources().getString(R.string.montature),"inapp",""));	//FISHERMAN 
	    allCategories.add(new Category(1003,ctx.getResources().getString(R.string.luoghi) ,"inapp",""));	//FISHERMAN 
		allCategories.add(new Category(1004,ctx.getResources().getString(R.string.statistiche),"inapp",""));	//FISHERMAN 
	    allCategories.add(new Category(1008,ctx.getResources().getString(R.string.articoli),"inapp",""));	//FISHERMAN 
	    allCategories.add(new Category(1005,ctx.getResources().getString(R.string.logout),"inapp",""));	//FISHERMAN 
		return allCategories;
    }
    
	/**
	 * Each Category is built as id, title, type and slug. Each "subsection" entry follows the
	 * "section" it belongs to, and "main" entries act as group headers. Ids are not unique here: 0
	 * appears for both Contatti and Home, and 47 for both the CarpFishing section and its Esche
	 * subsection. Code that finds an entry by id alone can therefore match either one.
	 */
	public static ArrayList<Category> getAllCategories(Context ctx){
		ArrayList<Category> allCategories = new ArrayList<Category>();
		
        allCategories.add(new Category(0,"Contatti","contacts",""));	//LINK
	    	
		//////////////////////////////////////////////////
		////////////	FISHERMAN	//////////////
	    
	    new Preferiti(ctx);
	    // The ids 999 and 500 are the in-app entry points, and they are not part of the fetched
	    // sections that carry slugs.
	    allCategories.add(new Category(999,"Fisherman's Log","inapp",""));	//FISHERMAN
	    allCategories.add(new Category(500,"Preferiti","inapp",""));	//PREFERITI

		//////////////////////////////////////////////////
		////////////	HOME	//////////////
	    allCategories.add(new Category(0,"Home","section",""));	//SECTION    
	   
		//////////////////////////////////////////////////
		////////////	GUIDE E TUTORIAL	//////////////
	    allCategories.add(new Category(40,"GUIDE E TUTORIAL", "main",""));
		
	    
	    ////////////	PESCA SPORTIVA	//////////////
	    allCategories.add(new Category(44,"Pesca Sportiva","section","pesca-sportiva"));
	    
	    //ATTREZZATURA
	    allCategories.add(new Category(64,"Attrezzatura", "subsection","attrezzatura-pesca-sportiva"));//CATEGORY
	    
	    //ESCHE
	    allCategories.add(new Category(66,"Esche ed inneschi","subsection","esche-ed-inneschi-pesca-sportiva"));//CATEGORY
	   
	    //TECNICHE E LENZE
	    allCategories.add(new Category(65,"Tecniche e lenze", "subsection","tecniche-e-lenze-pesca-sportiva"));//CATEGORY
	   
	    //STAGIONI
	    allCategories.add(new Category(67,"Trote e stagioni", "subsection","trote-e-stagioni"));//CATEGORY
	    
	    //APPROFONDIMENTI
	    allCategories.add(new Category(68,"Approfondimenti", "subsection","approfondimenti-pesca-sportiva"));//CATEGORY

	    //RICETTE
	    allCategories.add(new Category(69,"Ricette","subsection","ricette"));//CATEGORY

		  //VIDEO
	    allCategories.add(new Category(134,"Video","subsection","video-pesca-sportiva"));//CATEGORY
	    
	    ////////////	PESCA IN MARE	//////////////

	    allCategories.add(new Category(43,"Pesca in mare", "section","mare"));
	    
	    //ATTREZZATURA
	    allCategories.add(new Category(56,"Attrezzatura", "subsection","attrezzatura-mare"));//CATEGORY
	    
	    //ESCHE
	    allCategories.add(new Category(54,"Esche ed inneschi", "subsection", "esche-ed-inneschi-mare"));//CATEGORY

	    //MONTATURE
	    allCategories.add(new Category(53,"Montature", "subsection", "montature-mare"));//CATEGORY
	   
	    //TECNICHE E LENZE
	    allCategories.add(new Category(50,"Tecniche e lenze", "subsection", "tecniche"));//CATEGORY
	   
	    //AZIONI DI PESCA
	    allCategories.add(new Category(55,"Azioni di pesca", "subsection", "azioni-di-pesca"));//CATEGORY
	  
	    //APPROFONDIMENTI
	    allCategories.add(new Category(57,"Approfondimenti", "subsection", "approfondimenti-mare"));//CATEGORY
	    
	    //VIDEO
	    allCategories.add(new Category(127,"Video", "subsection", "video-mare"));//CATEGORY
	    
	    ////////////	SPINNING	//////////////

	    allCategories.add(new Category(42,"Pesca a Spinning", "section", "spinning"));
	    
	    //ATTREZZATURA
	    allCategories.add(new Category(59,"Attrezzatura", "subsection", "attrezzatura-spinning"));
	    
	    //ESCHE
	    allCategories.add(new Category(61,"Esche ed inneschi", "subsection", "esche-ed-inneschi-spinning"));

	    //TECNICHE E LENZE
	    allCategories.add(new Category(60,"Tecniche e lenze", "subsection", "tecniche-e-lenze"));
	    
	    //PREDE
	    allCategories.add(new Category(63,"Prede", "subsection", "le-prede-spinning"));
	   
	    //APPROFONDIMENTI
	    allCategories.add(new Category(62,"Approfondimenti", "subsection", "approfondimenti-spinning"));
	    
	    //VIDEO
	    allCategories.add(new Category(129, "Video", "subsection", "video-spinning"));

	    ////////////	CARP FISHING	//////////////

	    allCategories.add(new Category(47,"CarpFishing", "section", "carpfishing"));
	    
	    //ATTREZZATURA
	    allCategories.add(new Category(45,"Attrezzatura", "subsection", "attrezzatura"));
	    
	    //ESCHE
	    allCategories.add(new Category(47,"Esche ed inneschi", "subsection", "esche-ed-inneschi"));

	    //MONTATURE
	    allCategories.add(new Category(46,"Montature", "subsection", "montature"));//CATEGORY
	    
	    //I RIG
	    allCategories.add(new Category(48,"I Rig", "subsection", "rig"));

	    //STAGIONI
	    allCategories.add(new Category(49,"Stagioni", "subsection", "stagioni"));
	    
	    //APPROFONDIMENTI
	    allCategories.add(new Category(52,"Approfondimenti", "subsection", "approfondimenti"));
	    
	    //VIDEO
	    allCategories.add(new Category(126,"Video", "subsection", "video"));

	    
	    ////////////	PESCA A MOSCA	//////////////
	    allCategories.add(new Category(51,"Pesca a mosca", "section", "pesca-a-mosca"));
	    
	    //ATTREZZATURA
	    allCategories.add(new Category(171,"Attrezzatura", "subsection", "attrezzatura-pesca-a-mosca"));
	    
	    //MOSCHE ED INSETTI
	    allCategories.add(new Category(172,"Mosche ed insetti", "subsection", "mosche-ed-insetti"));

	    //LANCI
	    allCategories.add(new Category(175,"I Lanci", "subsection", "lanci-pesca-mosca"));
	    
	    //TECNICHE DI PESCA
	    allCategories.add(new Category(173,"Tecniche di pesca", "subsection", "tecniche-pesca-mosca"));

	    //APPROFONDIMENTI
	    allCategories.add(new Category(174,"Approfondimenti", "subsection", "approfondimenti-pesca-mosca"));
	    
	    ////////////	PESCA SUB	//////////////
	    allCategories.add(new Category(196,"Pesca Sub", "section", "pesca-sub"));
	    
	    //ATTREZZATURA
	    allCategories.add(new Category(197,"Attrezzatura", "subsection", "pesca-sub-attrezzatura"));
	    
	    //TECNICHE DI PESCA
	    allCategories.add(new Category(198,"Tecniche di pesca", "subsection", "pesca-sub-tecniche"));

	    //APPROFONDIMENTI
	    allCategories.add(new Category(199,"Approfondimenti", "subsection", "pesca-sub-approfondimenti"));
	    
	    //SPECIE ITTICHE
	    allCategories.add(new Category(180,"Specie Ittiche", "section", "specie-ittiche"));
	    
	    
	    //I NODI
	    allCategories.add(new Category(71,"Nodi", "section", "i-nodi"));
	    
	    //NOTIZIE
	    allCategories.add(new Category(1,"Notizie", "section", "notizie"));
	    
	    //CATEGORIE NOTIZIE
	    allCategories.add(new Category(92,"Carpfishing", "subsection", "carpfishing-notizie"));
	    // These news subsections belong to the Notizie section added just above, and each slug
	    // differs from its counterpart in the main sections.
	    allCategories.add(new Category(94,"Pesca sportiva", "subsection", "pesca-sportiva-notizie"));
	    allCategories.add(new Category(93,"Pesca in mare", "subsection", "pesca-in-mare"));
	    allCategories.add(new Category(95,"Spinning", "subsection", "pesca-a-spinning"));

	    //VIDEO
	    allCategories.add(new Category(70,"Video", "section", "i-video"));
	    
	    //LICENZE
	    allCategories.add(new Category(72,"Licenze", "section", "le-licenze"));

		//////////////////////////////////////////////////
		////////////	METEO	//////////////
	    allCategories.add(new Category(333,"Meteo","inapp",""));
	    
	    
		//////////////////////////////////////////////////
		////////////	CONTRIBUISCI	//////////////
	    allCategories.add(new Category(334,"CONTRIBUISCI", "main", ""));
 
	    // These four in-app actions are grouped under the CONTRIBUISCI header added just above
	    // them.
	    allCategories.add(new Category(335,"Seguici", "inapp", ""));
	    allCategories.add(new Category(336,"Segnala un problema","inapp",""));
	    allCategories.add(new Category(337,"Vota","inapp",""));
	    allCategories.add(new Category(338,"Invita un amico","inapp",""));

		return allCategories;
	}
	
	/**
	 * @param number
	 * @return
	 */
	   public static boolean isInteger( String number ) {
	        // parseInt accepts an optional sign and decimal digits within int range only. null,
	        // "", " 5", "1.0" and "2147483648" all throw NumberFormatException and give false.
	        boolean result = false;
	        try {
	            Integer.parseInt( number );
	            result = true;
	        } catch( NumberFormatException e ) {
	            // It is not an Integer
	        }
	        return result;
	    }
	   
	   
    /**
     * @param ctx
     * @return
     */
    public static ProgressDialog showMyLoader(Context ctx, boolean cancelable){
     	// The dialog is returned without being shown; the user can dismiss it only if cancelable.
     	ProgressDialog spinDialog = new ProgressDialog(ctx);
     	// The dialog is an indeterminate spinner with a fixed Italian message, so it shows no
     	// progress value.
     	spinDialog.setIndeterminate(true);
     	spinDialog.setCancelable(cancelable);
     	spinDialog.setMessage("Caricamento...");
    	return spinDialog;
    }
    
    /**
     * @param ctx
     * @return
     */
    public static ProgressDialog showMyLoaderDismissable(Context ctx){
     	// Gives the same dialog as showMyLoader(ctx, true).
     	ProgressDialog spinDialog = new ProgressDialog(ctx);
     	spinDialog.setIndeterminate(true);
     	spinDialog.setCancelable(true);
     	spinDialog.setMessage("Caricamento...");
    	return spinDialog;
    }
    
    /**
     * @param ctx
     * @return
     */
    public static ProgressDialog showMyLoaderNoautoshow(Context ctx, boolean cancelable){
     	// Configured exactly like showMyLoader with the same cancelable flag, and it is also
     	// returned unshown.
     	ProgressDialog spinDialog = new ProgressDialog(ctx);
     	spinDialog.setIndeterminate(true);
     	spinDialog.setCancelable(cancelable);
     	spinDialog.setMessage("Caricamento...");
    	return spinDialog;
    }
    

    /**
     * @param ctx
     * @return
     */
    public static ProgressDialog showMySaverLoader(Context ctx){
    	// Always cancelable, so the back key can dismiss it while the save continues.
    	final ProgressDialog spinDialog = new ProgressDialog(ctx);
    	spinDialog.setIndeterminate(true);
    	spinDialog.setCancelable(true);
    	spinDialog.setMessage("Caricamento...");
		return spinDialog;
    }
    
    
    /**
     * @param ctx
     * @return
     */
    public static Dialog showShareDialog(Context ctx,String type){
    	// type is passed unchanged to ShareDialog. The dialog is returned unshown and can be
    	// cancelled with back or an outside touch.
    	final Dialog spinDialog =  new ShareDialog(ctx,type);
    	spinDialog.setCancelable(true);
    	return spinDialog;
    }

	/**
	 * @param TAG
	 * @param VALUE
	 */
	public static void Logv(String TAG, String VALUE){
		// Nothing reaches logcat when the debug flag is false, but the caller still builds the
		// message string first.
		if(AppConstants.isDebugEnabled){
			Log.v(TAG, VALUE);
		}
	}
	
	/**
	 * @param TAG
	 * @param VALUE
	 */
	public static void Logi(String TAG, String VALUE){
		if(AppConstants.isDebugEnabled){
			Log.i(TAG, VALUE);
		}
	}
	
	/**
	 * @param TAG
	 * @param VALUE
	 */
	public static void Loge(String TAG, String VALUE, Throwable e){
		// The throwable's stack trace is logged together with the message, and it too is dropped
		// when the flag is false.
		if(AppConstants.isDebugEnabled){
			Log.e(TAG, VALUE, e);
		}
		
	}
	
	/**
	 * @param stream
	 * @param out
	 */
	public static void CopyStream(InputStream stream, OutputStream out) throws IOException
	{
	    // Data moves in chunks of at most 1024 bytes. For example, a 2500-byte stream is usually
	    // written as 1024, 1024 and 452 bytes before read returns -1.
	    final int buffer_size = 1024;
	    try
	    {
	        byte[] bytes = new byte[buffer_size];
	        for (;;)
	        {
	            // read returns -1 only at end of stream. A shorter count writes just the bytes
	            // filled. A failed read or write reaches the caller, and neither stream is closed here.
	            int count = stream.read(bytes, 0, buffer_size);
	            if (count == -1)
	                break;
	            out.write(bytes, 0, count);
	        }
	    }
	    catch (IOException ex)
	    {
	    	// The exception reaches the caller unchanged. Bytes already written stay in out.
	    	throw ex;
	    }
	}
	/**
	 * @param s
	 * @return
	 */
	public static String toCamelCase(String s)
	{
	    // split drops trailing empty parts, but a leading or doubled underscore yields an empty
	    // part, and toProperCase then throws StringIndexOutOfBoundsException. "ORDER_CATTURE"
	    // becomes "Order" + "Catture" = "OrderCatture", with the first letter also capitalised.
	    String[] parts = s.split("_");
	    String camelCaseString = "";
	    for (String part : parts){
	        camelCaseString = camelCaseString + toProperCase(part);
	    }
	    return camelCaseString;
	}

	/**
	 * @param s
	 * @return
	 */
	public static String toProperCase(String s) {
	    // Case mapping uses Italian rules: "cANE" becomes "Cane". An empty string throws
	    // StringIndexOutOfBoundsException.
	    return s.substring(0, 1).toUpperCase(Locale.ITALY) +
	               s.substring(1).toLowerCase(Locale.ITALY);
	}
	
	
	/**
	 * @param ctx
	 * @return
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo returns null when there is no default network, and that case
	    // reports offline.
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is still connecting counts as online, so a request can still fail right
	    // after this returns true.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	public static void showConnectionError(Context context){
		// The message is fixed Italian text shown as a short toast. The call must run on a thread
		// with a Looper, normally the main thread.
		Toast.makeText(context, "Rete assente, controlla la tua connessione", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * @param context
	 * @param message
	 */
	public static void showTextError(Context context,String message){
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * @param milliSeconds
	 * @return
	 */
	public static String getDate(long milliSeconds)
	{
	     // hh is the 12-hour clock and the pattern has no AM/PM marker, so 01:30 and 13:30 both
	     // render as "01:30". Calendar uses the default time zone: 0 ms in a UTC zone gives
	     // "01/01/1970 12:00".
	     SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy hh:mm", Locale.getDefault()); 
	     Calendar calendar = Calendar.getInstance();
	     calendar.setTimeInMillis(milliSeconds);
	     return formatter.format(calendar.getTime());
	}
	
	
	/**
	 * @param rows
	 * @return
	 */
	public static List<String> getLalbesSpinner(List<String[]> rows){

		List<String> ret = new ArrayList<String>();

		// Each row must have at least three entries. Column 2 of every row is taken in list order,
		// and a null there is added as null.
		for(int i=0;i<rows.size();i++){
	   		String param = rows.get(i)[2];	   		
	   		ret.add(param);
		}
		
		return ret;
		
	}
	
	/**
	 * @param giornate
	 * @param luoghi
	 * @return
	 */
	public static List<String> getLalbesSpinnerGiornate(List<String[]> giornate, List<String[]> luoghi){

		List<String> ret = new ArrayList<String>();

		for(int i=0;i<giornate.size();i++){
	   		String param = giornate.get(i)[2];
	   		
	   		// Column 4 of a day row is a place reference matched against column 3 of each place
	   		// row, and null, "" and "0" mean no place. Day rows need at least five entries and
	   		// place rows at least four.
	   		if(giornate.get(i)[4]!=null&&!giornate.get(i)[4].equals("")&&!giornate.get(i)[4].equals("0")&&luoghi.size()>0){
	   			for(int j=0;j<luoghi.size();j++){
	   				// Every matching place is appended, not just the first. A day labelled "Day 1"
	   				// whose reference matches a place named "North shore" becomes "Day 1 - North
	   				// shore", and two matches append twice.
	   				if(giornate.get(i)[4].equals(luoghi.get(j)[3])){
	   					param = param+" - "+luoghi.get(j)[2];
	   				}
	   			}
	   		}

	   		ret.add(param);
		}
		
		return ret;
		
	}
	public static String changeAlpha(int alpha){

	    // Only the low 24 bits are kept and printed as six uppercase hex digits, then "#0000" is
	    // stripped. 128 gives "#000080" and then "80". 255 gives "FF". -1 gives "#FFFFFF". Any
	    // value above 255 keeps its "#" prefix, for example 0x1234 gives "#001234".
	    return String.format("#%06X", (0xFFFFFF & alpha)).replace("#0000", "");
	}
	
	/**
	 * @param file_path
	 * @param img_view
	 * @param ctx
	 * @return
	 */
	public static String getImageFromPath(String file_path, ImageView img_view, Context ctx){
		
		File imgFile = new File(file_path);
		String ret_path = "";
		// The file path is returned only when the file exists; otherwise the result is "" and the
		// view shows the stub drawable.
		if(imgFile.exists()){
			ret_path = file_path;
		    // decodeFile loads the image at full resolution and returns null if the file is not a
		    // decodable image. setImageBitmap(null) then leaves the view empty.
		    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    img_view.setImageBitmap(myBitmap);
		}else{
			img_view.setImageDrawable(ctx.getResources().getDrawable(R.drawable.stub));
		}
		return ret_path;
	}
	
	/**
	 * @param date
	 * @return
	 * @throws ParseException 
	 */
	public static String formatDate(String date, String format, Context ctx) throws ParseException{
		
		// Any text containing "Seleziona" is treated as an unpicked placeholder and returned
		// unchanged.
		if(!date.contains("Seleziona")){
			String[] parts = date.split("/");
			
			if(parts.length<2){
				// The "-" separator is tried only when "/" yields fewer than two parts. Either
				// way, fewer than three parts throws ArrayIndexOutOfBoundsException at the next
				// line.
				parts = date.split("-");
			}
			
			// The input is read as day, month, year and reordered into yyyy-MM-dd. For example,
			// parts [dd, MM, yyyy] become "yyyy-MM-dd".
			String iso_date = parts[2]+"-"+parts[1]+"-"+parts[0];
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
			 
			// SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into
			// the next month instead of throwing. Text that cannot be parsed at all throws
			// ParseException.
			Date ss = sdf.parse(iso_date);
			// Output uses the Italian locale, so a pattern with MMMM or EEEE gives Italian month
			// and day names.
			SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.ITALIAN);
			date = sdf2.format(ss);
		}
		return date;
	}
	
	/**
	 * @param date
	 * @return
	 * @throws ParseException 
	 */
	public static String formatDateNoContext(String date, String format) throws ParseException{
		
		// Follows the same steps and the same failure cases as formatDate.
		if(!date.contains("Seleziona")){
			String[] parts = date.split("/");
			
			if(parts.length<2){
				parts = date.split("-");
			}
			
			String iso_date = parts[2]+"-"+parts[1]+"-"+parts[0];
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);
			 
			Date ss = sdf.parse(iso_date);
			SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.ITALIAN);
			date = sdf2.format(ss);
		}
		return date;
	}
	
	/**
	 * @param date
	 * @return
	 * @throws ParseException 
	 */
	public static String formatDateISO(String date, String format) throws ParseException{
		
		if(!date.contains("Seleziona")){
			
			// The input must start with "yyyy-MM-dd HH:mm:ss", where HH is 24-hour. A date with no
			// time part throws ParseException, and any text after the seconds is ignored.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ITALIAN);
			 
			Date ss = sdf.parse(date);
			SimpleDateFormat sdf2 = new SimpleDateFormat(format, Locale.ITALIAN);
			date = sdf2.format(ss);
		}
		return date;
	}
	
	/**
	 * @param addressStr
	 * @param ctx
	 * @return
	 */
    public static LatLng getLocationFromAddress(String addressStr, Context ctx) 
    { 
        // (0, 0) is returned both when no address matches and when the lookup fails, so callers
        // cannot tell a failure from a real point at those coordinates.
        double latitude= 0; 
        double longitude= 0; 

        Geocoder geoCoder = new Geocoder(ctx, Locale.getDefault()); 
	        try 
	        { 
	            // At most one result is requested. The call blocks until the geocoding service
	            // answers.
	            List<Address> addresses = geoCoder.getFromLocationName(addressStr, 1); 
	            if (addresses.size() > 0) 
	            { 
	                latitude= addresses.get(0).getLatitude(); 
	                longitude= addresses.get(0).getLongitude(); 
	            } 
	        } 
	        catch (IOException ioException) 
	        { 
	        	 
	        } 
        LatLng pos = new LatLng(latitude,longitude);
		return pos; 
          
    }
	
    /**
     * @param s
     * @return
     */
    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text hashes the same only
            // where that charset matches.
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // 0xFF & turns the signed byte into 0..255, so -1 becomes "ff" and not a negative
                // value. Padding makes each byte exactly two characters, for example 0x0A gives
                // "a" and then "0a", so the result is 32 lowercase hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable, and the caller then receives "".
        return "";
    }
    

    /**
     * @param c
     * @param windowToken
     */
    public static void closeKeyboard(Context c, IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // windowToken comes from a view's getWindowToken. Flags of 0 hide the keyboard however it
        // was opened, and nothing happens when that window does not hold the input.
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }
	
	
	 
	    /**
	     * @param ctx
	     * @return
	     */
	    public static boolean isFacebookInstalled(Context ctx) {
	        try {
	        	// The flags value 0 asks only whether the package exists. A missing package throws
	        	// NameNotFoundException, which is turned into false.
	        	ctx.getPackageManager().getApplicationInfo("com.facebook.katana", 0); 
	            return true;
	        } catch (PackageManager.NameNotFoundException e) {
	            return false;
	        }
	    }
	    
	    /**
	     * @param cursor
	     * @return
	     */
	    public static JSONArray cur2Json(Cursor cursor) {

	        JSONArray resultSet     = new JSONArray();
	        // Rows are read from the first row regardless of the cursor's current position. An
	        // empty cursor is already after the last row, so the result is an empty array.
	        cursor.moveToFirst();
	        while (cursor.isAfterLast() == false) {

	            int totalColumn = cursor.getColumnCount();
	            JSONObject rowObject = new JSONObject();
	            for (int i = 0; i < totalColumn; i++) {
	                if (cursor.getColumnName(i) != null) {
	                    try {
	                        // Every value is read as a string, so numbers arrive as text. A SQL
	                        // NULL gives null, which removes the key, so that column is missing
	                        // from the row. Duplicate column names keep the last value.
	                        rowObject.put(cursor.getColumnName(i), cursor.getString(i));
	                    } catch (Exception e) {
	                    	// A column that cannot be read as a string is logged (only when debug
	                    	// is on) and skipped, and the rest of the row is still added.
	                    	Utils.Logv(TAG, e.getMessage());
	                    }
	                }

	            }
	            resultSet.put(rowObject);
	            cursor.moveToNext();
	        }
	        // The cursor is closed here, so the caller must not use it after this returns.
	        cursor.close();
	        return resultSet;
	    }

}
