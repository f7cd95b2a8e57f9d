// Stand-in for the MP3 recorder library (com.czt.mp3recorder, which cannot be had): the members
// the chat calls, over android.media.AudioRecord and the app's own encoder (mp3Encode).
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ralroren.ralroren.mp3encode.mp3Encode;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into filePath + fileName as MP3: start() records 16 kHz mono PCM (as
 * mp3Encode takes it) into a raw file beside it on a thread of its own; stop() ends the recording
 * and hands the raw file to mp3Encode, whose task runs before any task the caller starts after
 * it (AsyncTask's serial executor), and deletes the raw file once it is encoded.
 * getAmplitude() is the loudest sample of the latest read on a scale of 0 to 12.
 */
public class MP3Recorder {

	private String filePath = "";
	private String fileName;
	private AudioRecord record;
	private Thread thread;
	private volatile boolean recording;
	private volatile double amplitude;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void start() throws IOException {
		if (recording) {
			return;
		}
		final File raw = new File(filePath + fileName + ".raw");
		raw.getParentFile().mkdirs();
		final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(raw)));
		int size = AudioRecord.getMinBufferSize(mp3Encode.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, mp3Encode.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		final short[] buffer = new short[size / 2];
		record.startRecording();
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (recording) {
						int read = record.read(buffer, 0, buffer.length);
						int peak = 0;
						for (int i = 0; i < read; i++) {
							out.writeShort(buffer[i]);
							peak = Math.max(peak, Math.abs(buffer[i]));
						}
						amplitude = peak * 12.0 / 32768;
					}
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	public void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		record.stop();
		record.release();
		amplitude = 0;
		final File raw = new File(filePath + fileName + ".raw");
		new mp3Encode().encodeFile(raw.getPath(), filePath + fileName, new mp3Encode.encodeListener() {
			@Override
			public void onSuccess(String mp3Path) {
				raw.delete();
			}

			@Override
			public void onFail() {
				raw.delete();
			}
		});
	}

	public double getAmplitude() {
		return amplitude;
	}
}
