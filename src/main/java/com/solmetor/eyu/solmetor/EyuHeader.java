/*
 * Static values shared across the SDK; SolmeTorApi.init sets gameId, and the request parameters
 * read it.
 */
package com.solmetor.eyu.solmetor;

public class EyuHeader {
    public static String gameId;
    public static String oaid;
}
