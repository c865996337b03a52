/*
 * Holds one specie record as public fields, built from JSON, from positional arguments, or empty
 * and filled by setters. nome_luogo travels alongside the record's own values and is set only
 * through the positional constructor or its setter.
 */
package com.norbelix.android.fishermanlog.api.bean;

import org.json.JSONObject;

public class Specie {
	
	public int id_specie;
	public String nome;
	public String hash;
	public String descrizione;
	public int stato;
	public String timestamp;
	
	public String nome_luogo;
	
	public Specie(){
		
	}
	
	/**
	 * nome_luogo is the last parameter. nome and hash are adjacent Strings, so swapping them at a
	 * call site compiles without warning.
	 */
	public Specie(int id_specie, String nome, String hash,
			String descrizione, int stato, String timestamp, String nome_luogo) {
		super();
		this.id_specie = id_specie;
		this.nome = nome;
		this.hash = hash;
		this.descrizione = descrizione;
		this.stato = stato;
		this.timestamp = timestamp;
		this.nome_luogo = nome_luogo;
	}

	/**
	 * nome_luogo is never read here, so it stays null unless it is set afterwards. A missing or
	 * mistyped key leaves only its own field at 0 or "".
	 */
	public Specie(JSONObject jObj) {
		this.id_specie = jObj.optInt("id_specie");
		this.hash = jObj.optString("hash");
		this.nome = jObj.optString("nome");
		this.descrizione = jObj.optString("descrizione");
		this.stato = jObj.optInt("stato");
		this.timestamp = jObj.optString("timestamp");
		
	}
	
	
	/**
	 * Accessors pass values straight through; after the empty constructor every String getter
	 * returns null until the matching setter runs.
	 */
	public int getId_specie() {
		return id_specie;
	}

	public String getNome() {
		return nome;
	}

	public String getHash() {
		return hash;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public int getStato() {
		return stato;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getNome_luogo() {
		return nome_luogo;
	}

	/**
	 * Setters store their argument without checks, null included.
	 */
	public void setId_specie(int id_specie) {
		this.id_specie = id_specie;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public void setStato(int stato) {
		this.stato = stato;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setNome_luogo(String nome_luogo) {
		this.nome_luogo = nome_luogo;
	}
	

	
	
}
