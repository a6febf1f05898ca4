/*
 * Mutable bean for one show entry: id, width and height, photo, and counts for read, like and
 * comment, plus a _like flag. Fields default to zero, null or false until set, and each accessor
 * simply stores or returns its value.
 */
package com.galvafen.android.dressup.rank;

public class Show {
    private int id;
    private int width;
    private int height;
    private String photo;
    private int read;
    private int like;
    private int comment;
    /**
     * Kept apart from the like count; setting it changes no other field in this class.
     */
    private boolean _like;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public boolean get_like() {
        return _like;
    }

    public void set_like(boolean _like) {
        this._like = _like;
    }
}
