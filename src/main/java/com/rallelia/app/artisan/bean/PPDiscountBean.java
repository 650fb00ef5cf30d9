/*
 * Holds one recharge discount tier and, through setGrade, maps a numeric member grade to its
 * display label and theme resources.
 */
package com.rallelia.app.artisan.bean;

import com.rallelia.app.artisan.R;

import java.io.Serializable;

public class PPDiscountBean implements Serializable {
    public String amount;
    public String grade;
    public String amount_free;
    public String des;
    public String discount_id;
    public String title;

    /**
     * Color resource id chosen by setGrade; it stays zero until setGrade is called.
     */
    public int theme_color_id;
    /**
     * 阴影的左半边
     */
    public int theme_background_left_id;
    /**
     * 阴影的右半边
     */
    public int theme_background_right_id;

    /**
     * Parses the grade code and overwrites grade with the matching label, so afterwards grade
     * holds text rather than the number. 0 gives ordinary member with the theme colour, and 1, 2
     * and 3 give silver, gold and diamond, each with its own colour and left and right drawables.
     * Any other integer, such as 7 or -1, falls back to the grade-0 values. A null or non-numeric
     * string throws NumberFormatException before any field changes.
     */
    public void setGrade(String _grade) {
        int iGrade = Integer.parseInt(_grade);
        switch (iGrade) {
            case 0:
                this.grade = "普通会员";
                this.theme_color_id = R.color.theme_color;
                this.theme_background_left_id = R.drawable.balance_corner_left_theme_color;
                this.theme_background_right_id = R.drawable.balance_corner_right_theme_color;
                break;
            case 1:
                this.grade = "银卡会员";
                this.theme_color_id = R.color.setting_member_grade_sliver;
                this.theme_background_left_id = R.drawable.balance_corner_left_sliver_color;
                this.theme_background_right_id = R.drawable.balance_corner_right_sliver_color;
                break;
            case 2:
                this.grade = "金卡会员";
                this.theme_color_id = R.color.setting_member_grade_gold;
                this.theme_background_left_id = R.drawable.balance_corner_left_gold_color;
                this.theme_background_right_id = R.drawable.balance_corner_right_gold_color;
                break;
            case 3:
                this.grade = "钻石会员";
                this.theme_color_id = R.color.setting_member_grade_diamond;
                this.theme_background_left_id = R.drawable.balance_corner_left_diamond_color;
                this.theme_background_right_id = R.drawable.balance_corner_right_diamond_color;
                break;
            default:
                this.grade = "普通会员";
                this.theme_color_id = R.color.theme_color;
                this.theme_background_left_id = R.drawable.balance_corner_left_theme_color;
                this.theme_background_right_id = R.drawable.balance_corner_right_theme_color;
                break;
        }

    }
}
