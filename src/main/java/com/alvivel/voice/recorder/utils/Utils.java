/*
 * Gathers static helpers used across the app: time formatting, renaming and moving recordings on
 * disk, small one-button dialogs, an external storage check, path shortening and screen width in
 * dp. It also holds process-wide flags and a byte buffer in mutable static fields, shared by every
 * caller. The two ad-sizing hooks at the end always return false.
 */
package com.alvivel.voice.recorder.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.google.android.gms.ads.NativeExpressAdView;
import com.alvivel.voice.recorder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    public static final boolean SHOW_ADS = false;
    public static byte[] G_BUFFER20S;
    public static boolean G_MY_ON_PAUSE_STATE = false;
    public static boolean G_MY_ON_RESUME_STATE = false;
    public static final String PRIVACY_POLICY = "https://privacy.example/policy";
    public static final String FB_MAIL_TO = "feedback@mail.example";

    public static String SAVE_WHERE = "save_where";

    /**
     * Formats a second count as a clock time in UTC, so no zone offset is added: 3725 gives
     * 01:02:05 and 125 gives 02:05. The hour field wraps past 24 hours, and second * 1000 is int
     * arithmetic, so inputs above 2147483 overflow.
     */
    public static String getTimeFromSecond(int second) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
        if (second >= 3600) {
            df = new SimpleDateFormat("HH:mm:ss", Locale.US);
        } else {
            df = new SimpleDateFormat("mm:ss", Locale.US);
        }
        df.setTimeZone(tz);
        String time = df.format(new Date(second * 1000));
        return time;
    }

    /**
     * Renames within one folder only; returns false when File.renameTo fails.
     * An existing newFileName is kept, and false is returned.
     */
    public static boolean renameFile(String folderPath, String fileName, String newFileName) {
        File folder = new File(folderPath);
        File from = new File(folder, fileName);
        File to = new File(folder, newFileName);
        if (to.exists())
            return false;
        return from.renameTo(to);
    }

    /**
     * Renames oldPath to newPath; an existing newPath is kept and false is returned.
     */
    public static boolean renameMyFile(Context context, String oldPath, String newPath) {
        File to = new File(newPath);
        if (to.exists()) {
            // Warns the user before refusing, so callers need not show their own message for this
            // case.
            Toast.makeText(context, context.getString(R.string.msg_warning_file_exits), Toast.LENGTH_SHORT).show();
            return false;
        }
        return new File(oldPath).renameTo(to);
    }

    /**
     * Moves by copying and then deleting the source; if the destination file already exists, or
     * either side can't be opened, nothing is touched and false is returned.
     */
    public static boolean moveFileToSdCard(Context context, String pathSource, String pathMove) throws IOException {
        boolean copyCompleted = false;
        File fileSrc = new File(pathSource);
        // Splits at the last slash: /a/b/c.m4a gives folder /a/b and name c.m4a. A path without a
        // slash makes the second substring throw.
        String fileName = pathMove.substring(pathMove.lastIndexOf("/") + 1);
        String path = pathMove.substring(0, pathMove.lastIndexOf("/"));
        File destinateFolder = new File(path);
        if (!destinateFolder.exists()) {
            // mkdir creates only the last folder level, so the parent of the destination folder
            // must already exist.
            destinateFolder.mkdir();
        }
        File destinationFile = new File(destinateFolder.getPath() + File.separator + fileName);
        if (!destinationFile.exists()) {
            FileChannel src = null;
            FileChannel dst;
            try {
                // If the input can't be opened, src stays null; if only the output fails, src is
                // open and is closed in the catch below.
                src = new FileInputStream(pathSource).getChannel();
                dst = new FileOutputStream(destinationFile).getChannel();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (src != null)
                    src.close();
                return false;
            }
            try {
                // An IOException here propagates after both channels are closed, and the source
                // file is left in place.
                src.transferTo(0, src.size(), dst);
            } finally {
                if (src != null)
                    src.close();
                if (dst != null)
                    dst.close();
            }
            // The source is deleted only after the copy finished and both channels were closed;
            // the result of delete isn't checked.
            fileSrc.delete();
            copyCompleted = true;
        }
        return copyCompleted;
    }

    /**
     * Shows the dialog at once and also returns it so the caller can dismiss it; the layout must
     * contain tv_inf_dialog_ok, or the listener setup throws.
     */
    public static Dialog dialogNotificationChooseFile(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_move_done);

        TextView tv_inf_dialog_ok = (TextView) dialog.findViewById(R.id.tv_inf_dialog_ok);
        tv_inf_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;

    }

    /**
     * Same pattern as above with a caller-supplied message; dialog_inf must contain both text
     * views.
     */
    public static Dialog dialogNotificationRemove(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_inf);

        TextView tv_inf_dialog_ok = (TextView) dialog.findViewById(R.id.tv_inf_dialog_ok);
        TextView tv_inf_dialog_message = (TextView) dialog.findViewById(R.id.tv_inf_dialog_message);
        tv_inf_dialog_message.setText(msg);

        tv_inf_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;

    }

    /**
     * Instance method, unlike the rest; the context must be an Activity or the cast throws.
     * Nothing is shown for a finishing activity, since a window can't attach to it.
     */
    public void displayErrorAlert(Context mConext, String title, String mText) {
        AlertDialog mAlertDialog;
        if (!((Activity) mConext).isFinishing()) {
            AlertDialog.Builder ba = new AlertDialog.Builder(mConext);
            ba.setTitle(title);
            ba.setMessage(mText);
            ba.setNegativeButton(mConext.getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            mAlertDialog = ba.show();
            mAlertDialog.show();
        }
    }

    /**
     * True only for MEDIA_MOUNTED, so storage mounted read-only reports false.
     */
    public static boolean isWritable() {
        boolean isWritable = false;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            isWritable = true;
        }
        return isWritable;
    }

    /**
     * Create folder
     * 
     * @param folderPath
     *            path to create
     */
    public static void makeFolder(String folderPath) {
        Log.d("makeFolder folderPath", folderPath);
        // mkdirs also creates missing parents; its result isn't checked, so callers can't tell
        // whether creation failed.
        File folder = new File(folderPath + "/");
        if (!folder.exists())
            folder.mkdirs();
    }

    /**
     * Strips the external storage root only when the saved location is 0. With root
     * /storage/emulated/0, the path /storage/emulated/0/Rec/a.m4a becomes Rec/a.m4a; any other
     * path is returned unchanged.
     */
    public static String getShortFilePath(Context context, String longPath) {
        String rootFolder = "";
        if (SoundRecorderPreferenceActivity.getSaveLocation(context).equals("0"))
            rootFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
        String shortPath = null;

        // strip the storage root and the following separator
        if (rootFolder.length() > 0 && longPath.startsWith(rootFolder)) {
            shortPath = longPath.substring(rootFolder.length() + 1);
        }

        if (shortPath != null) {
            return shortPath;
        }

        return longPath;
    }

    public static void showDialogHelp(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_menu_help)
                .setMessage(R.string.note_facebook_login)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Cached width in dp; 0 means not measured yet, and once set it isn't recomputed, even if the
     * screen size changes.
     */
    public static int deviceWithInDp = 0;

    public static int getDeviceWithDp(Activity activity) {
        if (deviceWithInDp == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Pixels divided by density, rounded: 1080 px at density 3.0 gives 360 dp.
            int dpWidth = Math.round(metrics.widthPixels / metrics.density);
            deviceWithInDp = dpWidth;
        }

        return deviceWithInDp;
    }

    /**
     * Converts any pixel length the same way and isn't cached: 540 px at density 3.0 gives 180 dp.
     */
    public static int getDp(int deviceWithInPx, Activity activity) {
        int value = 0;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        value = Math.round(deviceWithInPx / metrics.density);

        return value;
    }

    /**
     * Returns false without touching the view.
     */
    public static boolean adjustNativeAdview(Activity activity, NativeExpressAdView nativeExpressAdView) {
        return false;
    }

    public static boolean adjustNativeAdviewSquare(Activity activity, NativeExpressAdView nativeExpressAdView, int deviceWidth) {
        return false;
    }
}
