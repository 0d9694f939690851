/*
 * Bean for one article row. All six fields are Strings, set and read through getters and setters
 * without parsing, so inputtime and the rest stay exactly as they were set and any formatting is
 * left to the screen that shows them. Unlike Freshtingdata it is not Serializable, so it can't be
 * put into an Intent extra as it is.
 */
package com.wd.dxscgw.custom;

/**
 * One article row of News/lists and News/searcharticle.
 */
public class ObjectsData {
    private String id;
    private String title;
    private String description;
    private String author;
    private String inputtime;
    private String thumb;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getInputtime() {
        return inputtime;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
