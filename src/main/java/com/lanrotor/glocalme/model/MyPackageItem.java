/*
 * Serializable record of one package a user holds: identity, status, pricing, time stamps, traffic
 * counters and the countries it covers. Most values are kept as strings exactly as set, while
 * status, validity period, total traffic, surplus bytes and discount type are numeric.
 * isAnyTraffic is the only derived value, and it is read from discounttype.
 */
package com.lanrotor.glocalme.model;

import java.io.Serializable;

public class MyPackageItem implements Serializable{

    /**
     * Values for status; a new item has status 0, which matches none of them until setStatus is
     * called.
     */
    public static final int STATUS_USED = 1;
    public static final int STATUS_SUBSCRIBED = 2;
    public static final int STATUS_EXPIRED = 3;
    public static final int STATUS_CANCALED = 4;
    
    /**
     * String tags with the same values as PackageItem's TYPE_* constants; nothing in this class
     * ties them to productType.
     */
    public static final String TYPE_VOLUME_BAG = "type_volume_bag";
    public static final String TYPE_RECHARGE = "type_recharge";
    public static final String TYPE_PACKAGE = "type_package";
    /**
     * package id
     */
    private int id;
    /**
     * package name
     */
    private String name;
    
    /**
     * package status, see the STATUS_* constants.
     */
    private int status;
    
    /**
     * Kept as text exactly as set; no parsing or currency handling happens here.
     */
    private String price;
    
    private String productType;
    /**
     * package activate time
     */
    private String activationTime;
    
    private String cancelTime;
    
    /**
     * package effective time.
     */
    private int validityPeriod;
    
    /**
     * package remaining time
     */
    private String remainingTime;
    
    /**
     * total traffic flow.
     */
    private long totalTraffic;
    
    /**
     * remaining traffic flow.
     */
    private String remainingTraffic;
    
    /**
     * cancel enable.
     */
    private boolean cancelAble;

    /**
     * expireTime, initDateTime and cancelTime are stored as plain strings with no parsing, so
     * their format is whatever the setter received.
     */
    private String expireTime;
    
    private String initDateTime;
    
    /**
     * One string for all covered countries; no splitting happens in this class.
     */
    private String countries;
    
    private String countryIconUrl;
    
    /**
     * A long counter set and read as is; nothing here relates it to totalTraffic or to
     * remainingTraffic, which is a String.
     */
    private long surplusflowbyte;
    
    /**
     * True only when discounttype is exactly 2; every other value, including the default 0, gives
     * false. discounttype is declared below, but as an instance field its position does not
     * matter.
     */
    public boolean isAnyTraffic(){
    	if(2 == discounttype){
            return true;
        }
    	return false;
    }
    
    /**
     * Set only through setDiscounttype; it is the sole input to isAnyTraffic.
     */
    private int discounttype; 
    
    
    public long getSurplusflowbyte() {
		return surplusflowbyte;
	}

	public void setSurplusflowbyte(long surplusflowbyte) {
		this.surplusflowbyte = surplusflowbyte;
	}

	public int getDiscounttype() {
		return discounttype;
	}

	public void setDiscounttype(int discounttype) {
		this.discounttype = discounttype;
	}
	public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getRemainingTraffic() {
        return remainingTraffic;
    }

    public void setRemainingTraffic(String remainingTraffic) {
        this.remainingTraffic = remainingTraffic;
    }

    public long getTotalTraffic() {
        return totalTraffic;
    }

    public void setTotalTraffic(long totalTraffic) {
        this.totalTraffic = totalTraffic;
    }

    public String getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        this.remainingTime = remainingTime;
    }

    public boolean isCancelAble() {
        return cancelAble;
    }

    public void setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
    }

    public String getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getInitDateTime() {
        return initDateTime;
    }

    public void setInitDateTime(String initDateTime) {
        this.initDateTime = initDateTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public void setCancelTime(String cancelTime) {
        this.cancelTime = cancelTime;
    }

    public int getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(int validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public String getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCountryIconUrl() {
        return countryIconUrl;
    }

    public void setCountryIconUrl(String countryIconUrl) {
        this.countryIconUrl = countryIconUrl;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    
    
}
