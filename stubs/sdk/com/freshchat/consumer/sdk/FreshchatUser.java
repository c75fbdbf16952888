// Stand-in for the Freshchat SDK's user (not served, needs the Freshchat cloud): holds the name
// the app sets.
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    private String firstName;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }
}
