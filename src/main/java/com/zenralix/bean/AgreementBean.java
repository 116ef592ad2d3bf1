package com.zenralix.bean;

/**
 * The agreement text, shown as HTML in a WebView.
 */
public class AgreementBean {
    private String content;

    public String getContent() {
        return content;
    }
}
