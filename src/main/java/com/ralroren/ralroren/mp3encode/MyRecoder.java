/*
 * Records 16 kHz mono 16-bit PCM from the microphone into the VoiceInfo raw file on a background
 * thread, reporting loudness and elapsed time to optional listeners. The constructor builds the
 * AudioRecord, and setVoiceInfo must come before startRecord. endRecord stops the device, clears
 * the flag and returns the last elapsed time; destory releases the device. The volatile fields
 * mIsRecording and lasts are shared between the caller and the writer thread.
 */
package com.ralroren.ralroren.mp3encode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ralroren.ralroren.entity.VoiceInfo;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyRecoder {
    public static final int SAMPLE_RATE = 16000;

    private VoiceInfo voiceInfo;
    private AudioRecord mRecorder;
    /**
     * Volatile so the writer loop sees the false set by endRecord and exits.
     */
    private volatile boolean mIsRecording = false;
    private short[] mBuffer;
    /**
     * Milliseconds since the writer thread started, written there and read by endRecord.
     */
    private volatile long lasts;
    private DurationListener mDurationListener;
    private DecibelListener mDecibelListener;

    public interface DurationListener {
        void lasts(long lasts);
    }

    public interface DecibelListener {
        void decibel(double decibel);
    }

    public void setmDurationListener(DurationListener mDurationListener) {
        this.mDurationListener = mDurationListener;
    }

    public void setMDecibelListener(DecibelListener mdecibelListener) {
        this.mDecibelListener = mdecibelListener;
    }

    public MyRecoder() {
        initRecorder();
    }

    public int startRecord() {
        if (voiceInfo.getRawFile() == null) {
            return -1;
        }
        // The device starts before the flag is set, so the writer loop reads from an active
        // recorder on its first pass.
        mRecorder.startRecording();
        mIsRecording = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                DataOutputStream dos = null;
                long start = System.currentTimeMillis();
                try {
                    dos = new DataOutputStream(new BufferedOutputStream(
                            new FileOutputStream(voiceInfo.getRawFile())));
                    int read;

                    while (mIsRecording) {
                        read = mRecorder.read(mBuffer, 0, mBuffer.length);
                        for (int i = 0; i < read; i++) {
                            // writeShort stores each sample as two big-endian bytes.
                            dos.writeShort(mBuffer[i]);
                        }
                        // Mean square of the samples in decibels: if every sample is 100, v / read
                        // is 10000 and db is 40; an all-zero buffer gives log10(0), which is
                        // negative infinity.
                        long v = 0;
                        for (int i = 0; i < read; i++) {
                            v += (mBuffer[i] * mBuffer[i]);
                        }
                        // read can be 0 or a negative error code, so the mean is only taken when
                        // samples arrived.
                        if (read > 0) {
                            double db = 10 * Math.log10((double) v / read);
                            if (mDecibelListener != null) mDecibelListener.decibel(db);
                        }
                        lasts = System.currentTimeMillis() - start;
                        // Both listeners run on the writer thread, not the caller's thread.
                        if (mDurationListener != null) mDurationListener.lasts(lasts);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The file is flushed and closed however the loop ends, including after an
                    // IOException.
                    if (dos != null) {
                        try {
                            dos.flush();
                            dos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
        return 0;
    }

    public long endRecord() {
        // Clearing the flag only ends the writer loop at its next check, so the returned time is
        // from the last completed pass.
        mRecorder.stop();
        mIsRecording = false;
        return lasts;
    }

    private void initRecorder() {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a byte count, and here it sizes a short array, so each read may
        // fetch up to that many samples.
        mBuffer = new short[minBufferSize];
        mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
    }

    public void destory() {
        mRecorder.release();
    }

    public VoiceInfo getVoiceInfo() {
        return voiceInfo;
    }

    public void setVoiceInfo(VoiceInfo voiceInfo) {
        this.voiceInfo = voiceInfo;
    }
}
