/*
 * Records click events as comma-separated lines in one text file per day under the clicklog
 * folder, and uploads and deletes files from earlier days. Loading the class creates the folder
 * and starts an asynchronous lookup of the device IP, which is kept in a static field and stamped
 * into each line. Each click appends its line on a new thread. upload runs only in production with
 * storage permission; it deletes earlier test files and sends the other earlier files one by one
 * on a single worker thread.
 */
package com.ralroren.ralroren.statistics;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击统计：本地按天记录日志文件，非当天的日志上传后删除
 */
public class Statistics {
    private static final String PATH = Constants.SD_PATH + File.separator + "clicklog";
    /**
     * Read once when the class loads, so a later change to the stored flag is not seen; a missing
     * value parses as false, meaning test mode.
     */
    private static final boolean isProductEnv = Boolean.valueOf(FileStorage.getInstance().getValue("isProductEnv"));

    /**
     * Stays empty until the Getip response arrives, so lines written before then carry an empty IP
     * field.
     */
    private static String IP = "";

    static {
        File file = new File(PATH);
        if(!file.exists()){
            ULog.e("Statistics","clicklog不存在,创建");
            file.mkdirs();
        }
        Getip();
    }

    public static void click(String eventId){
        // A click without a name logs an empty clickName field.
        click(eventId,"");
    }

    public static void click(String eventId,String clickName){
        // Getip is asynchronous, so this click's own line may still be written with an empty IP;
        // the retry serves later clicks.
        if(Utils.isEmpty(IP)){
            Getip();
        }
        // Each call starts its own thread, so line order in the day file follows thread
        // completion, not call order.
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                FileWriter fw = null;
                try {
                    File file = new File(PATH + File.separator + getName());
                    if(!file.exists()){
                        file.createNewFile();
                        ULog.e("Statistics","创建 "+file.getAbsolutePath());
                    }
                    // Append mode keeps the earlier lines of the day; the finally block closes the
                    // writer even when the write fails.
                    fw = new FileWriter(file, true);
                    fw.append(buildLogs(eventId,"",clickName));
                    ULog.e("Statistics","click保存完成! lasts : "+(System.currentTimeMillis()-start));
                } catch (IOException e) {
                    e.printStackTrace();
                } finally{
                    if(fw != null){
                        try {
                            fw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        task.start();
    }

    public static void upload(){
        if(!isProductEnv){
            ULog.e("Statistics","upload---测试环境不上传统计");
            return;
        }
        if (ContextCompat.checkSelfPermission(RalroRenApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            ULog.e("Statistics","当前没有WRITE_EXTERNAL_STORAGE权限，取消操作");
            return;
        }
        // This is the same day string getName uses, so today's file, production or test, always
        // matches and is skipped by the loop.
        String currentFilePrefix = Utils.getYTDTime(System.currentTimeMillis());
        // One worker thread uploads the older files one at a time; each file is deleted once the
        // statistics host has taken it.
        final ExecutorService pool = Executors.newSingleThreadExecutor();
        final File base = new File(PATH);
        if (base.exists()) {
            File[] logs = base.listFiles();
            for (final File log : logs) {
                if (!log.getName().contains(currentFilePrefix)) {
                    // Only files from other days reach here; test files are dropped without being
                    // uploaded.
                    if(log.getName().contains("-test")){
                        ULog.e("Statistics", "test日志：直接删除" + log.getName());
                        log.delete();
                    }else{
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A failed upload keeps the file, so it is tried again on the next
                                // upload call.
                                if (Utils.upLoadTxt(Utils.packageUrl("http://pic.statsapp.example/statistics/upload"), log.getAbsolutePath()))
                                    log.delete();
                            }
                        });
                    }
                }
            }
        }
        // shutdown lets the queued uploads finish but accepts no new tasks, so the worker thread
        // ends after the last file.
        pool.shutdown();
    }


    //获取ip
    public static void Getip() {
        // The callback finds the response body at mParams[1] and reads d.obj from it; a parse
        // failure leaves IP unchanged, and abNormal ignores failed requests.
        HttpUtils.plainPost(Utils.packageUrl(Constants.GETIP), null, new HttpUtils.HttpCallBack(){

            @Override
            public void httpFinished(Object... mParams) {
                try {
                    IP = new JSONObject(mParams[1].toString()).getJSONObject("d").getString("obj");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void abNormal(Object... mParams) {

            }}, null);
    }

    /**
     * Builds one line of ten comma-separated fields: day-and-hour time, SDK level, the literal
     * android, client type, app version, user id, IP, clickName, eventId and epoch milliseconds,
     * ending in ';' and CRLF. For eventId e1 with no name, the line ends ",,e1,<millis>;".
     */
    private static String buildLogs(String eventId,String id,String clickName){
        StringBuilder sb = new StringBuilder();
        long now = System.currentTimeMillis();
        sb.append(Utils.getYTDHrsTime(now)+",");
        sb.append(Build.VERSION.SDK_INT+",");
        sb.append("android,");
        sb.append(Utils.getClientType()+",");
        sb.append(Utils.getVersion()+",");
        sb.append(getId()+",");
        sb.append(IP+",");
        sb.append(clickName+",");
        sb.append(eventId + ",");
        sb.append(now + ";");
        sb.append("\r\n");
        ULog.e("Statistics --- buildLogs", sb.toString());
        return sb.toString();
    }

    /**
     * Client type u takes uid from current_userinfo, and d takes did from doctorInfo. Any other
     * type, a missing record or a parse error gives an empty id.
     */
    private static String getId(){
        String id = "";
        if("u".equals(Utils.getClientType())){
            String userinfo = FileStorage.getInstance().getValue("current_userinfo");
            if(Utils.isEmpty(userinfo)){
                return id;
            }
            try {
                id = new JSONObject(userinfo).getString("uid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if("d".equals(Utils.getClientType())){
            String userinfo = FileStorage.getInstance().getValue("doctorInfo");
            if(!Utils.isEmpty(userinfo)){
                try {
                    id = new JSONObject(userinfo).getString("did");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return id;
    }

    /**
     * With day string D this gives android-statistics-D.txt in production and
     * android-statistics-D-test.txt otherwise; upload looks for that -test suffix.
     */
    private static String getName(){
        String name = "android-statistics-";
        name += Utils.getYTDTime(System.currentTimeMillis());
        if(!isProductEnv){
            name +="-test";
        }
        name += ".txt";
        return name;
    }
}
