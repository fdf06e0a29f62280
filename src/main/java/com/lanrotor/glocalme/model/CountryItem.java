/*
 * Plain holder for one country entry: a display name, ISO two-letter code, continent, dialing
 * code, an index letter and a pinyin index, all kept as strings and set one by one through setters
 * with no checks or conversion.
 */
package com.lanrotor.glocalme.model;

/**
 * Country attribute.
 */
public class CountryItem {

    /**
     * Nothing here derives letter from pinyinIndex or from the name; callers must set each field
     * themselves, and unset fields stay null.
     */
    private String letter;
    private String countries;
    private String iso2;
    private String continent;
    private String pinyinIndex;
    private String countryCode;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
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

    public String getPinyinIndex() {
        return pinyinIndex;
    }

    public void setPinyinIndex(String pinyinIndex) {
        this.pinyinIndex = pinyinIndex;
    }

}
