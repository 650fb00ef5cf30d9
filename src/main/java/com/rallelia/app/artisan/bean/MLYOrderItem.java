package com.rallelia.app.artisan.bean;

/**
 * My nail tab item.
 */
public class MLYOrderItem {
    public String item_name;
    /**
     * New items start with isAdd true.
     */
    public boolean isAdd = true;
    
    /** 价格Int */
    public String amount;

}
