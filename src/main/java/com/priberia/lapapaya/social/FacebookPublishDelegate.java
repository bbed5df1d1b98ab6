/*
 * Declares an empty public class with no fields or methods.
 */
package com.priberia.lapapaya.social;

public class FacebookPublishDelegate {
}
