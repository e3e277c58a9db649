/*
 * Builds and shows a generic error message, adding the status code when there is one.
 * ErrorSubscriber routes a stream's error through these helpers: it logs the error, takes the
 * status code from it and shows the dialog.
 */
package io.drarino.tokui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.client.drarino.DrarinoClient;
import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;

public class DialogUtils {
    public static String getErrorMessage(Context context, int statusCode) {
        Resources res = context.getResources();
        String errorFormat = null;
        String message = null;

        // A code of 0 means none, so the format without a code is used; both formats get the text
        // and the code, and String.format ignores an argument the format never uses.
        if(statusCode != 0)
            errorFormat = res.getString(R.string.error_text_with_status_code_format);
        else
            errorFormat = res.getString(R.string.error_text_format);

        String text = res.getString(R.string.error_generic);
        message = String.format(errorFormat, text, statusCode);

        return message;
    }

    public static void showErrorDialog(Context context, int statusCode) {
        // Off the main thread the call does nothing, so no dialog appears.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            String message = getErrorMessage(context, statusCode);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).show();
        }
    }

    public static class ErrorSubscriber<T> extends RxUtils.ViewObserver<T, Context> {
        public ErrorSubscriber(Context context) {
            super(context);
        }

        /**
         * Values and completion are ignored; only errors get a response.
         */
        @Override
        public void onNext(Context context, T value) {
        }

        @Override
        public void onCompleted(Context context) {
        }

        @Override
        public void onError(Context context, Throwable error) {
            Analytics.logException(error);
            int statusCode = DrarinoClient.getStatusCode(error);
            DialogUtils.showErrorDialog(context, statusCode);
        }
    }
}
