/*
 * Holds one fishing day as the server sends it: the ids of the user, luogo, montatura and
 * stagione, the date and hours, the weather readings, the comment, the photo name and the totals
 * the server works out. The JSON constructor copies each key into the public field of the same
 * name. The empty constructor leaves every String null and every int 0, so text fields differ
 * between the two ways of building a bean. Only the id and the date have setters; other fields are
 * public and read through getters.
 */
package com.norbelix.android.fishermanlog.api.bean;

import org.json.JSONObject;

/**
 * DB GIORNATA
 * nome_luogo, totale_prede e totale_peso sono calcolati dal server (luogo e catture della
 * giornata).
 */
public class Giornata {

	public String timestamp;
	public int privacy;
	public String lastmod;

	public int id_giornate;
	public int fk_id_appuser;
	public int fk_id_luoghi;
	public int fk_id_montatura;
	public String hash;
	public String data_giornata;
	public String ora;
	public String ora_fine;
	public int fk_id_stagione;
	public int tempo;
	public int temperatura;
	public int pressione;
	public int umidita;
	public String commento;
	public String foto_url;
	public int stato;

	public String nome_luogo;
	public int totale_prede;
	public String totale_peso;

	/**
	 * costruttore vuoto per inizializzazione
	 */
	public Giornata() {

	}

	/**
	 * Legge ogni chiave da sola, come gli altri bean: una mancante o di tipo errato lascia a 0 o ""
	 * solo il proprio campo.
	 */
	public Giornata(JSONObject jObj) {
		this.timestamp = jObj.optString("timestamp");
		this.privacy = jObj.optInt("privacy");
		this.lastmod = jObj.optString("lastmod");
		this.id_giornate = jObj.optInt("id_giornate");
		this.fk_id_appuser = jObj.optInt("fk_id_appuser");
		this.fk_id_luoghi = jObj.optInt("fk_id_luoghi");
		this.fk_id_montatura = jObj.optInt("fk_id_montatura");
		this.hash = jObj.optString("hash");
		this.data_giornata = jObj.optString("data_giornata");
		this.ora = jObj.optString("ora");
		this.ora_fine = jObj.optString("ora_fine");
		this.fk_id_stagione = jObj.optInt("fk_id_stagione");
		this.tempo = jObj.optInt("tempo");
		this.temperatura = jObj.optInt("temperatura");
		this.pressione = jObj.optInt("pressione");
		this.umidita = jObj.optInt("umidita");
		this.commento = jObj.optString("commento");
		// On Android, a key holding JSON null gives the text "null" here, not an empty string.
		// mostraFoto in BaseFormActivity skips both values.
		this.foto_url = jObj.optString("foto_url");
		this.stato = jObj.optInt("stato");
		this.nome_luogo = jObj.optString("nome_luogo");
		this.totale_prede = jObj.optInt("totale_prede");
		// Kept as text: optString turns a numeric JSON value into its string form, so a weight
		// sent as 2.5 arrives as "2.5". optInt, as used for totale_prede, would cut it to 2.
		this.totale_peso = jObj.optString("totale_peso");

	}

	public void setId_giornate(int id_giornate) {
		this.id_giornate = id_giornate;
	}

	public void setData_giornata(String data_giornata) {
		this.data_giornata = data_giornata;
	}

	public int getId_giornate() {
		return id_giornate;
	}
	public int getFk_id_appuser() {
		return fk_id_appuser;
	}
	public int getFk_id_luoghi() {
		return fk_id_luoghi;
	}
	public int getFk_id_montatura() {
		return fk_id_montatura;
	}
	public String getHash() {
		return hash;
	}
	public String getData_giornata() {
		return data_giornata;
	}
	public String getOra() {
		return ora;
	}
	public String getOra_fine() {
		return ora_fine;
	}
	public int getFk_id_stagione() {
		return fk_id_stagione;
	}
	public int getTempo() {
		return tempo;
	}
	public int getTemperatura() {
		return temperatura;
	}
	public int getPressione() {
		return pressione;
	}
	public int getUmidita() {
		return umidita;
	}
	public String getCommento() {
		return commento;
	}
	public String getFoto_url() {
		return foto_url;
	}
	public int getStato() {
		return stato;
	}
	public String getNome_luogo() {
		return nome_luogo;
	}
	public int getTotale_prede() {
		return totale_prede;
	}
	public String getTotale_peso() {
		return totale_peso;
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
