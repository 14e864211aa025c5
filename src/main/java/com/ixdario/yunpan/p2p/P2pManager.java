/*
 * Coordinates a native P2P SDK for the app. It initialises the SDK once through a lazily created
 * singleton, logs in on a background thread, and keeps one P2pConnSession per remote uid in a
 * shared concurrent map. Login progress is held in the static mState, which the bind and connect
 * threads poll for up to 8 s before choosing between P2pSDK.Bind and a direct connect. Each task
 * method looks up its peer in mConnSession, so execBind or execConnectEx must have stored a
 * connected session first. Task results come back through P2pConnSession.execute and are mostly
 * posted to the caller's Activity UI thread.
 */
package com.ixdario.yunpan.p2p;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixdario.yunpan.utils.Constants;
import com.tencent.mars.xlog.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The session map, login state and self uid are static; the uid strings for the current login and
 * bind, the login code and the credentials are instance fields of the one instance getInstance
 * returns.
 */
public class P2pManager {

    /**
     * Receives a task's final result Bundle; the methods here post it through the Activity's
     * runOnUiThread, except the bind result and the connect-failure result, which arrive on the
     * worker thread.
     */
    public interface MgrRunnable{
         void OnReturnResult(Bundle result);
    }

    /**
     * Receives progress Bundles from the multi-file save and send tasks, forwarded directly on the
     * thread that P2pConnSession reports from, not posted to the UI thread.
     */
    public interface RepMgrRunnable{
        void OnReportProgress(Bundle result);
    }

    /**
     * Filled in by P2pSDK.Login, which receives this object as its last argument; apkVerCode is
     * later turned into the dotted mNewVersion string.
     */
    public class UpgradeInfo{
        public short apkVerCode = 0;
        public char apkForce ;
        public String apkMd5Code = "";
        public String apkName = "";
    };

    /**
     * Volatile so the unlocked first test in getInstance sees a fully built instance.
     */
    private static volatile P2pManager mMgrInstance;

    private String bindUid;//绑定uid
    /**
     * Uid read from the phone in execLogin and used as both login ids; it becomes mSelfUid only
     * when a login attempt returns 0.
     */
    private String curUid = "";
    /**
     * Passed unchanged, together with license, to every P2pSDK.Login call.
     */
    private String password = "123456";
    private String license = "123456";
    /**
     * Last return code of P2pSDK.Login, written by the login thread and read afterwards by the
     * UI-thread runnable and by mCallBack; -1 until the first attempt finishes.
     */
    private int Login_res = -1;

    /* reg self info */
    private static UpgradeInfo mUpInfo;
    /**
     * Stays empty until a login succeeds, so bind and connect hashes computed after a failed login
     * cover only the remote uid.
     */
    private static String mSelfUid;
    /* sdk state: 1 inited, 2 logging in, 3 login failed, 4 logged in */
    private static int mState;
    /**
     * Version text built from apkVerCode after a successful login; null before that.
     */
    private static String mNewVersion;

    /* key for activity msg */
    private static final String KEY_RESULT = "key_result";
    /**
     * Used both to read the peer uid from caller extras in execBind and execConnectEx and to
     * return it in the bind result.
     */
    private static final String KEY_RMT_UUID = "key_rmt_uuid";

    /* each session is a p2p connect */
    private static Map<String,P2pConnSession> mConnSession = new ConcurrentHashMap<String,P2pConnSession>();
    /* sync lock */
    private final static byte[] lock = new byte[1];

    public int GetState() {
        return mState;
    }
    public static String GetSelfUid(){ return mSelfUid;}
    /**
     * These apk getters dereference mUpInfo, which is only created inside execLogin's worker
     * thread, so they require a login to have been started first.
     */
    public static int  GetApkVersionCode(){ return mUpInfo.apkVerCode;}
    public static String GetVersionName(){ return mNewVersion;}
    /**
     * apkForce is compared with the char code 0, not with the digit '0', so any value other than
     * the null char yields true.
     */
    public static boolean GetApkNeedForce(){ return mUpInfo.apkForce != 0;}
    public static String GetApkMd5Code(){ return mUpInfo.apkMd5Code;}
    public static String GetApkName(){ return mUpInfo.apkName;}

