/*
 * Serializable title-and-number pair, with a toString that prints both fields.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

public class MLYPhone implements Serializable{
	public String title;
	public String number;

	@Override
	public String toString() {
		return "MLYPhone{" +
				"title=" + title +
				", number='" + number + "}";
	}
}
