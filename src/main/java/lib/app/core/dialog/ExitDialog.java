package lib.app.core.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import lib.app.core.R;

/**
 * Asks the user if he wants to exit; yes calls {@link #onConfirm()}
 */
public abstract class ExitDialog extends AlertDialog {

    public ExitDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.applib_exit_message));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.applib_exit_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.applib_exit_no), (DialogInterface.OnClickListener) null);
    }

    /**
     * Called when the user confirms the exit
     */
    public abstract void onConfirm();
}
