/*
 * Pairs a user id with that user's search permission. The permission is text rather than a
 * boolean, so callers must compare its exact string value, and it stays null after the no-argument
 * constructor.
 */
package com.norvolor.qinqingbao.bean;

public class UserSearchSetting {
    private int userId;
    private String allowSearch;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAllowSearch() {
        return allowSearch;
    }

    public void setAllowSearch(String allowSearch) {
        this.allowSearch = allowSearch;
    }

    public UserSearchSetting() {
    }

    public UserSearchSetting(int userId, String allowSearch) {
        this.userId = userId;
        this.allowSearch = allowSearch;
    }
}
