/*
 * Serializable pair of ids for an order and its additional order.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

public class MLYUnPaidOrder implements Serializable{
	
    public String order_id;
    public String order_additional_id;
}
