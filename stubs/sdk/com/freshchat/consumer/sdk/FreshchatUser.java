// Stand-in for the Freshchat SDK's user (not served, needs the Freshchat cloud): the name the app
// sets stays here.
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    private String firstName;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
