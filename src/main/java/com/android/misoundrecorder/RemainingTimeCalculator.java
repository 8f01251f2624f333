package com.android.misoundrecorder;

import android.content.Context;

import java.io.File;

/**
 * Free space for the recording: on the SD card when the save folder lies there, else on the phone.
 * Despite its name timeRemaining() gives bytes, as its callers use it.
 */
public class RemainingTimeCalculator {
    /**
     * Below this many free bytes a recording neither starts nor goes on.
     */
    public static final long MIN_FREE_SPACE = 1024 * 1024;

    private File mFileSizeLimitFile;
    private long mMaxFileSize = -1;

    public void reset() {
        mFileSizeLimitFile = null;
        mMaxFileSize = -1;
    }

    public void setBitRate(int bitRate, int samplingRate) {
        // the callers turn bytes into time themselves (UtilsFun.caculateRemain), so the rate isn't kept
    }

    /**
     * True when the storage that holds the save folder (phone or SD card) has room for a recording; throws
     * when it can't be measured.
     */
    public boolean diskSpaceAvailable(Context context, String internalRoot, String extSdPath) {
        return UtilsFun.getAvailableExternalMemorySize(SoundRecorderPreferenceActivity.getChangSavePath(context))
                >= MIN_FREE_SPACE;
    }

    /**
     * Free bytes in the save folder, capped by the file-size limit when one is set.
     */
    public long timeRemaining() {
        long free = UtilsFun.getAvailableInternalMemorySize(RecorderService.pathLocationTemp);
        if (mFileSizeLimitFile != null) {
            free = Math.min(free, mMaxFileSize - mFileSizeLimitFile.length());
        }
        return free;
    }

    public void setFileSizeLimit(File file, long maxFileSize) {
        mFileSizeLimitFile = file;
        mMaxFileSize = maxFileSize;
    }
}
