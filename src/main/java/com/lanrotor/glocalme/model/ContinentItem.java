/*
 * Wraps a continent key and turns it into a localized label. A static table, filled once when the
 * class loads, maps each of eight fixed English keys to a string resource, and getVisibleName
 * looks the stored name up in it and resolves that resource through a Context.
 */
package com.lanrotor.glocalme.model;

import android.content.Context;

import com.lanrotor.econnection.R;

import java.io.Serializable;
import java.util.HashMap;

public class ContinentItem implements Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * Static, so it is shared by all instances and is not part of the serialized form; keys match
     * case-sensitively.
     */
    private static final HashMap<String, Integer> mLocaleMap = new HashMap<String, Integer>();
    static {
        mLocaleMap.put("All", R.string.continent_all);
        mLocaleMap.put("Glocal", R.string.continent_glocal);
        mLocaleMap.put("Asia", R.string.continent_asia);
        mLocaleMap.put("Europe", R.string.continent_europe);
        mLocaleMap.put("North America", R.string.continent_north_america);
        mLocaleMap.put("South America", R.string.continent_south_america);
        mLocaleMap.put("Australia", R.string.continent_australia);
        mLocaleMap.put("Africa", R.string.continent_africa);
    }
    private String name;
    
    public ContinentItem(String name){
        this.name = name;
    }
    public ContinentItem(){}
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Get visible name, or null if the name has no localized string.
     */
    public String getVisibleName(Context context){
        String visibleName = null;
        if(this.name != null){
            // A key not in the table, such as "Antarctica", gives null here, so the method returns
            // null rather than throwing.
            Integer id = mLocaleMap.get(this.name);
            if(id != null){
                visibleName = context.getString(id.intValue());
            }
        }
        return visibleName;
    }
}
