/*
 * Holds shared integer codes and string keys: player, recorder and menu-action codes, a list of
 * sample rates, and the action names, extra keys and preference keys used by the app's broadcasts,
 * intents and stored settings. Sender and receiver must read the same field so their strings
 * match.
 */
package com.alvivel.voice.recorder.utils;

public class ActCode {

    /**
     * These fields are static but not final, so any code can reassign them, and a switch can't use
     * them as case labels. Together with the menu codes below, the values 0 to 13 are each used
     * once.
     */
    public static int CODE_RECORDING = 0x0;
    public static int CODE_MEDIA_PREPARE = 0x1;
    public static int CODE_MEDIA_PLAYING = 0x2;
    public static int CODE_MEDIA_STOPED = 0x3;
    public static int CODE_MEDIA_PAUSE = 0x4;
    public static int CODE_MEDIA_CHANGE_CHOOSE = 0x5;
    public static int CODE_RECORDING_STOP = 0x6;
    public static int CODE_RECORD_INIT = 13;
    /**
     * Action codes for the file menu; 10 to 12 are written in decimal and continue the hex 0x7 to
     * 0x9.
     */
    public static int CODE_MENU_RENAME = 0x7, CODE_MENU_SHARE = 0x8, CODE_MENU_CLOUD_SAHER = 0x9, CODE_MENU_COPY_CLIPBOARD = 10, CODE_MENU_PLAY_MEDIA = 11, CODE_MENU_DELETE_FILE = 12;
    
    /**
     * Sample rates in Hz, ascending from 8000 to 44100.
     */
    public static int[] SAMPLE_RATE = {8000, 11025, 16000, 22050, 32000, 44100};
    public static String PUT_EXTRACT_CODE_RESEND_SMS = "PUT_EXTRACT_CODE_RESEND_SMS";
    public static String BROADCAT_MEDIA_CHANGE_CHOOSE = "BROADCAT_MEDIA_CHANGE_CHOOSE";
    public static String PUT_EXTRACT_MEDIA_CHANGE_CHOOSE = "PUT_EXTRACT_MEDIA_CHANGE_CHOOSE";
    public static String PUT_EXTRACT_MEDIA_CHANGE_CHOOSE_IS_LINK = "PUT_EXTRACT_MEDIA_CHANGE_CHOOSE_IS_LINK";
    /**
     * The key string ends in VALUE, not FILE, so code reading this extra must use the field rather
     * than a literal built from its name.
     */
    public static String PUT_EXTRACT_MEDIA_CHANGE_CHOOSE_FILE = "PUT_EXTRACT_MEDIA_CHANGE_CHOOSE_VALUE";
    public static String BROADCAT_MEDIA_UPDATE_TIME_VALUE = "BROADCAT_MEDIA_UPDATE_TIME_VALUE";
    public static String BROADCAT_MEDIA_UPDATE_TIME_VALUE_TOTAL = "BROADCAT_MEDIA_UPDATE_TIME_VALUE_TOTAL";
    public static String PREFERENCE_SAMPLE_RATE_KEY = "PREFERENCE_SAMPLE_RATE_KEY";
    public static String PREFERENCE_SAMPLE_RATE_KEY_VALUE = "PREFERENCE_SAMPLE_RATE_KEY_VALUE";
    public static String PREFERENCE_TOTAL_SIZE_KEY_VALUE = "PREFERENCE_TOTAL_SIZE_KEY_VALUE";
    public static String BROADCAT_MEDIA_UPDATE_TIME_VALUE_CURRENT = "BROADCAT_MEDIA_UPDATE_TIME_VALUE_CURRENT";
    public static String PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY = "PREFERENCE_LIST_SHARE_CLOUD_FILE_KEY";
    public static String PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE = "PREFERENCE_LIST_SHARE_CLOUD_FILE_VALUE";
    public static String BROADCAT_ACTION_DIALOG_CHOOSE_MENU_RECORDER = "BROADCAT_ACTION_DIALOG_CHOOSE_MENU_RECORDER";
    public static String BROADCAT_ACTION_DIALOG_CHOOSE_MENU_PLAYER = "BROADCAT_ACTION_DIALOG_CHOOSE_MENU_PLAYER";
    public static String BROADCAT_ACTION_DIALOG_CHOOSE_MENU_CLOUD = "BROADCAT_ACTION_DIALOG_CHOOSE_MENU_CLOUD";
    public static String BROADCAT_ACTION_DIALOG_CHOOSE_MENU_ACTION = "BROADCAT_ACTION_DIALOG_CHOOSE_MENU_ACTION";


    public static String BROADCAT_ACTION_TAB_CHANGE = "BROADCAT_ACTION_TAB_CHANGE";

    public static String BROADCAT_UPLOAD_FILE = "BROADCAT_UPLOAD_FILE";

    public static String BROADCAT_ACTION_STOP_RECORD_AND_SAVE_FILE = "BROADCAT_ACTION_STOP_RECORD_AND_SAVE_FILE";
    public static String BROADCAT_ACTION_UPLOADED_FILE = "BROADCAT_ACTION_UPLOADED_FILE";
    public static String BROADCAT_RENAME_MEDIA_FILE = "BROADCAT_RENAME_MEDIA_FILE";
    /**
     * The action string is BROADCAT_DELETE_FILE, not the field's name, so a receiver must register
     * with this field for the actions to match.
     */
    public static String BROADCAT_MODIFY_FILE = "BROADCAT_DELETE_FILE";
    public static String BROADCAT_MODIFY_FILE_NEW_NAME = "BROADCAT_MODIFY_FILE_NEW_NAME";
    /**
     * Extras of BROADCAT_MODIFY_FILE sent by the recorder: a command (1 resets the main screen) and an
     * error code, one of the codes below.
     */
    public static String SERVICE_MODIFY_KEY = "SERVICE_MODIFY_KEY";
    public static String ERROR_CODE_KEY = "ERROR_CODE_KEY";
    /**
     * Unlike the fields above, these are final, so they are compile-time constants and can be
     * switch case labels. They reuse 0 to 3, the same values as the first state codes, so they
     * stay apart only by the key they travel under.
     */
    public static final int NO_ERROR = 0, EXTERNAL_SDCARD = 1, CONFLICT_RECORDER = 2, OUT_OF_STORAGE = 3;


}
