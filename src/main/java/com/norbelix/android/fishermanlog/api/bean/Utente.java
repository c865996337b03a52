/*
 * Holds one app user record as public fields, filled from a JSON object, from a positional
 * argument list, or empty and filled by setters. Every field is copied as received, including
 * token and password, and no method derives or checks a value.
 */
package com.norbelix.android.fishermanlog.api.bean;

import org.json.JSONObject;

public class Utente {
	
	public int id_appusers;
    public String token;
    public int active;
    public String nome;
    public String cognome;
    public String email;
    public String username;
    public String password;
    public String myinfo;
    public String image_url;
    public String link_rewrite;
    public String timestamp;

	/**
	 * costruttore vuoto per inizializzazione
	 */
	public Utente() {

	}

	/**
	 * myinfo is the ninth parameter, between password and image_url, yet it is assigned last. The
	 * order of assignments does not change the result because each one writes a separate field.
	 */
	public Utente(int id_appusers, String token, int active, String nome,
			String cognome, String email, String username,
			String password, String myinfo, String image_url,
			String link_rewrite, String timestamp) {
		super();
		this.id_appusers = id_appusers;
		this.token = token;
		this.active = active;
		this.nome = nome;
		this.cognome = cognome;
		this.email = email;
		this.username = username;
		this.password = password;
		this.image_url = image_url;
		this.link_rewrite = link_rewrite;
		this.timestamp = timestamp;
		this.myinfo = myinfo;
		
	}
	
	/**
	 * Reads each key on its own: a missing or mistyped one leaves only its own field at 0 or "",
	 * so a response without myinfo still fills every other field.
	 */
	public Utente(JSONObject jObj) {
		// id_appusers falls back to 0 when the key is absent, so a 0 here can mean either a
		// missing id or a real 0 sent in the response.
		this.id_appusers = jObj.optInt("id_appusers");
		this.token = jObj.optString("token");
		// optInt also accepts a numeric string, so active may arrive as "1" or 1; a
		// non-numeric value leaves it at 0.
		this.active = jObj.optInt("active");
		this.nome = jObj.optString("nome");
		this.cognome = jObj.optString("cognome");
		this.email = jObj.optString("email");
		this.username = jObj.optString("username");
		this.password = jObj.optString("password");
		this.image_url = jObj.optString("image_url");
		this.link_rewrite = jObj.optString("link_rewrite");
		this.timestamp = jObj.optString("timestamp");
		this.myinfo = jObj.optString("myinfo");
		
	}	
	
	/**
	 * Getters return the stored values unchanged. After the empty constructor every String getter
	 * returns null and active returns 0.
	 */
	public int getId_appusers() {
		return id_appusers;
	}
	public String getToken() {
		return token;
	}
	public int getActive() {
		return active;
	}
	public String getNome() {
		return nome;
	}
	public String getCognome() {
		return cognome;
	}
	public String getEmail() {
		return email;
	}
	public String getUsername() {
		return username;
	}
	public String getPassword() {
		return password;
	}
	public String getMyinfo() {
		return myinfo;
	}
	public String getImage_url() {
		return image_url;
	}
	public String getLink_rewrite() {
		return link_rewrite;
	}
	public String getTimestamp() {
		return timestamp;
	}

	/**
	 * Setters overwrite one field each without validation, so active can be set to any int, not
	 * only 0 or 1.
	 */
	public void setId_appusers(int id_appusers) {
		this.id_appusers = id_appusers;
	}

	
	public void setToken(String token) {
		this.token = token;
	}

	
	public void setActive(int active) {
		this.active = active;
	}

	
	public void setNome(String nome) {
		this.nome = nome;
	}

	
	public void setCognome(String cognome) {
		this.cognome = cognome;
	}

	
	public void setEmail(String email) {
		this.email = email;
	}

	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}

	
	public void setMyinfo(String myinfo) {
		this.myinfo = myinfo;
	}

	
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	
	public void setLink_rewrite(String link_rewrite) {
		this.link_rewrite = link_rewrite;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	
	
}
