/*
 * Holds the fields of one share request as plain mutable strings. Nothing is validated, so any
 * field stays null until its setter is called.
 */
package com.lorvera.rhsdk;

/**
 * 分享参数 (kMNWShare JSON)
 */
public class MNWShareParams {
    /**
     * 分享平台
     */
    private String platform;
    private String title;
    private String content;
    private String url;
    private String imagePath;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String toString() {
        // A null field prints as null inside the quotes. Values are not escaped, so a quote inside
        // a value cannot be told apart from the delimiters.
        return "MNWShareParams{platform='" + platform + "', title='" + title + "', content='" + content
                + "', url='" + url + "', imagePath='" + imagePath + "'}";
    }
}
