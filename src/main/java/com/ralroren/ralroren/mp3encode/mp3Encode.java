/*
 * Wraps a native mp3 encoder library. The static block loads the library. The constructor
 * configures the encoder from the class constants, and encodeFile converts one file on an
 * AsyncTask and reports to a listener. destroy frees the native state.
 */
package com.ralroren.ralroren.mp3encode;

import android.os.AsyncTask;

import com.ralroren.ralroren.service.ProguardService;

public class mp3Encode {
//    0 - highest quality, highest CPU cost, 7 - lower quality
    public static final int QUALITY = 2;
    // sampling rate
    public static final int SAMPLE_RATE = 16000;
    // sound quality argument
    public static final int BITRATE = 128;
    public static final int NUM_CHANNELS = 1;
    public static final int MODE = 1;

    static {
        System.loadLibrary("mp3lame");
    }

    //初始化jni层编码相关参数
    private native void initEncoder(int channels, int samplerRate, int bitrate, int mode, int quality);

    //转换文件
    private native int encodeFile(String sourcePath, String mp3Path);

    //销毁jni层编码相关对象
    private native void destroyEncoder();

    public mp3Encode() {
        initEncoder(NUM_CHANNELS, SAMPLE_RATE, BITRATE, MODE, QUALITY);
        ProguardService.show();
    }

    public void encodeFile(String frompath, String toPath, final encodeListener listener) {
        final AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String mp3path = params[1];
                // The native call returns 0 on success; any other result becomes null, which leads
                // to onFail.
                int result = encodeFile(params[0], params[1]);
                return result == 0 ? mp3path : null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // onPostExecute runs on the main thread, so the listener is called there.
                if (s != null)
                    listener.onSuccess(s);
                else
                    listener.onFail();
            }
        };
        // params[0] is the source path and params[1] the mp3 target, which is also the value
        // handed to onSuccess.
        task.execute(frompath, toPath);
    }

    public void destroy() {
        destroyEncoder();
    }

    public interface encodeListener {
        void onSuccess(String mp3Path);

        void onFail();
    }

}
