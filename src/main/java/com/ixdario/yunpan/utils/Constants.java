/*
 * Collects fixed values in one place: storage paths built once, at class initialization, from the
 * external storage root, a log tag, P2P SDK login states, keys for saved state, escaped regex
 * delimiters, task identifiers and negative error-code ranges. No member holds mutable state, so
 * there is no call order to respect.
 */
package com.ixdario.yunpan.utils;

import android.os.Environment;

public class Constants {
    /**
     * APP Global Setting ,for Log output,etc.
     */
    public static final String G_TAG = "JAVA_SRC";
    //这个是根目录
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();// 获取到sd卡的根目录
    //这个存储一些缓存的图片等
    public static final String FILE_CACHE = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/yunpan/cache/";
    /**
     * Unlike FILE_CACHE, LOG_DIR and CARSH_DIR carry no trailing slash, so a caller appending a
     * file name must add the "/" itself, as CrashHandler.saveCrashInfo2File does with its logDir
     * argument.
     */
    public static final String LOG_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yunpan/xlog";
    public static final String CARSH_DIR =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/yunpan/xlog/crash";
    public static final String FILE_PREFIX = "file://";
    /**
     * P2P Connection
     */
    public static final int P2P_SDK_STATE_INITED = 1;
    /**
     * The states run from 1 to 4, so a state can be told apart from the unset int default of 0.
     */
    public static final int P2P_SDK_STATE_LOGIN_ING = 2;
    public static final int P2P_SDK_STATE_LOGIN_FAILED = 3;
    public static final int P2P_SDK_STATE_LOGIN_OK = 4;

    /**
     * KEY for save instance
     */
    public static final String KEY_CONN_PWD = "key_conn_pwd";
    public static final String KEY_RMT_UUID = "key_rmt_uuid";
    public static final String KEY_SLF_UUID = "key_slf_uuid";
    public static final String KEY_USER_LIST = "key_user_list";
    public static final String KEY_FILE_LIST = "key_file_list";
    public static final String KEY_USER_ID = "key_user_id";
    public static final String KEY_FILE_NAME = "key_file_name";
    public static final String KEY_USER_INFO = "key_user_info";
    public static final String KEY_FILE_INFO = "key_file_info";
    public static final String KEY_CATALOG_LIST =
            "key_catalog_list";
    public static final String KEY_ALL_DIRS = "key_all_dirs";
    public static final String KEY_CATALOG_NAME =
            "key_catalog_name";
    public static final String KEY_CATALOG_INFO =
            "key_catalog_info";
    public static final String KEY_RESULT = "key_result";
    public static final String KEY_REP_SUCC = "key_report_succ";
    public static final String KEY_REP_FAIL = "key_report_fail";

    public static final String KEY_NEW_VERSION = "key_new_version";

    /**
     * Each delimiter is already escaped as a regular expression, as String.split expects: "\\|" is
     * the pattern \| matching a literal pipe, whereas a bare "|" is an empty alternation that
     * would split between every character; the next two match a literal asterisk and colon.
     */
    public static final String DELIMITER_CHAR = "\\|";
    public static final String DELIMITER_CHAR_XH = "\\*";
    public static final String DELIMITER_CHAR_MH ="\\:";


    /**
     * Task identifiers are distinct ints from 2 to 12; no task here takes 0 or 1.
     */
    public static final int TASK_GET_ALL_DIRS = 2;
    public static final int TASK_GET_USER = 3;
    public static final int TASK_GET_CATALOG = 4;
    public static final int TASK_GET_FILELIST = 5;
    //Set tasks
    public static final int TASK_DOWNLOAD_FILE = 6;
    public static final int TASK_DOWNLOAD_MULT_FILES = 7;
    public static final int TASK_SAVE_MULT_FILES = 8;
    //send file
    public static final int TASK_SEND_SINGLE_FILE = 9;
    public static final int TASK_SEND_MULT_FILES = 10;
    //Delete tasks
    public static final int TASK_DELETE_SINGLE_FILE = 11;
    public static final int TASK_DELETE_MULT_FILES = 12;


    /**
     * Error handling between APP and P2PC Server
     */
    public static final int ERROR_OK = 0;
    /**
     * Each error source owns a block of one hundred negative codes from BEGIN down to END: JNI
     * -100 to -199, P2PM -200 to -299, P2PC -300 to -399, with 0 meaning success.
     */
    public static final int ERROR_JNI_BEGIN = -100;
    public static final int ERROR_JNI_END = -199;
    public static final int ERROR_P2PM_BEGIN = -200;
    /**
     * Specific codes count down from their block's start, so PARAM_INVALID is -200 - 1 = -201 and
     * CONNECT_FAILED is -206, all inside -200..-299.
     */
    public static final int ERROR_P2PM_PARAM_INVALID = ERROR_P2PM_BEGIN - 1;
    public static final int ERROR_P2PM_UUID_INVALID = ERROR_P2PM_BEGIN - 2;
    public static final int ERROR_P2PM_NOT_INIT = ERROR_P2PM_BEGIN - 3;
    public static final int ERROR_P2PM_NOT_LOGIN = ERROR_P2PM_BEGIN - 4;
    public static final int ERROR_P2PM_MD5_FAILED = ERROR_P2PM_BEGIN - 5;
    public static final int ERROR_P2PM_CONNECT_FAILED = ERROR_P2PM_BEGIN - 6;
    public static final int ERROR_P2PM_END = -299;
    public static final int ERROR_P2PC_BEGIN = -300;
    /**
     * -300 - 1 = -301, the only specific code in the P2PC block.
     */
    public static final int ERROR_P2PC_SDK_DISCONNECT = ERROR_P2PC_BEGIN - 1;
    public static final int ERROR_P2PC_END = -399;
}
