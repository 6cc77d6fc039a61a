/*
 * Callback contract for the add-route dialog's confirm and cancel buttons.
 */
package org.melsalia.beattraffic.interfaces;

import android.app.DialogFragment;

public interface AddRouteDialogListener {
    public void onDialogPositiveClick(String routeName, String groupName, boolean existing);
    public void onDialogNegativeClick(DialogFragment dialog);
}
