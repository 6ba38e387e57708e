/*
 * Plain holder for one on-demand lesson: every field starts null and is set and read only through
 * its matching getter and setter, with no checks or conversion.
 */
package com.lanvaria.Items;

/**
 * An on-demand lesson: its video is either on Vimeo (fitcoUpload 0) or uploaded (fitcoUpload 1).
 */
public class ItemLessonsOnline {

    private String id;
    private String title;
    private String imageURL;
    private String vimeoId;
    /**
     * Boxed Integer, so it stays null until set; unboxing it while null, as in a switch or an int
     * comparison, throws NullPointerException.
     */
    private Integer fitcoUpload;
    private String videoSrc;
    private String disciplineName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getVimeoId() {
        return vimeoId;
    }

    public void setVimeoId(String vimeoId) {
        this.vimeoId = vimeoId;
    }

    public Integer getFitcoUpload() {
        return fitcoUpload;
    }

    public void setFitcoUpload(Integer fitcoUpload) {
        this.fitcoUpload = fitcoUpload;
    }

    public String getVideoSrc() {
        return videoSrc;
    }

    public void setVideoSrc(String videoSrc) {
        this.videoSrc = videoSrc;
    }

    public String getDisciplineName() {
        return disciplineName;
    }

    public void setDisciplineName(String disciplineName) {
        this.disciplineName = disciplineName;
    }
}
