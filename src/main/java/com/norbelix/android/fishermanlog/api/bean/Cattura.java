/*
 * Holds one catch row as returned by the API. The JSON constructor copies each key into the public
 * field of the same name, and the getters return those fields unchanged. The empty constructor
 * leaves every field at its Java default of 0 or null.
 */
package com.norbelix.android.fishermanlog.api.bean;

import org.json.JSONObject;

/**
 * DB CATTURA
 * nome_specie, nome_montatura, nome_luogo e luogo_indirizzo arrivano gia' uniti dal server.
 */
public class Cattura {

	public String timestamp;
	public int privacy;
	public String lastmod;

	/**
	 * id_catture identifies this catch, and the fk_ fields point to the owner and related records;
	 * optInt gives 0 when a key is absent.
	 */
	public int id_catture;
	public int fk_id_appuser;
	public int fk_id_specie;
	public int fk_id_montatura;
	public int fk_id_giornate;
	public int fk_id_luoghi;
	public String hash;
	public String data_cattura;
	public String ora;
	/**
	 * Measures are kept as strings, while temperatura below is an int.
	 */
	public String peso;
	public String lunghezza;
	public String circonferenza;
	public String esca;
	/**
	 * Same keys that the catch form fills with spinner positions for season and weather.
	 */
	public int fk_id_stagione;
	public int fk_id_tempo;
	/**
	 * Read with optInt, so a numeric string is accepted and a decimal is truncated: "12.7" becomes
	 * 12, and non-numeric text gives 0.
	 */
	public int temperatura;
	public String commento;
	public String foto;
	public int stato;

	/**
	 * Display names filled in by the server; no matching id is read for them.
	 */
	public String nome_specie;
	public String nome_montatura;
	public String nome_luogo;
	public String luogo_indirizzo;

	/**
	 * costruttore vuoto per inizializzazione
	 */
	public Cattura() {

	}

	/**
	 * Legge ogni chiave da sola, come gli altri bean: una mancante o di tipo errato lascia a 0 o ""
	 * solo il proprio campo.
	 */
	public Cattura(JSONObject jObj) {
		// A missing key leaves its own field at "" from optString or 0 from optInt without
		// affecting the other fields, and no exception is thrown.
		this.timestamp = jObj.optString("timestamp");
		this.privacy = jObj.optInt("privacy");
		this.lastmod = jObj.optString("lastmod");
		this.id_catture = jObj.optInt("id_catture");
		this.fk_id_appuser = jObj.optInt("fk_id_appuser");
		this.fk_id_specie = jObj.optInt("fk_id_specie");
		this.fk_id_montatura = jObj.optInt("fk_id_montatura");
		this.fk_id_giornate = jObj.optInt("fk_id_giornate");
		this.fk_id_luoghi = jObj.optInt("fk_id_luoghi");
		this.hash = jObj.optString("hash");
		this.data_cattura = jObj.optString("data_cattura");
		this.ora = jObj.optString("ora");
		this.peso = jObj.optString("peso");
		this.lunghezza = jObj.optString("lunghezza");
		this.circonferenza = jObj.optString("circonferenza");
		this.esca = jObj.optString("esca");
		this.fk_id_stagione = jObj.optInt("fk_id_stagione");
		this.fk_id_tempo = jObj.optInt("fk_id_tempo");
		this.temperatura = jObj.optInt("temperatura");
		this.commento = jObj.optString("commento");
		this.foto = jObj.optString("foto");
		this.stato = jObj.optInt("stato");
		this.nome_specie = jObj.optString("nome_specie");
		this.nome_montatura = jObj.optString("nome_montatura");
		this.nome_luogo = jObj.optString("nome_luogo");
		this.luogo_indirizzo = jObj.optString("luogo_indirizzo");

	}

	/**
	 * Plain getters with no setters; because the fields are public, they can also be assigned
	 * directly.
	 */
	public int getId_catture() {
		return id_catture;
	}
	public int getFk_id_appuser() {
		return fk_id_appuser;
	}
	public int getFk_id_specie() {
		return fk_id_specie;
	}
	public int getFk_id_montatura() {
		return fk_id_montatura;
	}
	public int getFk_id_giornate() {
		return fk_id_giornate;
	}
	public int getFk_id_luoghi() {
		return fk_id_luoghi;
	}
	public String getHash() {
		return hash;
	}
	public String getData_cattura() {
		return data_cattura;
	}
	public String getOra() {
		return ora;
	}
	public String getPeso() {
		return peso;
	}
	public String getLunghezza() {
		return lunghezza;
	}
	public String getCirconferenza() {
		return circonferenza;
	}
	public String getEsca() {
		return esca;
	}
	public int getFk_id_stagione() {
		return fk_id_stagione;
	}
	public int getFk_id_tempo() {
		return fk_id_tempo;
	}
	public int getTemperatura() {
		return temperatura;
	}
	public String getCommento() {
		return commento;
	}
	public String getFoto() {
		return foto;
	}
	public int getStato() {
		return stato;
	}
	public String getNome_specie() {
		return nome_specie;
	}
	public String getNome_montatura() {
		return nome_montatura;
	}
	public String getNome_luogo() {
		return nome_luogo;
	}
	public String getLuogo_indirizzo() {
		return luogo_indirizzo;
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
