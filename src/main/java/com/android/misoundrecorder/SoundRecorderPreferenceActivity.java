/*
 * Keeps the recorder's settings in the app's default SharedPreferences and shows a screen that
 * edits some of them. Each getter reads its key with a fixed default, so a setting that was never
 * written still has a value, and each setter writes with apply(). onCreate sets each control from
 * the stored value before it attaches that control's listener, and each listener writes straight
 * back, so the screen has no save step. The save folder and the prefix are picked on screens
 * started for a result. onActivityResult stores the folder, copies it into
 * RecorderService.pathLocationTemp, and updates the labels.
 */
package com.android.misoundrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvivel.voice.recorder.PrefixNameActivity;
import com.alvivel.voice.recorder.R;
import com.alvivel.voice.recorder.treeview.TreeViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The settings screen, and the app's store of preferences: every screen reads and writes its
 * settings through the static getters and setters below.
 */
public class SoundRecorderPreferenceActivity extends Activity {

    /**
     * These strings are the stored key names, spaces included; renaming one makes every installed
     * copy lose that setting and fall back to its default.
     */
    static final String KEY_IS_WAV = "is wav";
    static final String KEY_SAVE_PATH = "location path";
    static final String KEY_PATH_OLD_1 = "path old 1";
    static final String KEY_PATH_OLD_2 = "path old 2";
    static final String KEY_PATH_OLD_3 = "path old 3";
    /**
     * Holds "1" when the save folder lies under RecorderService.pathExtSDCard, else "0"; only
     * setChangSavePath writes it.
     */
    static final String KEY_SAVE_LOCATION = "save location";
    static final String KEY_MODE = "mode";
    static final String KEY_SAMPLE_RATE = "sample rate";
    static final String KEY_BITRATE = "bitrate";
    static final String KEY_QUALITY = "quality";
    static final String KEY_SCALE = "scale";
    static final String KEY_KEEP_SCREEN_ON = "keep screen on";
    static final String KEY_IS_PREFIX = "is prefix";
    static final String KEY_PREFIX_FILE = "prefix file";
    static final String KEY_COUNT_PREFIX_FILE = "count prefix file";
    static final String KEY_COUNT_SHOW_ADS = "count show ads";
    static final String KEY_COUNT_SHOW_ADS_LIST_VIEW = "count show ads list view";
    static final String KEY_SORT_TYPE = "sort type";
    static final String KEY_SORT_ASCENDING = "sort ascending";
    static final String KEY_SORT_DIRECTION = "sort direction";
    static final String KEY_POS = "pos";
    static final String KEY_AUTO_REPEAT = "auto repeat";
    static final String KEY_AUTO_NEXT = "auto next";
    static final String KEY_SPEED_PLAY = "speed play";
    static final String KEY_TIME_CHANGE_FORWARD = "time change forward";

    /**
     * Request codes that onActivityResult uses to tell the folder picker's result from the prefix
     * screen's.
     */
    static final int REQUEST_SAVE_FOLDER = 1;
    static final int REQUEST_PREFIX_NAME = 2;

    /**
     * Parallel to SAMPLE_RATE_IDS: entry i of one pairs with entry i of the other, so the two
     * orders must stay the same.
     */
    static final int[] SAMPLE_RATES = {11025, 16000, 22050, 44100};
    static final int[] SAMPLE_RATE_IDS = {R.id.rad_button_frame_rate_11kHz, R.id.rad_button_frame_rate_16kHz,
            R.id.rad_button_frame_rate_22kHz, R.id.rad_button_frame_rate_44kHz};
    /**
     * Parallel to BITRATE_IDS in the same way, in kbps.
     */
    static final int[] BITRATES = {16, 32, 64, 128, 160};
    static final int[] BITRATE_IDS = {R.id.rad_button_bitrate_16, R.id.rad_button_bitrate_32,
            R.id.rad_button_bitrate_64, R.id.rad_button_bitrate_128, R.id.rad_button_bitrate_160};

