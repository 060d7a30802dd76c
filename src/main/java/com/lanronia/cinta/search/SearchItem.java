/*
 * Holds one search result: display fields copied out of a server JSON object, plus that object's
 * full text, which alone decides whether two items are equal and how an item hashes.
 */
package com.lanronia.cinta.search;

import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 *
 * To represents each suggetion from search result
 */

public class SearchItem {

    private String imageSrc;
    private String gender;
    private Boolean isOnline;

    private String userName;
    private String userAge;
    private String userAbout;

    /**
     * Identity of the item, used by equals and hashCode. Changing it after the item is in a hashed
     * collection would change its hash.
     */
    private String userInfoJson;

    public String getUserInfoJson() {
        return userInfoJson;
    }

    public void setUserInfoJson(String userInfoJson) {
        this.userInfoJson = userInfoJson;
    }

    public SearchItem(){}

    /**
     * Leaves the name, age, about text and JSON text null, so all items built only this way are
     * equal to each other.
     */
    public SearchItem(String imageSrc, Boolean isOnline, String gender){
        this.imageSrc = imageSrc;
        this.isOnline = isOnline;
        this.gender = gender;
    }

    public String getImageSrc() {
        return imageSrc;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }

    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
    }

    public String getUserAbout() {
        return userAbout;
    }



    public void setUserAbout(String userAbout) {
        this.userAbout = userAbout;
    }

    /**
     * Two items are equal when their JSON text matches; updateSearchItems relies on this to skip
     * duplicates. Items without JSON equal only each other.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
       if(obj instanceof SearchItem){
           return TextUtils.equals(userInfoJson, ((SearchItem) obj).userInfoJson);
       }else return false;

    }

    @Override
    public int hashCode() {

        // Consistent with equals: a null JSON text hashes to 0, just as TextUtils.equals treats
        // two nulls as equal.
        return userInfoJson == null ? 0 : userInfoJson.hashCode();
    }
}
