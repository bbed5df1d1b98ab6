/*
 * Adds a blocking progress dialog to a text HTTP response handler: showMessage opens an
 * indeterminate dialog that can't be cancelled, and hideMessage dismisses it.
 */
package com.priberia.lapapaya;

import android.app.Activity;
import android.app.ProgressDialog;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * A TextHttpResponseHandler that can show a progress dialog while its request runs.
 */
public abstract class TextHttpResponseHandlerMessage extends TextHttpResponseHandler {

    private ProgressDialog _hud;

    public void showMessage(Activity activity, String message) {
        _hud = new ProgressDialog(activity);
        _hud.setIndeterminate(true);
        _hud.setCancelable(false);
        _hud.setMessage(message);
        _hud.show();
    }

    public void hideMessage() {
        // The field is cleared after dismissing, so a second call, or one made without
        // showMessage, does nothing.
        if (_hud != null) {
            _hud.dismiss();
            _hud = null;
        }
    }
}
