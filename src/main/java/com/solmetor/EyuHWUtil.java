/*
 * Bridges calls from the Unity game layer to the SolmeTorApi SDK and reports results back. Most
 * entry points take a JSON string, parse it with AndroidToUnity helpers, rename its fields to the
 * SDK's request keys, and start an SDK call whose callback answers Unity with a named message
 * through AndroidToUnity.instance().SendSDKMessage. Every SDK call uses the static activity stored
 * by init, so init must run first; until then that field is null.
 */
package com.solmetor;

import android.util.Log;

import com.eyugame.mysdk.AndroidToUnity;
import com.solmetor.ad_demo.R;
import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.entities.EyuPayModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EyuHWUtil {

    /**
     * Activity given to init; every SDK call below passes it as the context, and GetHealthTips
     * reads string resources from it.
     */
    private static SDKAcivity _content;

    //传入主界面activity
    public static void init(SDKAcivity content){
        
        // Assigned before the SDK calls below because they, the callbacks and all later entry
        // points read this field.
        _content = content;

        // The init result is only logged; Unity gets no message on either success or failure.
        EyuApiCallback initBack = new EyuApiCallback() {

            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                Log.i("SDK 初始化成功 ",jsonObject.toString());
            }

            @Override
            public void EyuApiFailCallBack(Error error) {
                Log.i("SDK 初始化失败 ",error.toString());
            }

        };
        
        SolmeTorApi.init(_content, initBack);

        // Registered once during init; every success later sends "switchAccount" with a null
        // payload, and failures are ignored.
        EyuApiCallback switchBack = new EyuApiCallback() {

            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                AndroidToUnity.instance().SendSDKMessage("switchAccount",null);
            }

            @Override
            public void EyuApiFailCallBack(Error error) {

            }

        };

        //注册切换账号回调
        SolmeTorApi.switchAccount(_content,switchBack);
    }
    
    /**
     * Starts an SDK login. Success sends "loginSuccess" with the reshaped response JSON, and
     * failure sends "loginfail" with {"msg": error text}.
     */
    public static void autoLogin(){
        Log.i(SDKAcivity.TAG,"autologin----------------");
        SolmeTorApi.login(_content, new EyuApiCallback() {

            @Override
            public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                String token = "";
                try {
                    // Adds fun=autoLogin to the response object itself so the serialized body
                    // below carries it.
                    jsonObject.put("fun","autoLogin");
                    JSONObject data = jsonObject.getJSONObject("data");
                    token = data.getString("gameToken");
                    // Removed here so the token appears only at the top level. If any step throws,
                    // for example when there is no "data" object, token stays "" and the body
                    // still gets "gameToken":"", with earlier steps already applied.
                    data.remove("gameToken");
                } catch (Exception e) {
                    Log.i(SDKAcivity.TAG,"autologin----------------"+e.getMessage() + e.getStackTrace());
                }

                // gameToken 移到最外层
                String body = jsonObject.toString();
                // Splices the token in as text by dropping the closing brace and appending a new
                // pair, e.g. {"data":{"uid":"7"},"fun":"autoLogin"} becomes
                // {"data":{"uid":"7"},"fun":"autoLogin","gameToken":"t"}.
                body = body.substring(0,body.length()-1) + ",\"gameToken\":\""+token+"\"}";
                
                Log.i(SDKAcivity.TAG,"autologin----------------"+jsonObject.toString());
                AndroidToUnity.instance().SendSDKMessage("loginSuccess",body);
            }
            @Override
            public void EyuApiFailCallBack(Error error) {
                Map<String,String> dic = new HashMap<String,String>();
                dic.put("msg",error.toString());              
                String str = AndroidToUnity.JSONStringer(dic);
                AndroidToUnity.instance().SendSDKMessage("loginfail",str);
            }

        });
    }

    /**
     * Parses the Unity order JSON and starts an SDK payment. A null parse returns at once; a
     * missing key among the nine read below throws JSONException, which is caught, so no payment
     * starts and Unity gets no message.
     */
    public static void requestSDKCharge(String value){
        Log.i(SDKAcivity.TAG,"requestSDKCharge----------------");
        JSONObject json = AndroidToUnity.StringToJsonObject(value);
        if(json == null){
            return;
        }

        try {
            final String roleId = json.getString("roleId");
            final String roleName =json.getString("roleName");
            final String roleLevel =json.getString("roleLevel");
            final String serverId = json.getString("serverId");
            final String productId = json.getString("productId");
            final String cporderId = json.getString("cpOrderId");
            final String remark = json.getString("remark");
            final String productName = json.getString("productName");  
            final String uid = json.getString("uid"); 

            // Success sends "chargeSuccess" with an empty payload; failure sends "chargeFail" with
            // the error's message text.
            EyuApiCallback pay = new EyuApiCallback() {

                @Override
                public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                    Log.e("支付的成功回调",jsonObject.toString());
                    AndroidToUnity.instance().SendSDKMessage("chargeSuccess","");
                }

                @Override
                public void EyuApiFailCallBack(Error error) {
                    Log.e("支付的失败回调",error.toString());
                    String errorStr = error.getMessage();
                    AndroidToUnity.instance().SendSDKMessage("chargeFail", errorStr);
                }

            };

            // Renames the Unity fields to the SDK's snake_case keys: remark goes into "ext", uid
            // into "user_id", and pay_code is always "google".
            HashMap<String,String> hashMap = new HashMap<>();

            hashMap.put("cp_order_id",cporderId); //游戏订单号
            hashMap.put("role_id",roleId);
            hashMap.put("role_level",roleLevel);
            hashMap.put("role_name",roleName);
            hashMap.put("pay_code","google");
            hashMap.put("item_id",productId);  //商品ID
            hashMap.put("server_id",serverId);
            hashMap.put("user_id",uid); 
            hashMap.put("ext",remark); 
            hashMap.put("item_name", productName);

            EyuPayModel model = new EyuPayModel();
            // The model is filled from the map, so the key names above must match what
            // setPayModelWithMap reads.
            model.setPayModelWithMap(hashMap);

            SolmeTorApi.Pay(_content, model, pay); 
        } catch(JSONException ex){
            ex.printStackTrace();
        }  catch (Exception e) { } 
    };
    
    /**
     * Forwards an analytics event to SolmeTorApi.reportToServer. Input needs "eventName" and an
     * "eventValues" object; each value is copied as its string form, so a number 9.99 arrives as
     * "9.99". A missing key is caught and nothing is reported.
     */
    public static void appsflyerUpLoad(String jdata){
        Log.i(SDKAcivity.TAG,"appsflyerUpLoad----------------"+jdata);
        JSONObject json = AndroidToUnity.StringToJsonObject(jdata);
        if(json == null){
            return;
        }
        try {
            String eventName = json.getString("eventName");
            JSONObject eventValuestmp = json.getJSONObject("eventValues");
            HashMap<String,Object> eventValues = new HashMap<>();
            Iterator<String> it =  eventValuestmp.keys();
            String logkey = "";
            while (it.hasNext()){
                String key = it.next();
                String value = eventValuestmp.getString(key);
                eventValues.put(key,value);
                // Builds a "key:..,value:.." line per entry only for the log below; it is not sent
                // anywhere.
                logkey += "key:" + key+",value:" + value+"\n";
            }

            Log.i(SDKAcivity.TAG,"appsflyerUpLoad---success:eventName:"+eventName+",eventValue:"+logkey);
            SolmeTorApi.reportToServer(_content, eventName,eventValues);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    public static void userCenter(){
        SolmeTorApi.userCenter(_content);
    }
    
    /**
     * Opens the SDK FAQ page for the role in the JSON; all four keys are required, and a missing
     * one is caught so nothing opens.
     */
    public static void openFAQPage(String value){
        JSONObject json = AndroidToUnity.StringToJsonObject(value);
        if(json == null){
            return;
        }
        try {
            String roleId = json.getString("roleId");
            String roleName = json.getString("roleName");
            String serverId = json.getString("serverId");
            String lang = json.getString("lang");
            SolmeTorApi.openFAQPage(_content,roleId,roleName,serverId,lang,false); 
        } catch(JSONException ex){
            ex.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
         }  
    }
    
    /**
     * Asks the SDK for activity configuration using seven role fields renamed to snake_case, then
     * opens the first returned URL. Any missing key throws JSONException before the request, so
     * nothing is sent.
     */
    public static void openStrategyWeb(String value){
        HashMap<String,Object> data = new HashMap<>();     
        JSONObject json = AndroidToUnity.StringToJsonObject(value);
            try {
                data.put("server_id",json.getString("serverId"));
                data.put("server_name",json.getString("serverName"));
                data.put("role_id",json.getString("roleId"));
                data.put("role_name",json.getString("roleName"));
                data.put("role_level",json.getString("roleLevel"));
                data.put("vip_level",json.getString("vipLevel"));
                data.put("language",json.getString("language"));
                SolmeTorApi.getActivityConfig(_content, data, new EyuApiCallback() {
                    @Override
                    public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                        Log.i(SDKAcivity.TAG,"openStrategyWeb----------------"+jsonObject.toString());
                        try{
                            // Expects a response shaped like {"data":[{"url":"u"}]} and opens "u";
                            // an empty or missing array throws and is only logged.
                            String url = jsonObject.getJSONArray("data").getJSONObject(0).getString("url");
                            openActivityWeb(url);
                        }catch(JSONException ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    // Failures are ignored, so Unity is not told when the config request fails.
                    @Override
                    public void EyuApiFailCallBack(Error error) {

                    }

                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
    }
    
    /**
     * Opens the URL through the SDK with the flag true, unlike openSDKURL, which passes false.
     */
    public static void openActivityWeb(String url){
        Log.i(SDKAcivity.TAG,"openActivityWeb----------------"+url);
        SolmeTorApi.openActivityWeb(_content,url,true);
    }
 
    /**
     * Chooses the URL by substring, so "x_sdkurl_1" also matches the first branch, and a value
     * holding both markers takes the privacy URL. Any other value is opened as the URL itself.
     */
    public static void openSDKURL(String type){
        Log.i(SDKAcivity.TAG,"openSDKURL----------------"+type);
        if(type.indexOf("sdkurl_1") >= 0 )
        {
            String url = SolmeTorApi.getPrivacyUrl();
            Log.i(SDKAcivity.TAG,"openSDKURL--------------step1-"+url);
            SolmeTorApi.openPurposeUrl(_content, url, false);
        }
        else if(type.indexOf("sdkurl_2") >= 0)
        {
            String url = SolmeTorApi.getProtocolUrl();
            Log.i(SDKAcivity.TAG,"openSDKURL--------------step2-"+url);
            SolmeTorApi.openPurposeUrl(_content, url, false);
        }
        else
        {
            Log.i(SDKAcivity.TAG,"openSDKURL---------------step3-"+type);
            SolmeTorApi.openPurposeUrl(_content,type,false);
        }
    }

    /**
     * Joins two string resources with "|", e.g. "A|B"; if reading them throws, the empty string is
     * returned and logged.
     */
    public static String GetHealthTips(){
        String str = "";
        try {
            str = _content.getString(R.string.healthtips1)+"|"+_content.getString(R.string.healthtips2);     
        } catch (Exception e) {
            Log.i(SDKAcivity.TAG,"GetHealthTips---------------"+str);
        }

        return str;
    }

    /**
     * The URL goes to Unity as the "onGetPrivacyURL" message payload rather than as a return
     * value.
     */
    public static void GetPrivacyURL(){
        AndroidToUnity.instance().SendSDKMessage("onGetPrivacyURL",SolmeTorApi.getPrivacyUrl());
    }

    /**
     * The URL goes to Unity as the "onGetProtocolURL" message payload rather than as a return
     * value.
     */
    public static void GetProtocolURL(){
        AndroidToUnity.instance().SendSDKMessage("onGetProtocolURL",SolmeTorApi.getProtocolUrl());
    }

    /**
     * Takes a JSON array of product IDs, reads each element as a string, and requests their
     * details. The raw result JSON goes back as "requireItemPriceSuccess", and the error message
     * as "requireItemPriceFail". An empty array still sends a request with an empty list.
     */
    public static void requireItemPrice(String value){  
        Log.i(SDKAcivity.TAG,"requireItemPrice----------------");
        JSONArray jsonArray = AndroidToUnity.StringToJsonArray(value );
        if(jsonArray == null){
            return;
        }
        try {
            List<String> itemids = new ArrayList<String>();
            int len = jsonArray.length();
            for(int i = 0;i < len; i++){
                itemids.add(jsonArray.getString(i));
            }
            
            EyuApiCallback listener = new EyuApiCallback() {

                @Override
                public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                    String str = jsonObject.toString();
                    AndroidToUnity.instance().SendSDKMessage("requireItemPriceSuccess", str);
                }

                @Override
                public void EyuApiFailCallBack(Error error) {
                    String errorStr = error.getMessage();
                    AndroidToUnity.instance().SendSDKMessage("requireItemPriceFail", errorStr);
                }

            };

            SolmeTorApi.eyuSDKRequestGoogleSkuDetail(_content, itemids, listener);
            
        } catch (Exception e) {
            e.printStackTrace();
         }    

    }

    /**
     * Same flow as requireItemPrice but through requestChannelSkuDetail with 1. It reuses the same
     * two message names, so Unity cannot tell from the name which request answered.
     */
    public static void requireItemPriceSubscription(String value){  
        Log.i(SDKAcivity.TAG,"requireItemPriceSubscription----------------");
        JSONArray jsonArray = AndroidToUnity.StringToJsonArray(value );
        if(jsonArray == null){
            return;
        }
        try {
            List<String> itemids = new ArrayList<String>();
            int len = jsonArray.length();
            for(int i = 0;i < len; i++){
                itemids.add(jsonArray.getString(i));
            }
            
            EyuApiCallback listener = new EyuApiCallback() {

                @Override
                public void EyuApiSuccessCallBack(JSONObject jsonObject) {
                    String str = jsonObject.toString();
                    Log.i(SDKAcivity.TAG,"requireItemPriceSubscriptionSuccess-----"+str);
                    AndroidToUnity.instance().SendSDKMessage("requireItemPriceSuccess", str);
                }

                @Override
                public void EyuApiFailCallBack(Error error) {
                    String errorStr = error.getMessage();
                    Log.i(SDKAcivity.TAG,"requireItemPriceSubscriptionFail-----"+error.getMessage());
                    AndroidToUnity.instance().SendSDKMessage("requireItemPriceFail", errorStr);
                }

            };

            SolmeTorApi.requestChannelSkuDetail(_content, itemids,1,listener);
            
        } catch (Exception e) {
            e.printStackTrace();
         }    
    }

    /**
     * Returns the constant "unknow" on every call; no id is looked up.
     */
    public static String GetGoogleAdvertisingId(){
        return "unknow";
    }
}
