/*
 * Stand-in for the sharing SDK's web page card (the SDK is not served by the registry). Own code
 * written from the callers: link, title, description and thumbnail of a shared page (the
 * stand-in share sheet takes text only, so the thumbnail is kept but not sent).
 */
package com.umeng.socialize.media;

public class UMWeb {
    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
