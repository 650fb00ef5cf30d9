/*
 * Marker event with no fields or behaviour beyond its type.
 */
package com.rallelia.app.artisan.util.events;

/**
 * 登陆凭证过期
 */
public class PPSigninExpriedEvent {

    public PPSigninExpriedEvent() {
    }

}
