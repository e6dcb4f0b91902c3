/*
 * Holds one user message: subject, text, creation date, a user's name, id and image URL, the
 * message id, a read flag and a total message count. Every field is set in the constructor, and
 * only the read flag can change afterwards.
 */
package com.meltadex.pixabayapp.util;

import java.util.Date;

public class User_Message {
    private String subject;
    private String text;
    private Date creationDate;
    private String userName;
    private int user_ID;
    private String userImage_URL;
    private int id;
    private boolean isRead;
    /**
     * Boxed Integer, so the count may be null, unlike the primitive ids.
     */
    private Integer totalMessages;

    public User_Message(String subject , String text , Date creationDate, String userName, int user_ID, String userImage_URL, int id , boolean isRead, Integer totalMessages) {
        this.subject = subject ;
        this.text = text;
        this.creationDate = creationDate;
        this.userName = userName ;
        this.user_ID = user_ID;
        this.userImage_URL = userImage_URL;
        this.id = id;
        this.isRead = isRead;
        this.totalMessages = totalMessages;
    }

    /**
     * Delegates to the full constructor with isRead set to true, so messages built this way start
     * as read.
     */
    public User_Message(String subject , String text , Date creationDate, String userName, int user_ID, String userImage_URL, int id, Integer totalMessages) {
        this(subject,text,creationDate,userName,user_ID,userImage_URL,id,true,totalMessages);
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getUserName() {
        return userName;
    }

    public int getUser_ID() {
        return user_ID;
    }

    public String getUserImage_URL() {
        return userImage_URL;
    }

    public int getId() {
        return id;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * The parameter is a boxed Boolean; passing null throws a NullPointerException when it is
     * unboxed into the primitive field.
     */
    public void setRead(Boolean read) {
        isRead = read;
    }

    public Integer getTotalMessages() {
        return totalMessages;
    }

    @Override
    public String toString() {
        // For example, id 7, subject "Hi", text "Yo", user "ann", user id 3 and URL "u" give "7 :
        // Hi - Yo (to: ann [3 , u])".
        return id +" : "+ subject + " - " + text + " (to: "+userName+" ["+user_ID +" , "+userImage_URL+"])";

    }
}
