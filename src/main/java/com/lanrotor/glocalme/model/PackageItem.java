/*
 * Serializable offer of a package before purchase: id, full and current price as doubles, name, a
 * remark, product type, icon URL and the pakFlew, pakUS and pakDays strings, all plain properties.
 * isAnyTraffic uses the same rule as MyPackageItem, so an offer and a held package with the same
 * discounttype give the same answer.
 */
package com.lanrotor.glocalme.model;

import java.io.Serializable;

public class PackageItem implements Serializable{

    /**
     * Same string values as MyPackageItem's TYPE_* constants; nothing here checks productType
     * against them.
     */
    public static final String TYPE_VOLUME_BAG = "type_volume_bag";

    public static final String TYPE_RECHARGE = "type_recharge";

    public static final String TYPE_PACKAGE = "type_package";

    private int pakId;

    /**
     * Both prices are doubles, so a value like 0.1 is held only approximately; nothing here
     * relates fullPrice to pakPriceNum.
     */
    private double fullPrice;

    private double pakPriceNum;

    private String pakName;

    private String pakFlew;

    private String pakUS;

    private String pakDays;

    private String remark;

    private String productType;
    
    private int discounttype;

    private String countryIconUrl;
    
    public boolean isAnyTraffic(){
    	// Exactly 2 gives true; the default 0 and any other value give false.
    	if(2 == discounttype){
            return true;
        }
    	return false;
    }
    
	public String getPakDays() {
		return pakDays;
	}

	public String getPakFlew() {
		return pakFlew;
	}
	public int getPakId() {
		return pakId;
	}
	public String getPakName() {
		return pakName;
	}

	public double getPakPriceNum() {
		return pakPriceNum;
	}

	public String getPakUS() {
		return pakUS;
	}

	public void setPakDays(String pakDays) {
		this.pakDays = pakDays;
	}

	public void setPakFlew(String pakFlew) {
		this.pakFlew = pakFlew;
	}

	public void setPakId(int pakId) {
		this.pakId = pakId;
	}

	public void setPakName(String pakName) {
		this.pakName = pakName;
	}

	public void setPakPriceNum(double pakPriceNum) {
		this.pakPriceNum = pakPriceNum;
	}

	public void setPakUS(String pakUS) {
		this.pakUS = pakUS;
	}

    public double getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(double fullPrice) {
        this.fullPrice = fullPrice;
    }

    public String getCountryIconUrl() {
        return countryIconUrl;
    }

    public void setCountryIconUrl(String countryIconUrl) {
        this.countryIconUrl = countryIconUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

	public int getDiscounttype() {
		return discounttype;
	}

	public void setDiscounttype(int discounttype) {
		this.discounttype = discounttype;
	}

}
