/*
 * Static helpers for a sound recorder: registering finished files with the media scanner and
 * MediaStore, cleaning and applying a user-typed rename, finding external storage roots and a
 * recordings folder on a removable volume, turning free space into a size label and an estimate of
 * remaining recording time, formatting durations, running a progress-bar sweep, and measuring the
 * navigation bar. Much of it works through RecorderService's static fields: creatFolderExtSDCard
 * writes pathExtSDCard, which checkSpaceAndSaveValue and noteStorage then read.
 * checkSpaceAndSaveValue fills the storage and time fields. getFileSize keeps the private isExists
 * flag that folderIsExists reports. setAnimationRecording and stopAnimation pass the running
 * animator through the progress bar's tag.
 */
package com.android.misoundrecorder;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvivel.voice.recorder.R;
import com.alvivel.voice.recorder.utils.Utils;
import com.alvivel.voice.recorder.wav.RecordServiceWAV;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public class UtilsFun {
    public static boolean                 isCutFile = false;
    /**
     * True where Android is too old for the cutter, which disables the player's editor button;
     * every version the app installs on runs it.
     */
    public static boolean                 isLowerVersion = false;
    /**
     * Used only in getStorageDirectories to split the primary storage path into segments so the
     * last one can be tested for a numeric user id.
     */
    private static final Pattern DIR_SEPORATOR = Pattern.compile("/");
    /**
     * Last verdict of getFileSize on whether the recording file is present; starts true and is
     * read through folderIsExists.
     */
    private static boolean isExists = true;

    /**
     * Fire-and-forget: the media scanner indexes the file asynchronously, and nothing here waits
     * for it or checks the result.
     */
    public static void sendBroadcastFile(Context context, String path){
        Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Adds the recording at path to MediaStore's audio table, so other apps see it.
     */
    public static void insertSoundToMediaStore(Context context, String path){
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // TITLE is the name up to its last dot, so "memo.final.mp3" gives "memo.final"; a name
        // with no dot makes lastIndexOf return -1 and substring throw.
        values.put(MediaStore.MediaColumns.TITLE, file.getName().substring(0, file.getName().lastIndexOf(".")));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // The suffix test is case-sensitive: only names ending in lowercase ".wav" get
        // audio/x-wav, and every other file is labelled audio/mpeg.
        values.put(MediaStore.MediaColumns.MIME_TYPE, path.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        // getContentUriForPath chooses the internal or external audio table from the path, and
        // insert adds a new row each call, with no check for an existing entry.
        context.getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(path), values);
    }

    @SuppressLint("UseValueOf")
    public static boolean stringToArrayChar(String tmpStr){
        boolean result = true;
        Character a;
        for(int i = 0; i < tmpStr.length(); i++){
            a = new Character(tmpStr.charAt(i));
            if(!Character.toString(a.charValue()).equals(" ")){
                return false;
            }
        }

        return result;
    }

    /**
     * Drops only leading space characters (Character.isSpaceChar, so no-break spaces count too)
     * and keeps inner and trailing ones: isName flips on the first non-space character, so "  my
     * take " becomes "my take ". The result then loses every separator.
     */
    public static String cutSpaceCharFirst(String str){
        boolean isName = false;
        String tmp = "";
        for(int i = 0; i < str.length(); i++){
            if(Character.isSpaceChar(str.charAt(i))){
                if(isName){
                    tmp += str.charAt(i);
                }
            } else{
                isName = true;
                tmp += str.charAt(i);
            }
        }
        return cutForwardSlashChar(tmp);
    }

    /**
     * Removes each File.separatorChar so the name cannot point into another directory; "a/b"
     * becomes "ab".
     */
    public static String cutForwardSlashChar(String str){
        String tmp = "";
        for(int i = 0; i < str.length(); i++){
            if(str.charAt(i) != File.separatorChar){
                tmp += str.charAt(i);
            }
        }
        return tmp;
    }

    /**
     * Returns true only when Utils.renameFile is reached and succeeds; every rejected case shows
     * its own message and returns false. The new name is built as separator + name + extension, so
     * oldFileName must be passed in that same form for the unchanged-name test to match.
     */
    public static boolean renameFileUtils(Context context, Dialog dialog, String parentName, String oldFileName,String fileName, String extension){


        boolean rename = false;

        fileName = UtilsFun.cutSpaceCharFirst(fileName);

        // After trimming, an all-space name arrives here as "", which stringToArrayChar also
        // accepts, so both blank and empty input get the error toast.
        if(stringToArrayChar(fileName)){
            Toast.makeText(context, context.getResources().getString(R.string.error_XS), Toast.LENGTH_SHORT).show();
        } else{

            String renameFileName = File.separator + fileName + extension;
            String path = parentName;
            File f;
            // The unchanged-name shortcut runs only with a dialog. With null it falls through to
            // the exists test, which finds the old file itself and shows the warning instead.
            if(dialog != null && renameFileName.equals(oldFileName)){
                Toast.makeText(context, context.getString(R.string.rename_name_old) + " " + oldFileName + " " + context.getString(R.string.content_name), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            } else{
                f = new File(path + renameFileName);
                if(f.exists()){
                    dialogWarning(context, context.getString(R.string.title_warning), context.getString(R.string.maybe_exists));
                } else{
                    rename = Utils.renameFile(parentName, oldFileName, renameFileName);
                }
            }
        }

        return rename;

    }

    /**
     * The dialog is shown before it is returned; its one OK button only dismisses it, so callers
     * get no result callback.
     */
    public static AlertDialog dialogWarning(Context context, String title, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface aler, int which){
                aler.dismiss();
            }

        });
        AlertDialog aler = builder.create();
        aler.show();
        return aler;
    }

    /**
     * Builds a label that starts with "[" and then the storage root, followed by a resource
     * string. For the card, everything from the package name onward is cut from pathExtSDCard, so
     * the root ends just before "<package>". That branch needs pathExtSDCard to be non-null.
     */
    public static String noteStorage(Context context, boolean isExitSDCard){
        String packageName = context.getPackageName();
        String pathPhone = Environment.getExternalStorageDirectory().toString();

        if(isExitSDCard){
            String pathExt = RecorderService.pathExtSDCard;
            if(pathExt.contains(packageName)){
                pathExt = pathExt.substring(0, pathExt.indexOf(packageName));
            }
            String extPath = "[" + pathExt + context.getResources().getString(R.string.sdcard_storage);
            return extPath;
        } else{
            String extPath = "[" + pathPhone + context.getResources().getString(R.string.phone_storage);
            return extPath;
        }

    }

    /**
     * digitGroups is floor(log base 1024 of size). For 1536: log10(1536)/log10(1024) ≈ 1.06 → 1,
     * and 1536/1024 = 1.5, which gives "1.5 kB". Zero or negative gives "0" with no unit.
     * DecimalFormat uses the default locale's separators, and sizes of 1024^5 or more would index
     * past "TB".
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * timeTotal is in seconds. 3725 gives hours 1, mins 62 → 2 and ss 5, so "1:02:05". 125 gives
     * "02:05". Hours are not padded, and mins is reduced mod 60 only when it reaches 60.
     */
    public static String getTime(long timeTotal){
        int hours= (int)(timeTotal / 3600);
        int mins = (int) (timeTotal / 60);
        if (mins >= 60) {
            mins %= 60;
        }

        int ss = (int) (timeTotal % 60);
        String time = "";
        if (hours > 0) {
            time = hours + ":" + String.format("%02d", mins) + ":" + String.format("%02d", ss);
        } else {
            time = String.format("%02d", mins) + ":" + String.format("%02d", ss);
        }
        return time;
    }

    /**
     * Picks the coarsest whole unit for a count of seconds and truncates, with a leading space and
     * parentheses so it can be appended. 5400 → " (~ 1 <hours>)". 150 → 150/3600×60 = 2.5 → " (~ 2
     * <minutes>)". 45 → " (~ 45 <seconds>)". Units come from string resources.
     */
    public static String getTimeHour(Context context, long timeTotal){
        String time = "";

        double minute_double = timeTotal / 3600.0;

        if (minute_double < 1) {
            minute_double = minute_double * 60;

            if(minute_double < 1){
                minute_double = minute_double * 60;
                time = " (~ " + (int)minute_double + " " + context.getResources().getString(R.string.seconds) + ")";
            } else{
                time = " (~ " + (int)minute_double + " " + context.getResources().getString(R.string.minutes) + ")";
            }

        } else {
            time = " (~ " + timeTotal/3600 + " " + context.getResources().getString(R.string.hours) + ")";
        }
        return time;
    }

    /**
     * Converts bytes to KiB, then divides by a per-setting rate to get seconds. Each listed
     * divisor equals sampling/8, and any other value divides by 16. Example: 1 GiB free = 1048576
     * KiB; with sampling 32 that is /4 → 262144 s → 72.8 h, so getTimeHour gives " (~ 72
     * <hours>)".
     */
    public static String caculateRemain(Context context, long freeSpace, int sampling){

        String time;
        long free = freeSpace/1024;

        switch(sampling){
            case 16:
                free/= 2;
                break;
            case 32:
                free/= 4;
                break;
            case 64:
                free/= 8;
                break;
            case 160:
                free/= 20;
                break;
            default:
                free/= 16;
                break;
        }

        time = getTimeHour(context, free);
        return time;
    }

    @SuppressWarnings("unused")
    private String getDateFromMillis(long d) {
        String date = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(d));
        return date;
    }

    /**
     * StatFs needs an existing path, so the directory is created first; if mkdirs fails, the
     * StatFs constructor throws. Available blocks count only what apps may use, and the product is
     * computed in long.
     */
    public static long getAvailableInternalMemorySize(String path) {
        File root = new File(path);
        if(!root.exists()){
            root.mkdirs();
        }
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * availableBlocks here holds the total block count, so this returns the whole filesystem size,
     * not the free space.
     */
    public static long getTotalInternalMemorySize(String path) {
        File root = new File(path);
        if(!root.exists()){
            root.mkdirs();
        }
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getBlockCount();
        return availableBlocks * blockSize;
    }

    /**
     * Same free-space computation as getAvailableInternalMemorySize, for a card path.
     * checkSpaceAndSaveValue calls it with the parent of pathExtSDCard.
     */
    public static long getAvailableExternalMemorySize(String path) {

        File root = new File(path);
        if(!root.exists()){
            root.mkdirs();
        }

        File sdcardFile = new File(path);
        StatFs stat = new StatFs(sdcardFile.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;

    }

    // Check to see if the SD/extSD card can
    // write data or not.
    @SuppressLint("NewApi")
    public static void creatFolderExtSDCard(Context context, String pathSDCard){
        // Looks for a writable folder named by R.string.my_files on a volume other than
        // pathSDCard, stores it in RecorderService.pathExtSDCard and returns at the first folder
        // that exists. On KitKat and later, candidates are the app-specific dirs from
        // getExternalFilesDirs, and each rejected or uncreatable one resets the field to null.
        // Earlier versions use extDirs entries directly and set null only when mkdirs fails, so if
        // nothing qualifies the old value stays.
        String[] extDirs = getStorageDirectories(context);
        String folderExt = context.getResources().getString(R.string.my_files);
        for (int i = 0; i < extDirs.length; i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                File[] listFileExtFile = context.getExternalFilesDirs(null);
                for (File fileExt : listFileExtFile){
                    if (fileExt != null) {
                        String path = fileExt.getAbsolutePath();

                        // A candidate is rejected if this storage entry equals pathSDCard or the
                        // app dir lies under pathSDCard. Example: with pathSDCard
                        // "/storage/emulated/0", the dir
                        // "/storage/emulated/0/Android/data/<pkg>/files" is skipped.
                        if (!pathSDCard.equals(extDirs[i]) && !path.contains(pathSDCard)){
                            String extPath =fileExt.getAbsolutePath() + "/" + folderExt;
                            File dir = new File(extPath);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            if (dir.exists()){
                                RecorderService.pathExtSDCard = extPath;
                                return;
                            } else{
                                RecorderService.pathExtSDCard = null;
                            }
                        } else{
                            RecorderService.pathExtSDCard = null;
                        }

                    }
                }
            } else{
                if (!extDirs[i].equals(pathSDCard) && !extDirs[i].equals("")){
                    String extPath = extDirs[i] + "/" + folderExt;
                    File dir = new File(extPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    if (dir.exists()){
                        RecorderService.pathExtSDCard = extPath;
                        return;
                    } else{
                        RecorderService.pathExtSDCard = null;
                    }
                }
            }
        }
    }

    /**
     * Returns all available SD-Cards in the system (include emulated).
     *
     * @return paths to all available SD-Cards in the system (include emulated)
     */
    @SuppressLint("NewApi")
    public static String[] getStorageDirectories(Context context) {
        // Final set of paths
        final Set<String> availableDirectoriesFull = new HashSet<String>();
        // EMULATED_STORAGE_TARGET decides which branch runs. EXTERNAL_STORAGE is only a fallback
        // before Android N. SECONDARY_STORAGE is added in every case.
        final String rawEmulatedStorageTarget = System
            .getenv("EXTERNAL_STORAGE");
        final String rawSecondaryStoragesStr = System
            .getenv("SECONDARY_STORAGE");
        final String rawEmulatedStorageTargetTmp = System
            .getenv("EMULATED_STORAGE_TARGET");
        final String rawEmulatedStorageTarget2;
        if (TextUtils.isEmpty(rawEmulatedStorageTargetTmp)) {
            // Device has physical external storage; use plain paths.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // Each app dir is cut just before "Android/data" to get its volume root with a
                // trailing slash: "/storage/ABCD-1234/Android/data/<pkg>/files" →
                // "/storage/ABCD-1234/". A path without that segment would make indexOf return -1
                // and substring throw.
                File[] listFileExtFile = context.getExternalFilesDirs(null);
                for (File fileExt : listFileExtFile){
                    if (fileExt != null){
                        String tmp =  fileExt.getAbsolutePath();
                        String path = tmp.substring(0,tmp.indexOf("Android/data"));
                        availableDirectoriesFull.add(path);
                    }
                }
            } else {
                // Before Android N, without an emulated target, EXTERNAL_STORAGE alone is used if
                // set; otherwise the whole fixed candidate list is added, with no check that those
                // paths exist.
                if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                    // EXTERNAL_STORAGE undefined; falling back to default.
                    availableDirectoriesFull
                        .addAll(Arrays.asList(getPhysicalPaths()));
                } else {
                    availableDirectoriesFull.add(rawEmulatedStorageTarget);
                }
            }
        } else {
            //Device has emulated storage; external storage paths should have
            //userId burned into them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rawEmulatedStorageTarget2 = "";
            } else {
                // The last path segment is treated as a user id only if it parses as an integer.
                // "/storage/emulated/0" gives "0", so the entry becomes target + "/0". Below
                // JELLY_BEAN_MR1 no suffix is added.
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                final String[] folders = DIR_SEPORATOR.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawEmulatedStorageTarget2 = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawEmulatedStorageTarget2)) {
                availableDirectoriesFull.add(rawEmulatedStorageTargetTmp);
            } else {
                availableDirectoriesFull.add(rawEmulatedStorageTargetTmp + File.separator + rawEmulatedStorageTarget2);
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr
                .split(File.pathSeparator);
            // SECONDARY_STORAGE holds several paths joined by File.pathSeparator. Adding them to
            // the set drops duplicates, but the HashSet leaves the order of the returned array
            // undefined.
            Collections.addAll(availableDirectoriesFull,
                rawSecondaryStorages);
        }

        return availableDirectoriesFull
            .toArray(new String[availableDirectoriesFull.size()]);
    }

    /**
     * Fixed list of candidate mount points, returned as-is. getStorageDirectories uses it only
     * before Android N, when neither EMULATED_STORAGE_TARGET nor EXTERNAL_STORAGE is set.
     */
    private static String[] getPhysicalPaths() {
        return new String[] {
            "/storage/sdcard0",
            "/storage/sdcard1",
            "/storage/extsdcard",
            "/storage/sdcard0/external_sdcard",
            "/mnt/extsdcard",
            "/mnt/sdcard/external_sd",
            "/mnt/external_sd",
            "/mnt/media_rw/sdcard1",
            "/removable/microsd",
            "/mnt/emmc",
            "/storage/external_SD",
            "/storage/ext_sd",
            "/storage/removable/sdcard1",
            "/data/sdext",
            "/data/sdext2",
            "/data/sdext3",
            "/data/sdext4",
            "/sdcard1",
            "/sdcard2",
            "/storage/microsd"
        };
    }

    /**
     * Fills RecorderService's size and time labels for the primary path and, if pathExtSDCard is
     * set, for the card. WAV mode uses caculateRemainWAV; otherwise sampling goes to
     * caculateRemain. Any exception sets isCantCalFreeSpace, but fields written before the failure
     * keep their new values.
     */
    public static void checkSpaceAndSaveValue(Context context, String path, int sampling){
        try {
            long size = getAvailableInternalMemorySize(path);
            RecorderService.storageMemory = readableFileSize(size);
            if (SoundRecorderPreferenceActivity.getIsWav(context)){
                RecorderService.storageTime = caculateRemainWAV(context, size);
            }else {
                RecorderService.storageTime = caculateRemain(context, size, sampling);
            }

            if(RecorderService.pathExtSDCard != null){
                // The card is measured at the parent of the recordings folder:
                // ".../files/<my_files>" becomes ".../files".
                size = getAvailableExternalMemorySize(RecorderService.pathExtSDCard.substring(0,RecorderService.pathExtSDCard.lastIndexOf("/")));
                RecorderService.storageMemorySDCard = readableFileSize(size);
                if (SoundRecorderPreferenceActivity.getIsWav(context)){
                    RecorderService.storageTimeSDCard = caculateRemainWAV(context, size);
                }else {
                    RecorderService.storageTimeSDCard = caculateRemain(context, size, sampling);
                }
            }

            RecorderService.isCantCalFreeSpace = false;
        } catch (Exception whichException) {
            RecorderService.isCantCalFreeSpace = true;
        }
    }


    /**
     * The path comes from RecorderService.getFilePath(), or in WAV mode from the live WAV
     * recorder's file when one exists. The result is the length in bytes, or 0 for a null path. A
     * missing file clears isExists only when countFolderNotExist exceeds 1. With 0 or 1 the flag
     * is set true and length() of a missing file returns 0.
     */
    public static long getFileSize(Context context, int countFolderNotExist){
        String path = RecorderService.getFilePath();
        long length = 0;
        File f;

        if (SoundRecorderPreferenceActivity.getIsWav(context)) {

            RecordServiceWAV recorder = RecordServiceWAV.getInstance();
            if (recorder != null) {
                if (RecordServiceWAV.getInstance().getMediaRecorder() != null) {
                    path = RecordServiceWAV.getInstance().getMediaRecorder().getAudioFile();
                }
            }
        }

        if(path != null){
            f = new File(path);

            if(countFolderNotExist > 1 && f.exists() == false){
                setFolderIsExists(false);
            } else {
                setFolderIsExists(true);
                length = f.length();
            }
        }


        return length;

    }

    /**
     * Reports the flag from the latest getFileSize call, or true if that has never marked the file
     * missing.
     */
    public static boolean folderIsExists(){
        return isExists;
    }

    public static void setFolderIsExists(boolean isExists) {
        UtilsFun.isExists = isExists;
    }

    /**
     * Bytes become KiB and are divided by a factor chosen by sample rate and mode. Mode 12 always
     * uses twice mode 16's divisor. An unlisted rate or mode leaves free undivided, so KiB are
     * read as seconds. Example: 1048576 KiB at 44100 with mode 16 is /86 → 12192 s → " (~ 3
     * <hours>)".
     */
    public static String caculateRemainWAV(Context context, long freeSpace){

        String time;
        long free = freeSpace/1024;

        int currentSampleRate = SoundRecorderPreferenceActivity.kGetSampleRate(context);
        int currentNumberOfChannels = SoundRecorderPreferenceActivity.getMode(context);

        switch(currentSampleRate){
            case 11025:
                if (currentNumberOfChannels == 12){
                    free/= 43;
                }else if (currentNumberOfChannels == 16){
                    free/= 22;
                }
                break;
            case 16000:
                if (currentNumberOfChannels == 12){
                    free/= 62;
                }else if (currentNumberOfChannels == 16){
                    free/= 31;
                }
                break;
            case 22050:
                if (currentNumberOfChannels == 12){
                    free/= 86;
                }else if (currentNumberOfChannels == 16){
                    free/= 43;
                }
                break;
            case 44100:
                if (currentNumberOfChannels == 12){
                    free/= 172;
                }else if (currentNumberOfChannels == 16){
                    free/= 86;
                }
                break;
        }

        time = getTimeHour(context, free);
        return time;
    }

    /**
     * Sizes the bar as a square 1.25 times the notif_icon bitmap width (a 48 px icon gives 48 + 12
     * = 60). This needs that drawable to be a BitmapDrawable and the bar's parent to accept
     * LinearLayout.LayoutParams. The animator then drives progress from 0 to 100 every 3 s,
     * repeating until cancelled.
     */
    public static void setAnimationRecording(Context context, final ProgressBar progressBar){
        // A sweep from an earlier call ends first, so only the one kept in the tag runs.
        stopAnimation(context, progressBar);
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(R.drawable.notif_icon);
        BitmapDrawable bitmapDrawable = ((BitmapDrawable) drawable);
        int value = bitmapDrawable.getBitmap().getWidth();
        value += bitmapDrawable.getBitmap().getWidth()/4;
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(value, value));
        progressBar.setVisibility(View.VISIBLE);
        ValueAnimator anim = ValueAnimator.ofInt(0, 100);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int valueAnimator = (Integer) animation.getAnimatedValue();
                progressBar.setProgress(valueAnimator);
            }
        });
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setDuration(3000);
        anim.start();
        // Kept for stopAnimation.
        progressBar.setTag(anim);
    }

    /**
     * Ends the sweep that setAnimationRecording started and hides the bar.
     */
    public static void stopAnimation(Context context, ProgressBar progressBar){
        // The instanceof test lets a bar that was never animated, or has another tag, simply be
        // hidden. The tag is not cleared, and cancelling an animator that already ended does
        // nothing.
        if (progressBar.getTag() instanceof ValueAnimator)
            ((ValueAnimator) progressBar.getTag()).cancel();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The navigation bar's size is the gap between the real and the usable display size. Width is
     * tested first, so a side bar wins. Example: real 1080×1920 and usable 1080×1794 give (1080,
     * 126). Below HONEYCOMB_MR2, or when the real size stays 0×0, the result is (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2){
            return new Point();
        }else{
            Point appUsableSize = getAppUsableScreenSize(context);
            Point realScreenSize = getRealScreenSize(context);

            // navigation bar on the right
            if (appUsableSize.x < realScreenSize.x) {
                return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
            }

            // navigation bar at the bottom
            if (appUsableSize.y < realScreenSize.y) {
                return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
            }

            // navigation bar is not present
            return new Point();
        }
    }

    @SuppressLint("NewApi")
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    @SuppressLint("NewApi")
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // Any of the caught reflection failures is swallowed, leaving that coordinate and
                // any not yet set at 0, which getNavigationBarSize then treats as no bar.
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            }
            catch (InvocationTargetException e) {
            }
            catch (NoSuchMethodException e) {
            }
        }

        return size;
    }
}
