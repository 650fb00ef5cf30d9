/*
 * Serializable city holding a name and a code. The fixed serialVersionUID keeps serialized
 * instances compatible across builds.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

public class PPCity implements Serializable{

    /** 序列号  */
	private static final long serialVersionUID = 1L;
	/** 城市名称  */
	public String name;
	/** 城市编码 */
	public String code;
	
	@Override
	public String toString() {
		return "PPCity [name=" + name + ", code=" + code + "]";
	}
}
