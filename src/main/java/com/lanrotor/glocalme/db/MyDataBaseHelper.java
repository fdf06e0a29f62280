/*
 * Reads a country table (t_country) from an SQLite file that is copied out of the app's assets
 * into the app's database directory when a helper is built and the file is absent. The constructor
 * opens that file read-write. Each public method runs one query through a private helper that
 * picks the language's name column and sort column, maps the rows into CountryRateItem or
 * ContinentItem objects, then closes both the cursor and the database. Because of that close, one
 * instance serves a single public call, and the next query needs a fresh instance.
 */
package com.lanrotor.glocalme.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrotor.glocalme.model.ContinentItem;
import com.lanrotor.glocalme.model.CountryRateItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyDataBaseHelper {
	
	
	private static final String dbName = "countryCode2.sqlite";
    private static final String dbPath = "/data/data/com.lanrotor.glocalme/";
    private static final String tableName = "t_country";
    /**
     * Opened once in the constructor and closed at the end of every public method.
     */
    private SQLiteDatabase dataBase;
    
    /**
     * Copies the asset if needed, then opens it. If the copy failed the file does not exist, and
     * opening it with OPEN_READWRITE and without CREATE_IF_NECESSARY throws.
     */
    public MyDataBaseHelper(Context context) {
    	this.dataBase = SQLiteDatabase.openDatabase(getDatebaseFile(context).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }
	
	/**
	 * English list: names come from en_US_country and rows are sorted by that same column.
	 */
	private Cursor onTableQuery_en_US(){ 
        return dataBase.query(tableName, new String[] {"iso2", "continent", "en_US_country", "country_code" }, null, null, null, null, "en_US_country");
    	}
		
	/**
	 * The Chinese queries also fetch pinyin_country and sort by it, so the simplified and
	 * traditional lists come out in the same pinyin order.
	 */
	private Cursor onTableQuery_zh_CN(){ 
        return dataBase.query(tableName, new String[] {"iso2", "continent", "zh_CN_country", "country_code", "pinyin_country" }, null, null, null, null, "pinyin_country");
    }
	
	private Cursor onTableQuery_zh_TW(){ 
        return dataBase.query(tableName, new String[] {"iso2", "continent", "zh_TW_country", "country_code", "pinyin_country" }, null, null, null, null, "pinyin_country");
    }
	
	/**
	 * The by-iso2 and by-code queries filter with a bound argument and keep each language's sort
	 * order, so when several rows match, the first one returned is the earliest in that order.
	 */
	private Cursor onQueryCodeByIso2_en_US(String iso2){ 
        return dataBase.query(tableName, new String[] {"iso2", "continent", "en_US_country", "country_code" }, "iso2=?", new String[]{iso2 } , null, null, "en_US_country");
    }
	
	private Cursor onQueryCodeByIso2_zh_CN(String iso2){ 
        return dataBase.query(tableName, new String[] {"iso2", "continent", "zh_CN_country", "country_code", "pinyin_country"}, "iso2=?", new String[]{iso2} , null, null, "pinyin_country");
    }
	
	private Cursor onQueryCodeByIso2_zh_TW(String iso2){ 
        return dataBase.query(tableName, new String[] {"iso2", "continent", "zh_TW_country", "country_code", "pinyin_country" }, "iso2=?", new String[]{iso2 } , null, null, "pinyin_country");
    }
	
	private Cursor onQueryCountryByCode_en_US(String countrycode){ 
        return dataBase.query(tableName, new String[] {"iso2", "continent", "en_US_country", "country_code"}, "country_code=?", new String[]{countrycode} , null, null, "en_US_country");
    }
	
	private Cursor onQueryCountryByCode_zh_CN(String countrycode){ 
        return dataBase.query(tableName, new String[] {"iso2", "continent", "zh_CN_country", "country_code", "pinyin_country" }, "country_code=?", new String[]{countrycode } , null, null, "pinyin_country");
    }
	
	private Cursor onQueryCountryByCode_zh_TW(String countrycode){ 
        return dataBase.query(tableName, new String[] {"iso2", "continent", "zh_TW_country", "country_code", "pinyin_country"}, "country_code=?", new String[]{countrycode } , null, null, "pinyin_country");
    }
	
	/**
	 * Builds the full English list. Letter is the first character of the English name, so France
	 * gives F, and PinyinIndex is set to the whole English name. Continent is also filled here,
	 * unlike in the Chinese lists. Each name must be non-empty for substring(0, 1) to succeed.
	 */
	public ArrayList<CountryRateItem> getCountryList_en_US(){
		 Cursor cursor = this.onTableQuery_en_US();
		 ArrayList<CountryRateItem> countryList = new ArrayList<CountryRateItem>();
		 CountryRateItem bean;
		 // moveToNext from the start position before the first row visits every row and then
		 // returns false, so an empty table yields an empty list.
		 while (cursor.moveToNext()) {
			 bean = new CountryRateItem();
			 bean.setContinent(cursor.getString(cursor.getColumnIndex("continent")));
			 bean.setCountries(cursor.getString(cursor.getColumnIndex("en_US_country")));
			 bean.setIso2(cursor.getString(cursor.getColumnIndex("iso2")));
			 bean.setCodeRates(cursor.getString(cursor.getColumnIndex("country_code")));
			 bean.setLetter(cursor.getString(cursor.getColumnIndex("en_US_country")).substring(0, 1));
			 bean.setPinyinIndex(cursor.getString(cursor.getColumnIndex("en_US_country")));
			 countryList.add(bean);
		 }
		 cursor.close();
		 // This ends the instance's use of the database, so the next query needs a new helper.
		 dataBase.close();
		 return countryList;
	}
	
	/**
	 * Simplified Chinese list: names come from zh_CN_country, while Letter comes from
	 * pinyin_country, so a country is grouped under the first letter of its pinyin spelling rather
	 * than under a Chinese character. Continent and PinyinIndex are left unset.
	 */
	public ArrayList<CountryRateItem> getCountryList_zh_CN(){
		 Cursor cursor = this.onTableQuery_zh_CN();
		 ArrayList<CountryRateItem> countryList = new ArrayList<CountryRateItem>();
		 CountryRateItem bean;
		 while (cursor.moveToNext()) {
			 bean = new CountryRateItem();
			 bean.setCountries(cursor.getString(cursor.getColumnIndex("zh_CN_country")));
			 bean.setIso2(cursor.getString(cursor.getColumnIndex("iso2"))); 
			 bean.setCodeRates(cursor.getString(cursor.getColumnIndex("country_code")));
			 bean.setLetter(cursor.getString(cursor.getColumnIndex("pinyin_country")).substring(0, 1));
			 countryList.add(bean);
		 }
		 cursor.close();
		 dataBase.close();
		 return countryList;
	}

	/**
	 * Returns each distinct continent value once. The query has no ORDER BY, so the order is
	 * whatever SQLite returns.
	 */
	public ArrayList<ContinentItem> getContinentList(){
		ArrayList<ContinentItem> list = new ArrayList<ContinentItem>();
		Cursor cursor = dataBase.rawQuery("select distinct(continent) from t_country", null);
		while (cursor.moveToNext()) {
			ContinentItem bean = new ContinentItem();
			bean.setName(cursor.getString(0));
			list.add(bean);
		 }
		 cursor.close();
		 dataBase.close();
		 return list;
		 
	}
	
	/**
	 * Traditional Chinese version of getCountryList_zh_CN, reading zh_TW_country for the name and
	 * pinyin_country for the letter.
	 */
	public ArrayList<CountryRateItem> getCountryList_zh_TW(){
		 Cursor cursor = this.onTableQuery_zh_TW();
		 ArrayList<CountryRateItem> countryList = new ArrayList<CountryRateItem>();
		 CountryRateItem bean;
		 while (cursor.moveToNext()) {
			 bean = new CountryRateItem();
			 bean.setCountries(cursor.getString(cursor.getColumnIndex("zh_TW_country")));
			 bean.setIso2(cursor.getString(cursor.getColumnIndex("iso2"))); 
			 bean.setCodeRates(cursor.getString(cursor.getColumnIndex("country_code")));
			 bean.setLetter(cursor.getString(cursor.getColumnIndex("pinyin_country")).substring(0, 1));
			 countryList.add(bean);
		 }
		 cursor.close();
		 dataBase.close();
		 return countryList;
	}

	/**
	 * Returns the first row whose iso2 matches, or null when none does; the database is closed
	 * either way.
	 */
	public CountryRateItem getCountryByIso2_zh_TW(String iso2) {
		Cursor cursor = this.onQueryCodeByIso2_zh_TW(iso2);
		CountryRateItem bean = null;
		// On a fresh cursor, moveToNext moves to the first row, so at most one row is read.
		if (cursor.moveToNext()) {
			bean = new CountryRateItem();
			bean.setCountries(cursor.getString(cursor.getColumnIndex("zh_TW_country")));
			bean.setIso2(cursor.getString(cursor.getColumnIndex("iso2"))); 
			bean.setCodeRates(cursor.getString(cursor.getColumnIndex("country_code")));
			bean.setLetter(cursor.getString(cursor.getColumnIndex("pinyin_country")).substring(0, 1));
		}
		cursor.close();
		dataBase.close();
		return bean;

	}
	
	public CountryRateItem getCountryByIso2_zh_CN(String iso2) {
		Cursor cursor = this.onQueryCodeByIso2_zh_CN(iso2);
		CountryRateItem bean = null;
		if (cursor.moveToNext()) {
			bean = new CountryRateItem();
			bean.setCountries(cursor.getString(cursor.getColumnIndex("zh_CN_country")));
			bean.setIso2(cursor.getString(cursor.getColumnIndex("iso2"))); 
			bean.setCodeRates(cursor.getString(cursor.getColumnIndex("country_code")));
			bean.setLetter(cursor.getString(cursor.getColumnIndex("pinyin_country")).substring(0, 1));
		}
		cursor.close();
		dataBase.close();
		return bean;

	}
	
	public CountryRateItem getCountryByIso2_en_US(String iso2) {
		Cursor cursor = this.onQueryCodeByIso2_en_US(iso2);
		CountryRateItem bean = null;
		if (cursor.moveToNext()) {
			bean = new CountryRateItem();
			bean.setCountries(cursor.getString(cursor.getColumnIndex("en_US_country")));
			bean.setIso2(cursor.getString(cursor.getColumnIndex("iso2"))); 
			bean.setCodeRates(cursor.getString(cursor.getColumnIndex("country_code")));
			bean.setLetter(cursor.getString(cursor.getColumnIndex("en_US_country")).substring(0, 1));
		}
		cursor.close();
		dataBase.close();
		return bean;

	}
	
	/**
	 * Looks up by country_code; when several rows share a code, only the first in pinyin order is
	 * returned.
	 */
	public CountryRateItem getCountryByCode_zh_TW(String code) {
		Cursor cursor = this.onQueryCountryByCode_zh_TW(code);
		CountryRateItem bean = null;
		if (cursor.moveToNext()) {
			bean = new CountryRateItem();
			bean.setCountries(cursor.getString(cursor.getColumnIndex("zh_TW_country")));
			bean.setIso2(cursor.getString(cursor.getColumnIndex("iso2"))); 
			bean.setCodeRates(cursor.getString(cursor.getColumnIndex("country_code")));
			bean.setLetter(cursor.getString(cursor.getColumnIndex("pinyin_country")).substring(0, 1));
		}
		cursor.close();
		dataBase.close();
		return bean;

	}
	
	public CountryRateItem getCountryByCode_zh_CN(String code) {
		Cursor cursor = this.onQueryCountryByCode_zh_CN(code);
		CountryRateItem bean = null;
		if (cursor.moveToNext()) {
			bean = new CountryRateItem();
			bean.setCountries(cursor.getString(cursor.getColumnIndex("zh_CN_country")));
			bean.setIso2(cursor.getString(cursor.getColumnIndex("iso2"))); 
			bean.setCodeRates(cursor.getString(cursor.getColumnIndex("country_code")));
			bean.setLetter(cursor.getString(cursor.getColumnIndex("pinyin_country")).substring(0, 1));
		}
		cursor.close();
		dataBase.close();
		return bean;

	}
	
	/**
	 * English by-code lookup; Letter comes from the English name because this query fetches no
	 * pinyin column.
	 */
	public CountryRateItem getCountryByCode_en_US(String code) {
		Cursor cursor = this.onQueryCountryByCode_en_US(code);
		CountryRateItem bean = null;
		if (cursor.moveToNext()) {
			bean = new CountryRateItem();
			bean.setCountries(cursor.getString(cursor.getColumnIndex("en_US_country")));
			bean.setIso2(cursor.getString(cursor.getColumnIndex("iso2"))); 
			bean.setCodeRates(cursor.getString(cursor.getColumnIndex("country_code")));
			bean.setLetter(cursor.getString(cursor.getColumnIndex("en_US_country")).substring(0, 1));
		}
		cursor.close();
		dataBase.close();
		return bean;

	}
	


	// Copies the bundled database out of the assets on first use
	private File getDatebaseFile(Context context) {  
	    // getDatabasePath resolves the name inside the app's databases directory. The asset is
	    // only copied when the file is absent, so an existing copy is never replaced by the asset.
	    File file = context.getDatabasePath(dbName);  
	    if (!file.exists()) {     
	        try
	        {
	        	InputStream in = context.getAssets().open(dbName);    	            
	        	File parent = file.getParentFile();
	        	// The databases directory may not exist yet on a fresh install, so it is created
	        	// before the output stream opens the file.
	        	if( null != parent && !parent.exists())
	        	{
	        		parent.mkdirs();
	        	}
	 
	        	OutputStream out = new FileOutputStream(file);  
	            byte buffer[] = new byte[1024];  
	            int length;  
	            // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends
	            // the loop.
	            while ((length = in.read(buffer)) > 0) {  
	                    out.write(buffer, 0, length);  
	            }  
	            out.flush();  
	            out.close();  
	            in.close();  
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        	// A partial copy is dropped and no empty database is created in its place, so the
	        	// next use copies again.
	        	file.delete();
	        }
	        
	    }  
	    return file;  
	}
}
