package com.qiyukf.unicorn.api;

/** Stand-in for the Qiyu SDK's ConsultSource (not the real library): where a chat was opened from. */
public class ConsultSource {
    public final String sourceUrl;
    public final String sourceTitle;
    public final String custom;

    public ConsultSource(String sourceUrl, String sourceTitle, String custom) {
        this.sourceUrl = sourceUrl;
        this.sourceTitle = sourceTitle;
        this.custom = custom;
    }
}