    private P2pManager(){
        // Resets the static uid and state before getInstance calls init, so init's already-inited
        // test fails on first creation and the SDK gets initialised.
        mSelfUid = "";
        mState = 0;
    }

    /* get the session of a peer */
    private P2pConnSession GetConnSession(String rmtUid) {
        // Returns null when no session was ever stored for rmtUid; this class adds sessions but
        // never removes them.
        return mConnSession.get(rmtUid);
    }

    /**
     * Marks every session whose native handle matches as disconnected but keeps it in the map, so
     * a later execConnectEx finds that session, reconnects it and reuses the same object.
     */
    private static synchronized void onDisconnectCallBack(int handle) {
        Log.d("JAVA_SRC", "onDisconnectCallBack handle="+handle);
        for(Map.Entry<String,P2pConnSession> entry : mConnSession.entrySet()){
            P2pConnSession s = entry.getValue();
            if(s.getP2pHandle() == handle) {
                s.setDisConnected();
                Log.d("JAVA_SRC", "onDisconnectCallBack remove p2p session");
            }
        }
    }

    /**
     * Double-checked locking on the static lock array: the first caller builds the instance and
     * runs init while holding the lock, and later callers return the volatile field without
     * locking.
     */
    public static P2pManager getInstance() {
        if(mMgrInstance == null) {
            synchronized(lock){
                if(mMgrInstance == null) {
                    mMgrInstance = new P2pManager();
                    // If P2pSDK.Init fails the instance is still returned with mState below
                    // INITED, so execLogin refuses to run; later getInstance calls find the
                    // instance set and do not call init again.
                    init();
                }
            }
        }
        return mMgrInstance;
    }

    private static void init() {

        // Relies on the state constants being ordered so that every later login state also counts
        // as initialised.
        if(mState >= Constants.P2P_SDK_STATE_INITED)
        {
            Log.d("JAVA_SRC","has Inited. ");
            return;
        }

        // Only a return of 0 counts as success; any other code is logged and leaves mState
        // unchanged.
        int iret = P2pSDK.Init();
        if(iret == 0) {
            mState = Constants.P2P_SDK_STATE_INITED;
            Log.d("JAVA_SRC","sdk Init ok. ");
        }else {
            Log.d("JAVA_SRC","sdk Init failed." + String.valueOf(iret));
        }
    }

