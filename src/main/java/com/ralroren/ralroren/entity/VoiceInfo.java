/*
 * Mutable holder for one voice recording: a url, the raw file that MyRecoder writes PCM into, an
 * mp3 file and a length, with plain getters and setters.
 */
package com.ralroren.ralroren.entity;

import java.io.File;

public class VoiceInfo {
    private String url;
    /**
     * MyRecoder.startRecord returns -1 without recording while this is null.
     */
    private File rawFile;
    private File mp3File;
    private long length;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public File getRawFile() {
        return rawFile;
    }

    public void setRawFile(File rawFile) {
        this.rawFile = rawFile;
    }

    public File getMp3File() {
        return mp3File;
    }

    public void setMp3File(File mp3File) {
        this.mp3File = mp3File;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
