/*
 * Recharge option holding an item id, the recharge amount and a handselmoney amount as doubles,
 * plus an isClick flag.
 */
package com.lanrotor.glocalme.model;

/**
 * Recharge Item.
 */
public class RechargeItem {
    
    private double handselmoney;

    private int itemid;

    private double rechargeamount;
    
    /**
     * Starts false and changes only through setClick; it is independent of the amounts and the id.
     */
    private boolean isClick = false;

    public double getHandselmoney() {
        return handselmoney;
    }

    public int getItemid() {
        return itemid;
    }

    public double getRechargeamount() {
        return rechargeamount;
    }
    
    public boolean isClick() {
		return isClick;
	}

	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

    public void setHandselmoney(double handselmoney) {
        this.handselmoney = handselmoney;
    }

    public void setItemid(int itemid) {
        this.itemid = itemid;
    }

    public void setRechargeamount(double rechargeamount) {
        this.rechargeamount = rechargeamount;
    }
    
    
    
}
