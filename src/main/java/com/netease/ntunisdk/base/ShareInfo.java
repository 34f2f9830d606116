/*
 * A plain holder that the game fills through setters and the SDKs' share methods read. Nothing is
 * checked or parsed here, so several paths stay one ';'-joined string until a reader splits them.
 * Unset fields are null, and shareChannel is 0.
 */
package com.netease.ntunisdk.base;

/**
 * What the game shares: the share channel, the content type ("TYPE_IMAGE", "TYPE_VIDEO", ...),
 * the image or video paths (several joined with ';') and the texts.
 */
public class ShareInfo {
    private int shareChannel;
    private String type;
    private String image;
    private String videoUrl;
    private String title;
    private String desc;
    /**
     * Kept apart from title and desc; which of the three a share shows is up to the SDK that reads
     * them.
     */
    private String text;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