    Context context;
    TextView tvLocationPath;
    TextView tvPrefix;
    TextView tvQuality;
    TextView tvScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android accepts requestWindowFeature only before setContentView, so these two calls
        // can't swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        context = this;

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RadioGroup groupFileType = (RadioGroup) findViewById(R.id.rad_group_file_type);
        // check() runs before the listener is set, so showing the stored value doesn't write it
        // back.
        groupFileType.check(getIsWav(context) ? R.id.rad_button_file_type_wav : R.id.rad_button_file_type_mp3);
        groupFileType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setIsWav(context, checkedId == R.id.rad_button_file_type_wav);
            }
        });

        RadioGroup groupSampleRate = (RadioGroup) findViewById(R.id.rad_group_frame_rate);
        // An unknown stored rate falls back to the last button: a stored 8000 makes indexOf return
        // 3, so 44 kHz shows checked, while 8000 stays stored until the user picks a rate.
        groupSampleRate.check(SAMPLE_RATE_IDS[indexOf(SAMPLE_RATES, kGetSampleRate(context))]);
        groupSampleRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the button back to its rate by the same index; an id that isn't in the
                // table also gives the last index, 44100.
                setSampleRate(context, SAMPLE_RATES[indexOf(SAMPLE_RATE_IDS, checkedId)]);
            }
        });

        RadioGroup groupChannel = (RadioGroup) findViewById(R.id.rad_group_channel);
        // Any stored mode other than 12 shows as mono.
        groupChannel.check(getMode(context) == 12 ? R.id.rad_button_stereo : R.id.rad_button_mono);
        groupChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setMode(context, checkedId == R.id.rad_button_stereo ? 12 : 16);
            }
        });

        RadioGroup groupBitrate = (RadioGroup) findViewById(R.id.rad_group_bitrate);
        // With the default 128, indexOf gives 3, the 128 kbps button.
        groupBitrate.check(BITRATE_IDS[indexOf(BITRATES, getBitrate(context))]);
        groupBitrate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                setBitrate(context, BITRATES[indexOf(BITRATE_IDS, checkedId)]);
            }
        });

        tvQuality = (TextView) findViewById(R.id.tv_show_quality);
        tvQuality.setText(String.valueOf(getQuality(context)));
        SeekBar seekQuality = (SeekBar) findViewById(R.id.seekbar_quality);
        // setProgress runs before the listener is attached, so showing the stored quality doesn't
        // save it again.
        seekQuality.setProgress(getQuality(context));
        seekQuality.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a change made from code is saved too.
                setQuality(context, progress);
                tvQuality.setText(String.valueOf(progress));
            }
        });

        // The gain goes from 0.1 to 3.0 in steps of 0.1: progress 0..29.
        tvScale = (TextView) findViewById(R.id.tv_show_scale);
        tvScale.setText("x" + getScale(context));
        SeekBar seekScale = (SeekBar) findViewById(R.id.progress_seekbar_micro_audjust);
        // Turns the gain into a step: 1.0 gives round(10) - 1 = 9, and 3.0 gives 29.
        seekScale.setProgress(Math.round(getScale(context) * 10) - 1);
        seekScale.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The inverse of the step: progress 9 gives 10 / 10f = 1.0, progress 0 gives 0.1.
                setScale(context, (progress + 1) / 10f);
                // Reads the value back; apply() updates the in-memory preferences at once, so this
                // sees the new gain before the disk write ends.
                tvScale.setText("x" + getScale(context));
            }
        });

        CheckBox checkKeepScreenOn = (CheckBox) findViewById(R.id.toggle_keep_screen_on);
        // Like the radio groups, the box is set before it gets its listener, so the stored value
        // isn't written again.
        checkKeepScreenOn.setChecked(getKeepScreenOn(context));
        checkKeepScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setKeepScreenOn(context, isChecked);
            }
        });

        tvLocationPath = (TextView) findViewById(R.id.location_path);
        // Shows the stored folder, or getPathDefault when none was chosen.
        tvLocationPath.setText(getChangSavePath(context));
        findViewById(R.id.location_recording).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked folder comes back in onActivityResult under REQUEST_SAVE_FOLDER.
                startActivityForResult(new Intent(context, TreeViewActivity.class), REQUEST_SAVE_FOLDER);
            }
        });

        // The date-style name the main screen gives a recording when no prefix is used.
        final String nameDefault = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date());
        tvPrefix = (TextView) findViewById(R.id.tv_prefix_settings);
        // With the prefix off, the label shows a name for the moment the screen opened, not for a
        // later recording.
        tvPrefix.setText(getIsPrefix(context) ? getPrefixFile(context) : nameDefault);
        findViewById(R.id.layout_prefix_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PrefixNameActivity.class);
                // The prefix screen gets the same date-style name this screen shows.
                intent.putExtra("value_timer", nameDefault);
                startActivityForResult(intent, REQUEST_PREFIX_NAME);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no intent, leaves settings and labels unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SAVE_FOLDER) {
            // The extra's name happens to match KEY_SAVE_PATH's value.
            String path = data.getStringExtra("location path");
            setChangSavePath(context, path);
            // RemainingTimeCalculator.timeRemaining measures free space in pathLocationTemp, so
            // this keeps that check on the new folder without a restart.
            RecorderService.pathLocationTemp = path;
            tvLocationPath.setText(path);
        } else if (requestCode == REQUEST_PREFIX_NAME) {
            // Only the label changes here; this branch stores nothing.
            tvPrefix.setText(data.getStringExtra("prefix_name"));
        }
    }

    /**
     * Linear search that returns the last index when the value is missing: in BITRATES, 96 gives
     * 4, the 160 kbps button. On an empty array it returns -1.
     */
    static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return values.length - 1;
    }

    /**
     * Empty touch callbacks, so each seek bar above only supplies onProgressChanged.
     */
    abstract static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The default preferences file, so any code that reads PreferenceManager's defaults sees these
     * same keys.
     */
    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    static void putString(Context context, String key, String value) {
        // apply() saves in the background and returns at once; the three put helpers share this
        // behaviour.
        prefs(context).edit().putString(key, value).apply();
    }

    static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // recording

    public static boolean getIsWav(Context context) {
        return prefs(context).getBoolean(KEY_IS_WAV, false);
    }

    public static void setIsWav(Context context, boolean isWav) {
        putBoolean(context, KEY_IS_WAV, isWav);
    }

    /** AudioFormat channel mask: 16 mono, 12 stereo. */
    public static int getMode(Context context) {
        // Default 16, which the setting screen shows as mono.
        return prefs(context).getInt(KEY_MODE, 16);
    }

    public static void setMode(Context context, int mode) {
        putInt(context, KEY_MODE, mode);
    }

    public static int kGetSampleRate(Context context) {
        // Default 44100, the last entry of SAMPLE_RATES.
        return prefs(context).getInt(KEY_SAMPLE_RATE, 44100);
    }

    public static void setSampleRate(Context context, int sampleRate) {
        putInt(context, KEY_SAMPLE_RATE, sampleRate);
    }

    /** MP3 bit rate in kbps. */
    public static int getBitrate(Context context) {
        return prefs(context).getInt(KEY_BITRATE, 128);
    }

    public static void setBitrate(Context context, int bitrate) {
        putInt(context, KEY_BITRATE, bitrate);
    }

    /** MP3 encoder quality, 0 (best) to 9 (fastest). */
    public static int getQuality(Context context) {
        return prefs(context).getInt(KEY_QUALITY, 5);
    }

    public static void setQuality(Context context, int quality) {
        putInt(context, KEY_QUALITY, quality);
    }

    /** Input gain. */
    public static float getScale(Context context) {
        // Stored with putFloat, so writing this key with any other type would make getFloat throw
        // ClassCastException.
        return prefs(context).getFloat(KEY_SCALE, 1.0f);
    }

    public static void setScale(Context context, float scale) {
        // There is no float helper like putInt, so this edits the preferences directly.
        prefs(context).edit().putFloat(KEY_SCALE, scale).apply();
    }

    public static boolean getKeepScreenOn(Context context) {
        return prefs(context).getBoolean(KEY_KEEP_SCREEN_ON, false);
    }

    public static void setKeepScreenOn(Context context, boolean keepScreenOn) {
        putBoolean(context, KEY_KEEP_SCREEN_ON, keepScreenOn);
    }

    // save folder

    public static String getPathDefault(Context context) {
        // The external storage root plus the app_name string, used when no folder was ever chosen.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + context.getString(R.string.app_name);
    }

    public static String getChangSavePath(Context context) {
        return prefs(context).getString(KEY_SAVE_PATH, getPathDefault(context));
    }

    /**
     * Stores a new save folder; the folders used before shift into getPathOld_1..3 so the list
     * still finds older recordings.
     */
    public static void setChangSavePath(Context context, String path) {
        // Keeps a history of three folders: with current A and old folders B, C, D, saving E
        // stores old3 = C, old2 = B, old1 = A, and E as current, and D drops out. Saving A again
        // shifts nothing.
        String current = getChangSavePath(context);
        if (!current.equals(path)) {
            putString(context, KEY_PATH_OLD_3, getPathOld_2(context));
            putString(context, KEY_PATH_OLD_2, getPathOld_1(context));
            putString(context, KEY_PATH_OLD_1, current);
        }
        putString(context, KEY_SAVE_PATH, path);
        // Checks the path against the whole pathExtSDCard string, whereas
        // RecorderService.errorOfPath cuts it at "/Android/data" first. When pathExtSDCard is
        // null, the value is "0".
        putString(context, KEY_SAVE_LOCATION, RecorderService.pathExtSDCard != null
                && path.startsWith(RecorderService.pathExtSDCard) ? "1" : "0");
    }

    public static String getPathOld_1(Context context) {
        // Null until a first folder change has moved a path into this slot; the same holds for
        // slots 2 and 3.
        return prefs(context).getString(KEY_PATH_OLD_1, null);
    }

    public static String getPathOld_2(Context context) {
        return prefs(context).getString(KEY_PATH_OLD_2, null);
    }

    public static String getPathOld_3(Context context) {
        return prefs(context).getString(KEY_PATH_OLD_3, null);
    }

    /** "0" phone storage, "1" SD card. */
    public static String getSaveLocation(Context context) {
        // "0", phone storage, until setChangSavePath has run.
        return prefs(context).getString(KEY_SAVE_LOCATION, "0");
    }

    // file-name prefix

    public static boolean getIsPrefix(Context context) {
        return prefs(context).getBoolean(KEY_IS_PREFIX, false);
    }

    public static void setIsPrefix(Context context, boolean isPrefix) {
        putBoolean(context, KEY_IS_PREFIX, isPrefix);
    }

    public static String getPrefixFile(Context context) {
        // The default comes from the default_record_name string resource, so it follows the device
        // language.
        return prefs(context).getString(KEY_PREFIX_FILE, context.getString(R.string.default_record_name));
    }

    public static void setPrefixFile(Context context, String prefix) {
        putString(context, KEY_PREFIX_FILE, prefix);
    }

    public static int getCountPrefixFile(Context context) {
        // Starts at 1 when it was never stored.
        return prefs(context).getInt(KEY_COUNT_PREFIX_FILE, 1);
    }

    public static void setCountPrefixFile(Context context, int count) {
        putInt(context, KEY_COUNT_PREFIX_FILE, count);
    }

    // counters

    public static int getCountShowAds(Context context) {
        // Both counters start at 0 and are only stored here; whoever calls the setters decides
        // what counts.
        return prefs(context).getInt(KEY_COUNT_SHOW_ADS, 0);
    }

    public static void setCountShowAds(Context context, int count) {
        putInt(context, KEY_COUNT_SHOW_ADS, count);
    }

    public static int getCountShowAdsListView(Context context) {
        return prefs(context).getInt(KEY_COUNT_SHOW_ADS_LIST_VIEW, 0);
    }

    public static void setCountShowAdsListView(Context context, int count) {
        putInt(context, KEY_COUNT_SHOW_ADS_LIST_VIEW, count);
    }

    // list and player

    /** 1 date, 2 name, 3 duration, 4 size. */
    public static int getSortType(Context context) {
        // Defaults to 1, date order.
        return prefs(context).getInt(KEY_SORT_TYPE, 1);
    }

    public static void setSortType(Context context, int sortType) {
        putInt(context, KEY_SORT_TYPE, sortType);
    }

    public static boolean getSortAscending(Context context) {
        // Defaults to false, so a fresh install sorts descending.
        return prefs(context).getBoolean(KEY_SORT_ASCENDING, false);
    }

    public static void setSortAscending(Context context, boolean ascending) {
        putBoolean(context, KEY_SORT_ASCENDING, ascending);
    }

    /** Its own key: callers flip getSortAscending right after this call. */
    public static void setSortDirection(Context context, boolean direction) {
        putBoolean(context, KEY_SORT_DIRECTION, direction);
    }

    public static void removeKeyPos(Context context) {
        // Deletes the key, so a later read of it gets whatever default its reader passes.
        prefs(context).edit().remove(KEY_POS).apply();
    }

    public static boolean getAutoRepeat(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_REPEAT, false);
    }

    public static void setAutoRepeat(Context context, boolean autoRepeat) {
        putBoolean(context, KEY_AUTO_REPEAT, autoRepeat);
    }

    public static boolean getAutoNext(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_NEXT, false);
    }

    public static void setAutoNext(Context context, boolean autoNext) {
        putBoolean(context, KEY_AUTO_NEXT, autoNext);
    }

    /** Playback speed, 0.5 to 2.5. */
    public static float getSpeedPlay(Context context) {
        // Defaults to 1.0, normal speed.
        return prefs(context).getFloat(KEY_SPEED_PLAY, 1.0f);
    }

    public static void setSpeedPlay(Context context, float speed) {
        prefs(context).edit().putFloat(KEY_SPEED_PLAY, speed).apply();
    }

    /** Jump size of the player's forward and back buttons, in seconds. */
    public static void setTimeChangeForward(Context context, int seconds) {
        putInt(context, KEY_TIME_CHANGE_FORWARD, seconds);
    }

    public static int getTimeChangeForward(Context context) {
        // Defaults to a 5-second jump.
        return prefs(context).getInt(KEY_TIME_CHANGE_FORWARD, 5);
    }
}
