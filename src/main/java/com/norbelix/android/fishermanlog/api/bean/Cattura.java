package com.norbelix.android.fishermanlog.api.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DB CATTURA
 * nome_specie, nome_montatura, nome_luogo e luogo_indirizzo arrivano gia' uniti dal server.
 */
public class Cattura {

	public String timestamp;
	public int privacy;
	public String lastmod;

	public int id_catture;
	public int fk_id_appuser;
	public int fk_id_specie;
	public int fk_id_montatura;
	public int fk_id_giornate;
	public int fk_id_luoghi;
	public String hash;
	public String data_cattura;
	public String ora;
	public String peso;
	public String lunghezza;
	public String circonferenza;
	public String esca;
	public int fk_id_stagione;
	public int fk_id_tempo;
	public int temperatura;
	public String commento;
	public String foto;
	public int stato;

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
	 * Legge le chiavi in quest'ordine e si ferma alla prima mancante o di tipo errato, come gli
	 * altri bean: i campi successivi restano a 0 o null.
	 */
	public Cattura(JSONObject jObj) {
		try {
			this.timestamp = jObj.getString("timestamp");
			this.privacy = jObj.getInt("privacy");
			this.lastmod = jObj.getString("lastmod");
			this.id_catture = jObj.getInt("id_catture");
			this.fk_id_appuser = jObj.getInt("fk_id_appuser");
			this.fk_id_specie = jObj.getInt("fk_id_specie");
			this.fk_id_montatura = jObj.getInt("fk_id_montatura");
			this.fk_id_giornate = jObj.getInt("fk_id_giornate");
			this.fk_id_luoghi = jObj.getInt("fk_id_luoghi");
			this.hash = jObj.getString("hash");
			this.data_cattura = jObj.getString("data_cattura");
			this.ora = jObj.getString("ora");
			this.peso = jObj.getString("peso");
			this.lunghezza = jObj.getString("lunghezza");
			this.circonferenza = jObj.getString("circonferenza");
			this.esca = jObj.getString("esca");
			this.fk_id_stagione = jObj.getInt("fk_id_stagione");
			this.fk_id_tempo = jObj.getInt("fk_id_tempo");
			this.temperatura = jObj.getInt("temperatura");
			this.commento = jObj.getString("commento");
			this.foto = jObj.getString("foto");
			this.stato = jObj.getInt("stato");
			this.nome_specie = jObj.getString("nome_specie");
			this.nome_montatura = jObj.getString("nome_montatura");
			this.nome_luogo = jObj.getString("nome_luogo");
			this.luogo_indirizzo = jObj.getString("luogo_indirizzo");
		} catch (JSONException e) {

		}

	}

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
