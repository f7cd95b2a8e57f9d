/*
 * Builds parameter maps for HTTP requests, reads the app's version, compares URLs by their last
 * path segment, opens the login screen and swaps size suffixes on picture URLs. The
 * requestMapParam methods either pack the caller's map into a JSON string under "d" or copy it
 * flat, adding the stored token under "t" or a photo list under "b" depending on the variant. The
 * needLogin overloads share buildLoginIntent, which also clears the stored token, so each call
 * drops the local login before the login activity starts.
 */
package com.ralroren.ralroren.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.storage.FileStorage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ParamsUtils extends Utils {

    /**
     * Example: {name:x} becomes d={"name":"x"} plus t set to the stored token, and null info gives
     * d={}. Exceptions are printed and the partly filled map is returned.
     */
    public static Map<String, String> requestMapParam4Http(Map<String, String> info) {
        Map<String, String> param = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject();
            if (info != null){
                Set<String> set = info.keySet();
                Iterator<String> it = set.iterator();
                while (it.hasNext()){
                    String key = it.next();
                    json.put(key, info.get(key));
                }
            }
            param.put("d", json.toString());
            param.put("t",FileStorage.getInstance().getValue("token"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Gson gson=new Gson();


        return param;

    }
    /**
     * Same JSON packing into "d", but no "t" entry is added.
     */
    public static Map<String,String> requestMapParam3Http(Map<String,String> info){
        Map<String, String> param = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject();
            if (info != null){
                Set<String> set = info.keySet();
                Iterator<String> it = set.iterator();
                while (it.hasNext()){
                    String key = it.next();
                    json.put(key, info.get(key));
                }
            }
            param.put("d", json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return param;
    }
    /**
     * "b" holds the list's toString form, which for standard lists looks like [a.jpg, b.jpg]. A
     * null photo list throws after "d" is stored, so the returned map then has "d" but no "b".
     */
    public static Map<String,String> requestMapParam2Http(Map<String,String> info,List<String> photo){
        Map<String, String> param = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject();
            if (info != null){
                Set<String> set = info.keySet();
                Iterator<String> it = set.iterator();
                while (it.hasNext()){
                    String key = it.next();
                    json.put(key, info.get(key));
                }
            }
            param.put("d", json.toString());
            param.put("b", photo.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return param;
    }
    /**
     * Copies entries flat without JSON. "t" is put last, so it replaces any "t" key the caller
     * passed.
     */
    public static Map<String,String> requestMapParamHttp(Map<String,String> info){
        Map<String, String> param = new HashMap<String, String>();
        try {
            if (info != null){
                Set<String> set = info.keySet();
                Iterator<String> it = set.iterator();
                while (it.hasNext()){
                    String key = it.next();
                    param.put(key, info.get(key));
                }
            }
            param.put("t",FileStorage.getInstance().getValue("token"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return param;
    }

    /**
     * Reads the versionName of this app's own package from PackageManager.
     */
    public static String getVersion() {
       String version="1";
        PackageManager manager = RalroRenApplication.getInstance().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(RalroRenApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = info.versionName;
        return version;
    }

    /**
     * 比较两个url的最后一段路径（忽略查询参数）是否相同
     * @param urlFrom
     * @param urlTo
     * @return
     */
    public static boolean isSimilarUrl(String urlFrom,String urlTo){
        String[] urlFroms=urlFrom.split("/");
        String targetUrlFrom=urlFroms[urlFroms.length-1].split("\\?")[0];
        String[] urlTos=urlTo.split("/");
        String targetUrlTo=urlTos[urlTos.length-1].split("\\?")[0];
        return targetUrlTo.equals(targetUrlFrom);

    }

    /**
     * Each needLogin overload hands the same intent to its own startActivity (Activity, platform
     * Fragment or support Fragment).
     */
    public static void needLogin(Activity activity){
        activity.startActivity(buildLoginIntent());
    }
    public static void needLogin(Fragment fragment) {
        fragment.startActivity(buildLoginIntent());
    }

    public static void needLogin(android.support.v4.app.Fragment fragment) {
        fragment.startActivity(buildLoginIntent());
    }

    /**
     * getClientType decides the action: "u" selects the patient login action with extra type=1,
     * and any other value selects the doctor action without that extra.
     */
    private static Intent buildLoginIntent() {
        Intent intent = new Intent();
        if ("u".equals(getClientType())) {
            intent.setAction("com.ralroren.babamaipatient.login");
            intent.putExtra("type", 1);
        } else {
            intent.setAction("com.ralroren.babamaidoctor.login");
        }
        // The saved token is cleared before the launch, so requests built afterwards carry an
        // empty "t" until a new token is saved.
        FileStorage.getInstance().saveValue("token", "");

        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("ParamsUtils", true);
        return intent;
    }

    /**
     * 获得原始图片url
     * @param url
     * @return
     */
    public static String getOriginalPicUrl(String url){
        // Example: ".../abc_s" becomes ".../abc_o". A URL ending in "o" or any other character is
        // returned unchanged, as is a value isEmpty reports empty.
        if(!isEmpty(url)&&(url.endsWith("s")||url.endsWith("b"))){
            url=url.substring(0,url.length()-1);
            url+="o";
        }
        return url;
    }

    /**
     * 获得大图图片url
     * @param url
     * @return
     */
    public static String getBigPicUrl(String url){
        // A trailing "s" or "o" becomes "b"; for example ".../abc_o" becomes ".../abc_b".
        if(!isEmpty(url)&&(url.endsWith("s")||url.endsWith("o"))){
            url=url.substring(0,url.length()-1);
            url+="b";
        }
        return url;
    }

    /**
     * 获得缩略图图片url
     * @param url
     * @return
     */
    public static String getThumbnailPicUrl(String url){
        // A trailing "o" or "b" becomes "s"; other endings and empty values pass through
        // unchanged.
        if(!isEmpty(url)&&(url.endsWith("o")||url.endsWith("b"))){
            url=url.substring(0,url.length()-1);
            url+="s";
        }
        return url;
    }
}
