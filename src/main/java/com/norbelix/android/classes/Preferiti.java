/*
 * Stores up to twenty ids in the private shared preferences file PREFS as one comma-joined string
 * under PREFERITI. Every public query or change first calls read to rebuild the in-memory list
 * from storage, and save writes the whole list back.
 */
package com.norbelix.android.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.List;

public class Preferiti {
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    public Context ctx;
    public static String PREF_PREFERITI="PREFERITI";
    /**
     * Filled only by read and null before the first read, so the private helpers depend on a read
     * having been done before them.
     */
    public List<String> preferiti;

    public Preferiti(Context context){
        ctx=context;
        settings=ctx.getSharedPreferences("PREFS",Context.MODE_PRIVATE);
    }

    public void read(){
        this.preferiti=new ArrayList<String>();
        // Because values are split on commas, an id must not contain a comma, or it reads back as
        // several entries.
        String p=this.settings.getString(this.PREF_PREFERITI, "");
        // Needed because "".split(",") yields one empty string, which would appear as a stored id.
        if(!p.equals("")){
            String[] prefs=p.split(",");
            for(String s : prefs){
                this.preferiti.add(s);
            }
        }
    }

    /**
     * Works on the in-memory list as it is now; with an empty list the loop runs zero times and
     * the result is false.
     */
    private boolean isPresent(String post_id){
        boolean ret=false;
        if(this.preferiti.size()!=1){
            for(int i=0;i<this.preferiti.size();i++){
                if(this.preferiti.get(i).equals(post_id)){
                    ret=true;
                    break;
                }
            }
        } else {
            if(this.preferiti.get(0).equals(post_id)){
                ret=true;
            }
        }
        return ret;
    }

    public boolean isPresentP(String post_id){
        this.read();
        return isPresent(post_id);
    }

    private int getCountPriv(){
        return this.preferiti.size();
    }

    public int getCount(){
        this.read();
        return getCountPriv();
    }

    public boolean add(String post_id){
        this.read();
        boolean ret=false;
        // Caps the list at twenty: with 19 stored the add succeeds and makes 20, while with 20
        // stored it is refused. A duplicate is refused too, and false means nothing was saved.
        if(this.getCountPriv()<=19&&!isPresent(post_id)){
            this.preferiti.add(post_id);
            this.save();
            ret=true;
        }
        return ret;
    }

    /**
     * Only the first matching entry is removed, and the list is saved right after.
     */
    public boolean remove(String post_id){
        boolean ret=false;
        this.read();
        if(this.isPresentP(post_id)){
            if(this.preferiti.size()==1){
                this.preferiti.remove(0);
                this.save();
                ret=true;
            } else {
                for(int i=0;i<this.preferiti.size();i++){
                    if(this.preferiti.get(i).equals(post_id)){
                        this.preferiti.remove(i);
                        save();
                        ret=true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        this.read();
        return Joiner.on(",").join(this.preferiti);
    }

    public void save(){
        this.editor=this.settings.edit();
        // An empty list is stored as "", which read turns back into an empty list.
        if(this.preferiti.size()>0){
            this.editor.putString(this.PREF_PREFERITI,Joiner.on(",").join(this.preferiti));
        } else {
            this.editor.putString(this.PREF_PREFERITI,"");
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next read already sees the change.
        this.editor.apply();
    }

    /**
     * Clears only storage, not the preferiti list; public methods re-read first, so they see the
     * empty value.
     */
    public void removeAll() {
        this.editor=this.settings.edit();
        this.editor.putString(this.PREF_PREFERITI,"");
        this.editor.apply();
    }
}
