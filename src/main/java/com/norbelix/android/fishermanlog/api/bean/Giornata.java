package com.norbelix.android.fishermanlog.api.bean;

import org.json.JSONException;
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
	 * Legge le chiavi in quest'ordine e si ferma alla prima mancante o di tipo errato, come gli
	 * altri bean: i campi successivi restano a 0 o null.
	 */
	public Giornata(JSONObject jObj) {
		try {
			this.timestamp = jObj.getString("timestamp");
			this.privacy = jObj.getInt("privacy");
			this.lastmod = jObj.getString("lastmod");
			this.id_giornate = jObj.getInt("id_giornate");
			this.fk_id_appuser = jObj.getInt("fk_id_appuser");
			this.fk_id_luoghi = jObj.getInt("fk_id_luoghi");
			this.fk_id_montatura = jObj.getInt("fk_id_montatura");
			this.hash = jObj.getString("hash");
			this.data_giornata = jObj.getString("data_giornata");
			this.ora = jObj.getString("ora");
			this.ora_fine = jObj.getString("ora_fine");
			this.fk_id_stagione = jObj.getInt("fk_id_stagione");
			this.tempo = jObj.getInt("tempo");
			this.temperatura = jObj.getInt("temperatura");
			this.pressione = jObj.getInt("pressione");
			this.umidita = jObj.getInt("umidita");
			this.commento = jObj.getString("commento");
			this.foto_url = jObj.getString("foto_url");
			this.stato = jObj.getInt("stato");
			this.nome_luogo = jObj.getString("nome_luogo");
			this.totale_prede = jObj.getInt("totale_prede");
			this.totale_peso = jObj.getString("totale_peso");
		} catch (JSONException e) {

		}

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
