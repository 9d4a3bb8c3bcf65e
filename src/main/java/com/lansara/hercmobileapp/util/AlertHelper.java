package com.lansara.hercmobileapp.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.lansara.hercmobileapp.account.UserSession;

/**
 * The rental screens' name for {@link DialogHelper}, with two members of their own.
 */
public class AlertHelper extends DialogHelper {

    /**
     * Returns the user's telematics token, the one {@link DialogHelper#buildTelematicsUrl(UserSession)}
     * puts in the ProControl address; empty when no user is known.
     */
    public static String getToken(UserSession session) {
        return telematicsToken(session);
    }

    /**
     * Shows a dialog with a button labelled by the caller that runs the given listener, and a
     * Cancel button that closes the dialog.
     *
     * @return the dialog, so the listener can dismiss it.
     */
    public static Dialog showDialog(String title, String message, String buttonText, Context context,
                                    View.OnClickListener listener) {
        return showActionDialog(title, message, buttonText, context, listener);
    }
}
