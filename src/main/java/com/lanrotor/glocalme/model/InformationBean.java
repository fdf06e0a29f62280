/*
 * Serializable record of a user's profile and contact details. Most setters pass their input
 * through processNullString, so the literal text "null" arriving from outside is stored as a real
 * null. getCountryCodeAndPhone builds one display string from the dialing code and phone, and copy
 * rebuilds a new bean field by field through the same setters.
 */
package com.lanrotor.glocalme.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * InformationBean .
 */
public class InformationBean implements Serializable{
	private static final long serialVersionUID = 1L;
	private String city;
	private String code;
	private String country;
	private String firstName;
	private String gender;
	private String lastName;
	private String passport;
	private String phone;
	private String province;
	private String streetAddress;
	private String zipCode;
	private String email;
	private String countryCode;
	private String iso2;
	private String registtype;
	public String getRegisttype() {
		return registtype;
	}
	public void setRegisttype(String registtype) {
		this.registtype = registtype;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = processNullString(email);
	}
	public String getIso2() {
		return iso2;
	}
	public void setIso2(String iso2) {
		this.iso2 = processNullString(iso2);
	}
	public String getCity() {
		return city;
	}
	public String getCode() {
		return code;
	}
	public String getCountry() {
		return country;
	}
	public String getFirstName() {
		return firstName;
	}
	public String getGender() {
		return gender;
	}
	public String getLastName() {
		return lastName;
	}
	public String getPassport() {
		return passport;
	}
	public String getPhone() {
		return phone;
	}
	public String getProvince() {
		return province;
	}
	public String getStreetAddress() {
		return streetAddress;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setCity(String city) {
		this.city = processNullString(city);
	}
	/**
	 * Unlike most setters, code and registtype are stored as given, so a literal "null" string
	 * survives in these two fields.
	 */
	public void setCode(String code) {
		this.code = code;
	}
	public void setCountry(String country) {
		this.country = processNullString(country);
	}
	public void setFirstName(String firstName) {
		this.firstName = processNullString(firstName);
	}
	public void setGender(String gender) {
		this.gender = processNullString(gender);
	}
	public void setLastName(String lastName) {
		this.lastName = processNullString(lastName);
	}
	public void setPassport(String passport) {
		this.passport = processNullString(passport);
	}
	public void setPhone(String phone) {
		this.phone = processNullString(phone);
	}
	public void setProvince(String province) {
		this.province = processNullString(province);
	}
	public void setStreetAddress(String streetAddress) {
		this.streetAddress = processNullString(streetAddress);
	}
	public void setZipCode(String zipCode) {
		this.zipCode = processNullString(zipCode);
	}
	
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = processNullString(countryCode); 
	}
	
	/**
	 * get the phone, prefixed with "(+countryCode)" when both are present
	 */
	public String getCountryCodeAndPhone(){
	    StringBuilder sb = new StringBuilder();
	    // The prefix needs both parts non-empty; with phone null or "" nothing is prefixed, and
	    // with countryCode empty only the phone is returned.
	    if(!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(getPhone())){
	        // Strips every '+' and writes the result back into the field, so the call changes
	        // countryCode: "+44" with phone "123" becomes "44" and the method returns "(+44)123".
	        countryCode = countryCode.replaceAll("\\+", "");
	        sb.append("(+");
	        sb.append(getCountryCode()).append(")");
	    }
	    // A null phone appends nothing, so with no phone the result is an empty string, never
	    // null.
	    if(getPhone()!= null){
	        sb.append(getPhone());
	    }
	    return sb.toString();
	}
	
	/**
	 * copy
	 */
	public InformationBean copy(){
	    // Goes through the setters, so the copy gets the same "null"-to-null conversion; the two
	    // beans share only immutable String values, so later setter calls on one do not touch the
	    // other.
	    InformationBean bean = new InformationBean();
	    bean.setCode(getCode());
	    bean.setFirstName(getFirstName());
	    bean.setLastName(getLastName());
	    bean.setPhone(getPhone());
	    bean.setPassport(getPassport());
	    bean.setStreetAddress(getStreetAddress());
        bean.setCity(getCity());
        bean.setZipCode(getZipCode());
        bean.setProvince(getProvince());
        bean.setCountry(getCountry());
        bean.setCountryCode(getCountryCode());
        bean.setIso2(getIso2());
        bean.setGender(getGender());
        bean.setEmail(getEmail());
        bean.setRegisttype(getRegisttype());
        return bean;
	}
	
	/**
	 * handle null string: the literal "null" becomes null
	 */
    private String processNullString(String string){
        // Only the exact lowercase text "null" is replaced; "NULL", "" and whitespace are kept as
        // they are.
        if("null".equals(string)){
            string = null;
        }
        return string;
    }
}
