/*
 * Holds one reply to a thread and builds the parameter map used to post it. TransToMap adds the
 * stored token and picks the content type from whether pics is empty. It takes the body from
 * getCustomContent and returns the result of ParamsUtils.requestMapParam4Http on that map.
 */
package com.ralroren.babamaidoctor.bean;

import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 回复帖子实体bean
 */
public class ReplyEntity {
    private String threadId;
    /**
     * Starts as an empty list after the no-argument constructor, while the full constructor stores
     * whatever list it is given, null included. No method here reads it.
     */
    private ArrayList<String> localPics = new ArrayList<String>();
    private String postToUid = "";
    private String postToType;
    private String content;
    /**
     * TransToMap and getCustomContent both call isEmpty on pics, so it must be non-null before
     * either runs; the no-argument constructor leaves it null.
     */
    private String pics;
    private String toName;

    public ReplyEntity(){

    }

    public ReplyEntity(String toName, String postToUid, String postToType, String content,
                       String threadId, String pics, ArrayList<String> localPics) {
        this.toName = toName;
        this.postToUid = postToUid;
        this.postToType = postToType;
        this.content = content;
        this.threadId = threadId;
        this.pics = pics;
        this.localPics = localPics;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public ArrayList<String> getLocalPics() {
        return localPics;
    }

    public void setLocalPics(ArrayList<String> localPics) {
        this.localPics = localPics;
    }

    public String getPostToUid() {
        return postToUid;
    }

    public void setPostToUid(String postToUid) {
        this.postToUid = postToUid;
    }

    public String getPostToType() {
        return postToType;
    }

    public void setPostToType(String postToType) {
        this.postToType = postToType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    /**
     * Returns null rather than a map if any step throws, so callers must check for null. A null
     * body from getCustomContent is not treated as a failure; it is stored as the postContent
     * value.
     */
    public Map<String, String> TransToMap() {

        Map<String, String> replyMap = null;
        try {
            replyMap = new HashMap<>();

            replyMap.put("token", FileStorage.getInstance().getValue("token"));
            replyMap.put("threadId", threadId);
            // 1: text only, 6: text with pictures
            replyMap.put("postContentType", pics.isEmpty()?1+"":
                    6+"");
            replyMap.put("postContent", getCustomContent());
            replyMap.put("postToUid", postToUid);
            replyMap.put("postToType", postToType);

            replyMap = ParamsUtils.requestMapParam4Http(replyMap);
        } catch (Exception e) {
            replyMap = null;
            e.printStackTrace();
        }
        return replyMap;
    }

    private String getCustomContent(){
        String result = null;

        // For example, content "ok" with pics "" gives the body ok; with pics set, the body is a
        // JSON object string holding textContent and picUrl keys.
        if (pics.isEmpty()){
            result = content;
        }else {
            JSONObject jo = new JSONObject();
            try {
                jo.put("textContent", content);
                jo.put("picUrl", pics);
                result = jo.toString();

            } catch (JSONException e) {
                result = null;
                e.printStackTrace();
            }
        }

        return result;
    }
}
