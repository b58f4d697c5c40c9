/*
 * Carries an int tag with an untyped content object, plus optional share URL and title strings,
 * through plain getters and setters.
 */
package com.teltavik.rtd.lngh.entity;

public class EventData {

    /**
     * Declared as Object, so a reader must cast it to whatever type the sender stored.
     */
    private Object content;
    private int eventTag;
    private String share_url;// 分享的URL
    private String title;// 分享的文章标题

    public EventData(){

    }

    /**
     * Sets only the tag and content; share_url and title stay null until their setters are called.
     */
    public EventData(int eventTag, Object content){
        this.eventTag = eventTag;
        this.content = content;
    }

    public Object getContent() {
        return content;
    }

    public int getEventTag() {
        return eventTag;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void setEventTag(int eventTag) {
        this.eventTag = eventTag;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
