/*
 * Reads an audio file's duration on a background thread and shows it in a TextView on the main
 * thread, as mm:ss or hh:mm:ss. doInBackground asks MediaMetadataRetriever for the length in
 * milliseconds, and onPostExecute formats that value and sets it as the view's text. A read
 * failure shows as 00:00 rather than an error.
 */
package com.alvivel.voice.recorder.utils;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class AudioLoadTask extends AsyncTask<File, Void, Long>{

    /**
     * Held weakly so a running task doesn't keep a closed screen's views in memory; either may be
     * cleared before the result arrives.
     */
    private final WeakReference<TextView> tvDuration;
    private final WeakReference<TextView> tvFileSize;

    public AudioLoadTask(TextView tvDuration,TextView tvFileSize) {
        super();
        this.tvDuration = new WeakReference<TextView>(tvDuration);
        this.tvFileSize = new WeakReference<TextView>(tvFileSize);
    }

    @Override
    protected Long doInBackground(File... sounds) {
        // Only the first file is read; execute must be given at least one, or this throws.
        return getDurLong(sounds[0]);
    }

    @Override
    protected void onPostExecute(Long result) {
        if (isCancelled()) {
            result = 0l;
        }
        final TextView durationAG = tvDuration.get();
        // Skipped when the view has already been collected.
        if (durationAG != null) {
            durationAG.setText(getDuration(result));
        }
    }

    private long getDurLong(File file) {
        long time = 0;
        try {
            // Below API 10 this branch isn't taken and the duration stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(file.getPath());
                String durText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaMetadataRetriever.release();
                // The retriever gives the length as a millisecond string, or null when the file
                // has none; null leaves 0.
                if (durText != null) {
                    time = Long.parseLong(durText);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Drops the sub-second part, then picks the pattern by length: 3725000 ms is 3725 s, which is
     * at least 3600, giving 01:02:05; 59900 ms is 59 s, giving 00:59.
     */
    private String getDuration(long duration){
        String durationStr = "00:00";
        try {
            long i = duration/1000;
            if(i >= 60*60){
                durationStr = String.format(Locale.US, "%02d:%02d:%02d", i / (60*60), i / 60 % 60, i % 60);
            }else {
                durationStr = String.format(Locale.US, "%02d:%02d", i / 60 % 60, i % 60);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return durationStr;
    }

    private String formatFileSize(long sizeb){
        if (sizeb < 1024) return sizeb + " B";
        // The index of the highest set bit, divided by 10, picks the unit. For 1536 the top bit is
        // bit 10, so index 1 gives K, and 1536 / 1024 prints 1.5 KB.
        char pre = " KMGTPE".charAt((63 - Long.numberOfLeadingZeros(sizeb)) / 10);
        return String.format(Locale.US, "%.1f %sB", (double) sizeb / (1L << ((63 - Long.numberOfLeadingZeros(sizeb)) / 10) * 10), pre);
    }
}
