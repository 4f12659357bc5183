/*
 * Holds the order fields for a payment. They are filled from a map with the same lower-case keys
 * and read reflectively by obj2Map, which gives them upper-cased keys in the pay request.
 */
package com.solmetor.eyu.solmetor.entities;

import java.util.HashMap;

/** An order to pay; EyuTool.obj2Map reads every declared field. */
public class EyuPayModel {
    private String cp_order_id;
    private String role_id;
    private String role_level;
    private String role_name;
    private String pay_code;
    private String item_id;
    private String server_id;
    private String user_id;
    private String ext;
    private String item_name;

    /**
     * Each field takes the value under its own name. A missing key sets the field to null,
     * replacing any earlier value.
     */
    public void setPayModelWithMap(HashMap<String, String> map) {
        cp_order_id = map.get("cp_order_id");
        role_id = map.get("role_id");
        role_level = map.get("role_level");
        role_name = map.get("role_name");
        pay_code = map.get("pay_code");
        item_id = map.get("item_id");
        server_id = map.get("server_id");
        user_id = map.get("user_id");
        ext = map.get("ext");
        item_name = map.get("item_name");
    }
}
