/*
 * SPUtils keys for stored ids and the user name, plus the salt that sign appends to its input.
 */
package com.solmetor.eyu.solmetor.constants;

public class EyuConstants {
    public static final String SP_KEY_GPID = "EYU_GPID";
    public static final String SP_KEY_UUID = "EYU_UUID";
    public static final String SP_KEY_USER_NAME = "EYU_USER_NAME";
    public static final String SIGN_SALT = "solmetor_sign_salt";
}
