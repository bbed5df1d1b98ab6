/*
 * Stand-in for the Facebook SDK's SessionState (sign-in is a service this project does not
 * rebuild): only the members the app calls.
 */
package com.facebook;

public enum SessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
