/*
 * Argument-free callback, loginCompleted, run once a login flow has finished.
 */
package com.priberia.lapapaya.interfaces;

public interface FBLoginCompleted {
    public void loginCompleted();
}
