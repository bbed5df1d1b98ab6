/*
 * Opens the Facebook or Twitter web share page in whatever app handles a VIEW intent for the link.
 * The text and the URL are percent-encoded into the query, so spaces or an ampersand in them don't
 * break the parameters.
 */
package com.priberia.lapapaya.utilities;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Shares a text and a link through the Facebook and Twitter share pages.
 */
public class SocialUtils {

    public static void shareFb(String text, String url, Fragment fragment) {
        share("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(url) + "&quote=" + Uri.encode(text), fragment);
    }

    public static void shareTw(String text, String url, Fragment fragment) {
        share("https://twitter.com/intent/tweet?text=" + Uri.encode(text) + "&url=" + Uri.encode(url), fragment);
    }

    private static void share(String address, Fragment fragment) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }
}
