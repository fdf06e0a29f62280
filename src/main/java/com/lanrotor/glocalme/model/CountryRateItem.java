/*
 * Country entry like CountryItem, but with a codeRates string and an int continent id next to the
 * continent name; the public static table maps such ids to the same English continent keys that
 * ContinentItem localizes.
 */
package com.lanrotor.glocalme.model;

import java.util.HashMap;

/**
 * Country attribute with rates.
 */
public class CountryRateItem {
	
	/**
	 * Public, mutable and shared by every caller; id 0 maps to an empty string, and an id not in
	 * the table gives null from get.
	 */
	public static final HashMap<Integer, String> mLocaleMap = new HashMap<Integer, String>();
	 static {
	        mLocaleMap.put(0, "");
	        mLocaleMap.put(53, "Africa");
	        mLocaleMap.put(12, "Asia");
	        mLocaleMap.put(107, "Europe");
	        mLocaleMap.put(47, "North America");
	        mLocaleMap.put(46, "South America");
	        mLocaleMap.put(63, "Australia");
	    }

	private String letter;
	private String countries;
	private String iso2;
	private String continent;
	/**
	 * Stored apart from continent; nothing in this class keeps the two in step, so a caller must
	 * set both.
	 */
	private int icontinent;
	private String pinyinIndex;
	private String codeRates;
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	public String getCodeRates() {
		return codeRates;
	}
	public void setCodeRates(String codeRates) {
		this.codeRates = codeRates;
	}
	public String getCountries() {
		return countries;
	}
	public String getIso2() {
		return iso2;
	}
	public void setCountries(String countries) {
		this.countries = countries;
	}
	public void setIso2(String iso2) {
		this.iso2 = iso2;
	}
	public String getContinent() {
		return continent;
	}
	public void setContinent(String continent) {
		this.continent = continent;
	}
	
	public int getiContinent() {
		return icontinent ;
	}

	public void setiContinent(int icontinent) {
		this.icontinent = icontinent;
	}
	
	public String getPinyinIndex() {
		return pinyinIndex;
	}
	public void setPinyinIndex(String pinyinIndex) {
		this.pinyinIndex = pinyinIndex;
	}

}
