package com.rallelia.app.artisan.bean;

/**
 * Field names match the response keys. Every value is text, including numeric ids such as
 * label_id.
 */
public class PPLabel {

    /**
     * label_id : 22
     * label_name : 美甲
     * code : showlower
     * logo :
     * description :
     * category_id : 1
     * option_id : 00
     * option_name :
     */

    public String label_id;
    public String label_name;
    public String code;
    public String logo;
    public String description;
    public String category_id;
    public String option_id;
    public String option_name;
}
