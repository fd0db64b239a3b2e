/*
 * Models a chat participant; the first constructor takes an explicit id, name, icon and author,
 * while the second derives the name and user id from an author string and a local-user flag.
 */
package com.github.norlafen.chatmessageview.models;

import android.graphics.Bitmap;

public class User {

    private boolean me;
    private String userId;
    private int mId;
    private String mName;
    private Bitmap mIcon;
    private String author;

    public User(int id, String name, Bitmap icon, String author){
        mId = id;
        mName = name;
        mIcon = icon;
        this.author = author;
    }

    public User(String author, boolean me){
        this.author= author;
        this.me=me;
        this.mName = me?"me":"you";
        this.userId=null;
        // The user id is the last colon-separated part, so "room:ab:42" gives "42". An author
        // without colons is used whole, and an author made only of colons splits to nothing, so
        // userId stays null.
        String[] splits = this.author.split(":");
        if (splits.length > 0)
            this.userId = splits[splits.length-1];
    }

    public int getId(){
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName(){
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public Bitmap getIcon(){
        return mIcon;
    }

    public void setIcon(Bitmap icon) {
        mIcon = icon;
    }

    public String getAuthor() {
        return author;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isMe() {
        return me;
    }
}
