/*
 * Holds one place record as plain public fields, built from a JSON object, from a full positional
 * argument list, or empty and then filled through setters. The col_ constants name the record's
 * columns and spell the same keys the JSON constructor reads, but that constructor uses its own
 * string literals, so a key has to be changed in both places. No method checks or converts a
 * value: every getter returns the field as stored and every setter overwrites it.
 */
package com.norbelix.android.fishermanlog.api.bean;

import org.json.JSONObject;

/**
 * DB LUOGO
 */
public class Luogo {
	
	public String timestamp;
	public int privacy;
	public String lastmod;
	
	public int id_luoghi;
	public int fk_id_appuser;
	public int fk_id_tipologia;
	public String hash;
	public String nome;
	public String foto;
	public String descrizione;
	public String indirizzo;
	public String provincia;
	/**
	 * Coordinates are kept as strings exactly as received; optString in the JSON constructor turns
	 * a numeric JSON value into its text form, so no parsing happens here.
	 */
	public String latitude;
	public String longitude;
	public int stato;
	
	/**
	 * Each constant's text equals the field name and JSON key it matches, for example col_nome is
	 * "nome" and col_latitude is "latitude"; the parsing constructor below does not read these
	 * constants.
	 */
	public static String col_id_luoghi     = "id_luoghi";
	public static String col_fk_id_appuser = "fk_id_appuser";
	public static String col_fk_id_tipologia  = "fk_id_tipologia";
	public static String col_hash  = "hash";
	public static String col_nome  = "nome";
	public static String col_descrizione  = "descrizione";
	public static String col_indirizzo  = "indirizzo";
	public static String col_provincia = "provincia";
	public static String col_latitude      = "latitude";
	public static String col_longitude     = "longitude";
	public static String col_stato  = "stato";
	public static String col_foto  = "foto";
	
	public static String col_privacy = "privacy";
	public static String col_lastmod  = "lastmod";
	public static String col_timestamp = "timestamp";
	
	/**
	 * Parameter order differs from field order: foto comes last, after stato, so a call written
	 * against the field list would put foto in the wrong slot. Every argument is stored as given,
	 * null included.
	 */
	public Luogo(String timestamp, int privacy, String lastmod, int id_luoghi,
			int fk_id_appuser, int fk_id_tipologia, String hash, String nome,
			String descrizione, String indirizzo,
			String provincia, String latitude, String longitude, int stato, String foto) {
		super();
		this.timestamp = timestamp;
		this.privacy = privacy;
		this.lastmod = lastmod;
		this.id_luoghi = id_luoghi;
		this.fk_id_appuser = fk_id_appuser;
		this.fk_id_tipologia = fk_id_tipologia;
		this.hash = hash;
		this.nome = nome;
		this.foto = foto;
		this.descrizione = descrizione;
		this.indirizzo = indirizzo;
		this.provincia = provincia;
		this.latitude = latitude;
		this.longitude = longitude;
		this.stato = stato;
	}
	
	/**
	 * Reads each key on its own: a missing or mistyped one leaves only its own field at 0 or "",
	 * and every other field keeps the value the record holds.
	 */
	public Luogo(JSONObject jObj) {
		this.timestamp = jObj.optString("timestamp");
		// optInt on a fractional number keeps only the integer part, so "privacy": 1.9 stores 1.
		this.privacy = jObj.optInt("privacy");
		this.lastmod = jObj.optString("lastmod");
		this.id_luoghi = jObj.optInt("id_luoghi");
		this.fk_id_appuser = jObj.optInt("fk_id_appuser");
		this.fk_id_tipologia = jObj.optInt("fk_id_tipologia");
		this.hash = jObj.optString("hash");
		this.nome = jObj.optString("nome");
		this.descrizione = jObj.optString("descrizione");
		this.indirizzo = jObj.optString("indirizzo");
		this.foto = jObj.optString("foto");
		this.provincia = jObj.optString("provincia");
		this.latitude = jObj.optString("latitude");
		this.longitude = jObj.optString("longitude");
		this.stato = jObj.optInt("stato");
		
	}

	/**
	 * costruttore vuoto per inizializzazione
	 */
	public Luogo() {
		
	}

	/**
	 * Setters and getters only assign or return a field. No setter checks ranges or nulls, so a
	 * null set here stays null, unlike the "" the JSON constructor gives for a missing key.
	 */
	public void setId_luoghi (int id_luoghi) {
		this.id_luoghi = id_luoghi;
	}
	
	
	public void setFk_id_appuser(int fk_id_appuser) {
		this.fk_id_appuser = fk_id_appuser;
	}
	
	
	public void setFk_id_tipologia(int fk_id_tipologia) {
		this.fk_id_tipologia = fk_id_tipologia;
	}
	
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	
	public void setNome(String nome) {
		this.nome = nome;
	}
	
	
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	
	
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	
	public void setFoto(String foto) {
		this.foto = foto;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public void setStato(int stato) {
		this.stato = stato;
	}
	
	public void setPrivacy(int privacy) {
		this.privacy = privacy;
	}
	
	public void setLastmod(String lastmod) {
		this.lastmod = lastmod;
	}
	
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
    /**
     * Getters return the stored value directly; an object made with the empty constructor returns
     * null for every String field until its setter runs.
     */
    public int getId_luoghi() {
		return id_luoghi;
	}
	public int getFk_id_appuser() {
		return fk_id_appuser;
	}
	public int getFk_id_tipologia() {
		return fk_id_tipologia;
	}
	public String getHash() {
		return hash;
	}
	public String getNome() {
		return nome;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public String getIndirizzo() {
		return indirizzo;
	}
	public String getProvincia() {
		return provincia;
	}
	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public int getStato() {
		return stato;
	}
	public String getFoto() {
		return foto;
	}
	public int getPrivacy() {
		
		return privacy;
	}
	public String getLastmod() {
		
		return lastmod;
	}

	public String getTimestamp() {
		
		return timestamp;
	}
	
}
