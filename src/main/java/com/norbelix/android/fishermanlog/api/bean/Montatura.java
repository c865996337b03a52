/*
 * Holds one montatura record as public fields, filled from a JSON object, from positional
 * arguments, or left empty for the setters to fill. Getters and setters pass values straight
 * through with no checks, and nothing here sends or stores the record.
 */
package com.norbelix.android.fishermanlog.api.bean;

import org.json.JSONObject;

public class Montatura {
	
	public int id_montature;
	public int fk_id_appuser;
	public String hash;
	public String nome;
	public String descrizione;
	public String timestamp;
	public int stato;
	
	public int privacy;
	public String lastmod;
	
	/**
	 * costruttore vuoto per inizializzazione
	 */
	public Montatura() {
	}

	/**
	 * timestamp is the last parameter but is assigned first. lastmod and timestamp are both plain
	 * strings, so swapping them at a call site still compiles.
	 */
	public Montatura(int id_montature, int fk_id_appuser, String hash,
			String nome, String descrizione, int stato, int privacy,
			String lastmod, String timestamp) {
		super();
		this.timestamp = timestamp;
		this.id_montature = id_montature;
		this.fk_id_appuser = fk_id_appuser;
		this.hash = hash;
		this.nome = nome;
		this.descrizione = descrizione;
		this.stato = stato;
		this.privacy = privacy;
		this.lastmod = lastmod;
	}
	
	/**
	 * Reads each key on its own: a missing or mistyped one leaves only its own field at 0 or "".
	 */
	public Montatura(JSONObject jObj) {
		this.timestamp = jObj.optString("timestamp");
		this.id_montature = jObj.optInt("id_montature");
		this.fk_id_appuser = jObj.optInt("fk_id_appuser");
		this.hash = jObj.optString("hash");
		this.nome = jObj.optString("nome");
		this.descrizione = jObj.optString("descrizione");
		this.stato = jObj.optInt("stato");
		this.privacy = jObj.optInt("privacy");
		this.lastmod = jObj.optString("lastmod");
		
	}

	/**
	 * No setter validates its input. After the empty constructor, String fields stay null until
	 * set, where the JSON constructor would give "".
	 */
	public void setId_montature (int id_montature) {
		this.id_montature = id_montature;
	}
	
	public void setFk_id_appuser(int fk_id_appuser) {
		this.fk_id_appuser = fk_id_appuser;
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
     * Getters return the same values the public fields hold, so reading either way gives the same
     * result.
     */
    public int getId_montature() {
		return id_montature;
	}
	public int getFk_id_appuser() {
		return fk_id_appuser;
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
	public int getStato() {
		return stato;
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