    private static String Md5Encode(String text) {

        // Hashes the default-charset bytes of text with MD5 and returns 32 lowercase hex chars;
        // null or empty input, or a missing MD5 provider, gives an empty string.
        if (TextUtils.isEmpty(text))
            return "";

        String hexStringReturn = "";

        byte[] md5;
        MessageDigest md5Digest;
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            md5 = md5Digest.digest(text.getBytes());
            for (int i = 0; i < md5.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" rather
                // than the sign-extended "ffffffff".
                String hexString = Integer.toHexString(md5[i] & 0xFF);
                // Pads single-digit values so each byte takes two chars, e.g. 0x0A gives "a" and
                // then "0a", keeping the result at 32 chars.
                if (hexString.length() == 1) {
                    hexString = '0' + hexString;
                }
                hexStringReturn += hexString;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return hexStringReturn;

    }

    private String GetSelfUid(Context pContext)
    {
        // Without READ_PHONE_STATE the uid is empty, and execLogin then logs in with that empty
        // uid.
        if (ActivityCompat.checkSelfPermission(pContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("JAVA_SRC", "check READ_PHONE_STATE fail");
            return "";
        }
        TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getLine1Number();

        // Prefers the phone number and falls back to the device id when the number is null or
        // empty.
        if (TextUtils.isEmpty(deviceId))
            deviceId = tm.getDeviceId();

        Log.d("JAVA_SRC", "self uid: " + deviceId);

        return deviceId;
    }

    public interface CallBackP2pLogin {
        void OnP2pLoginResult(Bundle result_bundle);
    }
    /**
     * Static and independent of any instance; the login thread calls it directly on the worker
     * thread, after the per-call runnable has been posted.
     */
    private static CallBackP2pLogin mCallBack = null;
    public static void SetCallBack(CallBackP2pLogin iCallBackP2pLogin) {
        mCallBack = iCallBackP2pLogin;
    }

    /**
     * @param runnable handle for result
     */
    public synchronized int execLogin(final MgrRunnable runnable,  final Activity activity) {

        // Checks only that init succeeded and reads the local uid on the caller's thread, then
        // returns 0 at once; the login itself runs on a new thread and its result arrives later
        // through runnable and mCallBack.
        if(mState < Constants.P2P_SDK_STATE_INITED) {
            Log.e("JAVA_SRC","has not INITED.");
            return Constants.ERROR_P2PM_NOT_INIT;
        }
        curUid = GetSelfUid(activity.getApplicationContext());

        /* 异步启动 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Created once and then reused, so later logins overwrite the same object's
                // fields.
                if(mUpInfo == null)
                    mUpInfo = new UpgradeInfo();
                int iCount_reconnect = 0;
                // Set before the first attempt so that execBind and execConnectEx threads started
                // meanwhile wait in their polling loops.
                mState = Constants.P2P_SDK_STATE_LOGIN_ING;
                // Makes up to 10 attempts back to back with no delay, stopping at the first return
                // code 0.
                do{
                    Login_res = P2pSDK.Login(curUid, curUid, password, license, mUpInfo);

                    Log.d("JAVA_SRC", "p2p login count"+String.valueOf(iCount_reconnect));
                    Log.d("JAVA_SRC", "P2P_Sdklogin"+String.valueOf(Login_res));

                    iCount_reconnect++;
                    if(Login_res == 0) {
                        mSelfUid = curUid;
                        mState = Constants.P2P_SDK_STATE_LOGIN_OK;
                        short vercode = mUpInfo.apkVerCode;
                        mNewVersion = vercode/1000 +
                                "."+ vercode/100%10 +
                                "."+ vercode%100/10 +
                                "."+ vercode%10 ;
                        Log.d("JAVA_SRC", "mSelfUid="+mSelfUid );
                        Log.d("JAVA_SRC", "vercode="+mUpInfo.apkVerCode );
                        Log.d("JAVA_SRC", "verForce="+String.valueOf(mUpInfo.apkForce) );
                        Log.d("JAVA_SRC", "verMd5="+mUpInfo.apkMd5Code );
                        Log.d("JAVA_SRC", "verName="+mUpInfo.apkName );
                        Log.d("JAVA_SRC", "transfer vercode="+mNewVersion );
                        break;
                    }

                }while(iCount_reconnect < 10);

                // Only LOGIN_OK survives the loop; any other outcome, including a non-zero code on
                // the tenth try, becomes LOGIN_FAILED, which execBind uses to switch to a direct
                // connect.
                if(mState != Constants.P2P_SDK_STATE_LOGIN_OK)
                    mState = Constants.P2P_SDK_STATE_LOGIN_FAILED;

                // The runnable is posted to the UI thread while mCallBack below runs on this
                // worker thread; both receive Login_res under KEY_RESULT.
                if(runnable != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Bundle results = new Bundle();
                            results.putInt(KEY_RESULT, Login_res);
                            runnable.OnReturnResult(results);
                        }
                    });

                if(mCallBack != null) {
                    Bundle results = new Bundle();
                    results.putInt(KEY_RESULT, Login_res);
                    mCallBack.OnP2pLoginResult(results);
                }
            }
        }).start();

        // 0 means only that the login thread was started.
        return 0;
    }

    /**
     * @param runnable handle for result
     */
    public synchronized int execBind(final MgrRunnable runnable, final Activity activity, final Bundle extra) {
        // Returns an error code synchronously for a missing bundle or an empty peer uid; otherwise
        // the result arrives later on the worker thread, with the code under KEY_RESULT and the
        // peer uid under KEY_RMT_UUID.
        if(extra == null) {
            Log.e("JAVA_SRC","bind param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }

        bindUid = extra.getString(KEY_RMT_UUID,"");
        if(TextUtils.isEmpty(bindUid)) {
            Log.e("JAVA_SRC","RmtUuid info is null.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        /* 异步启动 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                int iret = 0;
                short iCount = 0;
                // Polls every 500 ms while a login is in progress, at most 16 times (8 s), and
                // leaves early as soon as mState changes.
                while(mState == Constants.P2P_SDK_STATE_LOGIN_ING && iCount < 8 * 2)//登录中时最多等待8s
                {
                    SystemClock.sleep(500);
                    iCount++;
                }

                // The bind password is the MD5 of the local uid followed by the peer uid, e.g. "A"
                // and "B" hash as "AB"; after a failed login mSelfUid is still empty, so only the
                // peer uid is hashed.
                String md5_str_info = P2pManager.Md5Encode(mSelfUid + bindUid);

                if (TextUtils.isEmpty(md5_str_info))
                    Log.e("JAVA_SRC","get bind pwd is null.");

                //检查当前状态是否可以进行bind
                if(mState >= Constants.P2P_SDK_STATE_LOGIN_OK) {
                    // With a completed login the SDK's bind code becomes the result; no session is
                    // stored on this path.
                    iret = P2pSDK.Bind(mSelfUid,bindUid,md5_str_info);
                    Log.d("JAVA_SRC", "P2P_Sdkbind"+String.valueOf(iret));
                    Log.d("JAVA_SRC", "P2P_Sdkbind md5info:"+md5_str_info);
                }
                else
                if(mState == Constants.P2P_SDK_STATE_LOGIN_FAILED) {
                    /* if not logged in,try connect */
                    int iph = P2pSDK.Connect(bindUid,md5_str_info,0,1000*15);
                    Log.d("JAVA_SRC", "P2P_Sdkbind connect md5info:"+md5_str_info);
                    // Without a login, a positive handle from the direct connect counts as
                    // success: iret becomes 1 and a connected session is stored under the peer
                    // uid, replacing any earlier one.
                    if(iph > 0) {
                        iret = 1;
                        P2pConnSession pSession = new P2pConnSession(bindUid);
                        pSession.setConnected(iph);
                        mConnSession.put(bindUid,pSession);
                    }
                }
                // Apart from Bind's own code, iret stays 0 when the wait ended with the login
                // still running or when the connect returned a handle of 0 or less.
                final Bundle results = new Bundle();
                results.putInt(KEY_RESULT, iret);
                results.putString(KEY_RMT_UUID, bindUid);
                if(runnable != null) {
                    runnable.OnReturnResult(results);
                }
            }
        }).start();

        return 0;
    }


    /**
     * @param runnable handle for result
     */
    public synchronized int execConnectEx(final MgrRunnable runnable, final Activity activity, final Bundle extra) {
        // Validates the bundle and peer uid synchronously, then on a worker thread reuses or opens
        // the peer session and, once it is connected, runs TASK_GET_ALL_DIRS, so the caller's
        // first result is that task's Bundle.
        if(extra == null) {
            Log.e("JAVA_SRC","connect param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }

        final String rmtUid = extra.getString(KEY_RMT_UUID,"");
        if(TextUtils.isEmpty(rmtUid)) {
            Log.e("JAVA_SRC","rmt uid is null.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        /* 异步启动 */
        new Thread(new Runnable() {
            @Override
            public void run() {
                short iCount = 0;
                // Same 8 s login wait as in execBind.
                while(mState == Constants.P2P_SDK_STATE_LOGIN_ING && iCount < 8 * 2)//登录中时最多等待8s
                {
                    SystemClock.sleep(500);
                    iCount++;
                }

                // A stored session that onDisconnectCallBack marked disconnected is reconnected
                // here and keeps its map entry; a new session is created and stored only after a
                // positive handle.
                P2pConnSession pSession = GetConnSession(rmtUid);
                if(pSession == null || pSession.getConnectState() == false) {
                        /* if not connected,try connect */
                    String md5_str_info = P2pManager.Md5Encode(mSelfUid + rmtUid);
                    int iph = P2pSDK.Connect(rmtUid, md5_str_info, 0, 1000 * 15);
                    if (iph > 0) {
                        Log.d("JAVA_SRC", "execConnectEx handle="+iph);
                        if (pSession == null) {
                            pSession = new P2pConnSession(rmtUid);
                            mConnSession.put(rmtUid, pSession);
                        }
                        pSession.setConnected(iph);
                    }
                }

                // A failed connect leaves pSession null or disconnected, so the caller gets
                // ERROR_P2PM_CONNECT_FAILED under KEY_RESULT, delivered on this worker thread.
                if(pSession != null && pSession.getConnectState() == true) {
                    // The null extra and null reporter mean TASK_GET_ALL_DIRS runs with no
                    // parameters and no progress callback.
                    pSession.execute(new P2pConnSession.adpRunnable() {
                        @Override
                        public void OnResult(final Bundle results) {
                            Log.d("JAVA_SRC","execTask: return Result");
                            if(runnable != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runnable.OnReturnResult(results);
                                    }
                                });
                            }
                        }
                    }, Constants.TASK_GET_ALL_DIRS, null, null);
                }
                else {
                    Bundle results = new Bundle();
                    results.putInt(KEY_RESULT, Constants.ERROR_P2PM_CONNECT_FAILED);
                    if(runnable != null) {
                            runnable.OnReturnResult(results);
                    }
                }
            }
        }).start();
        return 0;
    }

    /**
     * @param runnable handle for result
     * @param rmtUuid  UUID of peers
     * @param tasktype task type
     * @param extra    params for the task
     */
    public int execTask(final MgrRunnable runnable, final Activity activity,
                        final String rmtUuid, final int tasktype, final Bundle extra) {

        // Generic form of the task methods below: any task type and any extra, including null, is
        // passed straight to the session, which must already be in mConnSession; its connect state
        // is not checked here.
        if(TextUtils.isEmpty(rmtUuid)) {
            Log.e("JAVA_SRC","execTask: input param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execTask: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        // The returned 0 means only that the task was handed to the session; the Bundle from
        // OnResult is posted to the Activity's UI thread.
        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execTask: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },tasktype,extra,null);

        return 0;
    }

    /**
     * @param runnable handle for result
     * @param rmtUuid  UUID of peers
     */
    public int execGetUser(final MgrRunnable runnable, final Activity activity,
                        final String rmtUuid) {

        // An empty uid gives ERROR_P2PM_UUID_INVALID here; no caller extra is taken, and
        // TASK_GET_USER runs with a null bundle.
        if(TextUtils.isEmpty(rmtUuid)) {
            Log.e("JAVA_SRC","execGetUser: rmtUid is null.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execGetUser: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execGetUser: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },Constants.TASK_GET_USER,null,null);
        return 0;
    }
    
    /**
     * @param runnable handle for result
     * @param rmtUuid  UUID of peers
     * @param extra params for the info
     */
    public int execGetCatalog(final MgrRunnable runnable, final Activity activity,
                           final String rmtUuid,final Bundle extra) {

        // A missing uid or a null extra gives ERROR_P2PM_PARAM_INVALID; a uid with no stored
        // session gives ERROR_P2PM_UUID_INVALID.
        if(TextUtils.isEmpty(rmtUuid) || extra == null) {
            Log.e("JAVA_SRC","execGetCatalog: input param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execGetCatalog: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }
        // extra is handed to TASK_GET_CATALOG as it is; P2pConnSession reads its keys.
        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execGetCatalog: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },Constants.TASK_GET_CATALOG, extra,null);
        return 0;
    }

    /**
     * @param runnable handle for result
     * @param rmtUuid  UUID of peers
     * @param extra info to use
     */
    public int execGetFileList(final MgrRunnable runnable, final Activity activity,
                            final String rmtUuid,final Bundle extra) {

        // Same checks, codes and UI-thread delivery as execGetCatalog, using TASK_GET_FILELIST.
        if(TextUtils.isEmpty(rmtUuid) || extra == null) {
            Log.e("JAVA_SRC","execGetFileList: input param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execGetFileList: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }
        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execGetFileList: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },Constants.TASK_GET_FILELIST, extra,null);
        return 0;
    }
    
    /**
     * @param runnable handle for result
     * @param rmtUuid  UUID of peers
     * @param extra info for save
     */
    public int execDownloadFile(final MgrRunnable runnable, final Activity activity,
                            final String rmtUuid,final Bundle extra) {

        // No progress reporter is passed, so only the final Bundle reaches runnable.
        if(TextUtils.isEmpty(rmtUuid) || extra == null) {
            Log.e("JAVA_SRC","execDownloadFile: input param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execDownloadFile: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }
        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execDownloadFile: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },Constants.TASK_DOWNLOAD_FILE, extra,null);
        return 0;
    }

    /**
     * @param runnable handle for result
     * @param rmtUuid  UUID of peers
     * @param extra params for the config
     */
    public int execDownloadMultFilesTask(final MgrRunnable runnable, final Activity activity,
                                 final String rmtUuid, final Bundle extra) {

        // Also passes no progress reporter; cancelDownloadMultFilesTask flags this task type on
        // the same session.
        if(TextUtils.isEmpty(rmtUuid) || extra == null) {
            Log.e("JAVA_SRC","execDownloadFiles: input param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execDownloadFiles: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }
        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execDownloadFiles: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },Constants.TASK_DOWNLOAD_MULT_FILES, extra,null);
        return 0;
    }

    /**
     * @param rmtUuid  UUID of peers
     */
    public void cancelDownloadMultFilesTask(final String rmtUuid) {
        // Does nothing when no session is stored for the uid; otherwise it passes
        // TASK_DOWNLOAD_MULT_FILES to setCancelTask on that session.
        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession != null)
            pSession.setCancelTask(Constants.TASK_DOWNLOAD_MULT_FILES);
    }

    /**
     * @param runnable handle for result
     * @param repRunnable handle for report
     * @param rmtUuid  UUID of peers
     * @param extra params for the config
     */
    public int execSaveMultFilesTask(final MgrRunnable runnable, final Activity activity,
                                             final String rmtUuid, final Bundle extra,
                                             final RepMgrRunnable repRunnable) {

        // Final results are posted to the UI thread, while progress reports go straight to
        // repRunnable on the reporting thread; a null repRunnable just drops the reports.
        if(TextUtils.isEmpty(rmtUuid) || extra == null) {
            Log.e("JAVA_SRC","execDownloadFiles: input param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execDownloadFiles: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }
        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execDownloadFiles: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },Constants.TASK_SAVE_MULT_FILES, extra, new P2pConnSession.repRunnable() {
            @Override
            public void OnReport(final Bundle results) {
                Log.d("JAVA_SRC","execSaveMultFiles: report progress");
                if(repRunnable != null) {
                     repRunnable.OnReportProgress(results);
                }
            }
        });
        return 0;
    }

    /**
     * @param rmtUuid  UUID of peers
     */
    public void cancelSaveMultFilesTask(final String rmtUuid) {
        // Cancels by task type TASK_SAVE_MULT_FILES on the peer's session, and does nothing when
        // no session is stored.
        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession != null)
            pSession.setCancelTask(Constants.TASK_SAVE_MULT_FILES);
    }

    /**
     * @param runnable handle for result
     * @param rmtUid peer uid
     * @param extra params for the config
     */
    public synchronized int execSendSingleFileTask(final MgrRunnable runnable, final Activity activity,
                                         final String rmtUid, final Bundle extra) {

        // Synchronized like the login methods, but only for this setup; it writes the local uid
        // into the caller's extra before handing the bundle to the session, so the caller's Bundle
        // is changed.
        if(TextUtils.isEmpty(rmtUid) || extra == null) {
            Log.e("JAVA_SRC","execSendSingleFileTask: input param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execSendSingleFileTask: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        // Added only after both checks pass, so a rejected call leaves the bundle untouched; after
        // a failed login mSelfUid is empty, so an empty user id is sent.
        extra.putString("key_user_id",mSelfUid);

        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execSendSingleFileTask: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },Constants.TASK_SEND_SINGLE_FILE, extra,null);
        return 0;
    }

    /**
     * @param runnable handle for result
     * @param rmtUid  peer uid
     * @param extra params for the config
     */
    public synchronized int execSendMultFilesTask(final MgrRunnable runnable, final Activity activity,
                                         final String rmtUid, final Bundle extra,
                                          final RepMgrRunnable repRunnable) {
        Log.e("JAVA_SRC","execSendMultFileTask!!!");
        // Builds the result and progress adapters first and tags extra with key_user_id just like
        // execSendSingleFileTask; results are posted to the UI thread, and progress is forwarded
        // directly.
        if(TextUtils.isEmpty(rmtUid) || extra == null) {
            Log.e("JAVA_SRC","execSendMultFileTask: input param is null.");
            return Constants.ERROR_P2PM_PARAM_INVALID;
        }
        P2pConnSession pSession = mConnSession.get(rmtUid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execSendMultFileTask: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }
        P2pConnSession.adpRunnable arunable = new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execSendMultFileTask: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        };

        P2pConnSession.repRunnable rrunable = new P2pConnSession.repRunnable() {
            @Override
            public void OnReport(final Bundle results) {
                Log.d("JAVA_SRC","execSendMultFileTask: report progress");
                if(repRunnable != null) {
                        repRunnable.OnReportProgress(results);
                }
            }
        };

        // Added after the session check, so a call rejected above leaves the caller's bundle
        // untouched.
        extra.putString("key_user_id",mSelfUid);

        pSession.execute(arunable,
                         Constants.TASK_SEND_MULT_FILES, extra, rrunable);

        return 0;
    }

    /**
     * @param rmtUuid  UUID of peers
     */
    public void cancelSendMultFilesTask(final String rmtUuid) {
        // Does nothing when no session is stored for the uid; otherwise it flags
        // TASK_SEND_MULT_FILES on that session.
        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession != null)
            pSession.setCancelTask(Constants.TASK_SEND_MULT_FILES);
    }

    /**
     * @param runnable handle for result
     * @param rmtUuid  UUID of peers
     * @param extra params for the task
     */
    public int execDeleteSingleFileTask(final MgrRunnable runnable, final Activity activity,
                                        final String rmtUuid, final Bundle extra) {

        // A missing uid or a null extra returns ERROR_P2PM_UUID_INVALID here, not the
        // ERROR_P2PM_PARAM_INVALID that the read and transfer methods return.
        if(TextUtils.isEmpty(rmtUuid) || extra == null) {
            Log.e("JAVA_SRC","execDeleteSingleFile: input param is null.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execDeleteSingleFile: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execDeleteSingleFile: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },Constants.TASK_DELETE_SINGLE_FILE,extra,null);

        return 0;
    }

    /**
     * @param runnable handle for result
     * @param rmtUuid  UUID of peers
     * @param extra params for the task
     */
    public int execDeleteMultFilesTask(final MgrRunnable runnable, final Activity activity,
                              final String rmtUuid, final Bundle extra) {

        // Same checks and codes as execDeleteSingleFileTask; the whole extra goes to
        // TASK_DELETE_MULT_FILES, and one final Bundle comes back on the UI thread.
        if(TextUtils.isEmpty(rmtUuid) || extra == null) {
            Log.e("JAVA_SRC","execDeleteSingleFile: input param is null.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        P2pConnSession pSession = mConnSession.get(rmtUuid);
        if(pSession == null) {
            Log.e("JAVA_SRC","execDeleteSingleFile: cannot get connSession.");
            return Constants.ERROR_P2PM_UUID_INVALID;
        }

        pSession.execute(new P2pConnSession.adpRunnable() {
            @Override
            public void OnResult(final Bundle results) {
                Log.d("JAVA_SRC","execDeleteSingleFile: return Result");
                if(runnable != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runnable.OnReturnResult(results);
                        }
                    });
                }
            }
        },Constants.TASK_DELETE_MULT_FILES,extra,null);

        return 0;
    }
}
