/*
 * Plain Serializable bean for one feed post or comment, filled and read only through its getters
 * and setters. Every field except zan_state is a String, counts included, so zannumber and
 * commentnumber must be parsed by the caller before any arithmetic. The comment field stays
 * unparsed JSON text until something decodes it. Because it is Serializable, a whole instance can
 * be put into an Intent or Bundle extra.
 */
package com.wd.dxscgw.custom;

import java.io.Serializable;

/**
 * One post of Dynamic/lists, or one of its comments. comment holds the JSON text of the post's
 * comments.
 */
public class Freshtingdata implements Serializable {
    private String id;
    private String username;
    private String face;
    private String addtime;
    private String content;
    private String zannumber;
    private String commentnumber;
    /**
     * The only int field; it reads as 0 until it is set.
     */
    private int zan_state;
    /**
     * Null until set, like every String field here.
     */
    private String comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getZannumber() {
        return zannumber;
    }

    public void setZannumber(String zannumber) {
        this.zannumber = zannumber;
    }

    public String getCommentnumber() {
        return commentnumber;
    }

    public void setCommentnumber(String commentnumber) {
        this.commentnumber = commentnumber;
    }

    public int getZan_state() {
        return zan_state;
    }

    public void setZan_state(int zan_state) {
        this.zan_state = zan_state;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
