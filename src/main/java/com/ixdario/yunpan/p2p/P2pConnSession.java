/*
 * Runs remote-storage operations for one peer on a single background thread, turning each request
 * Bundle into a P2pSDK native call and answering with a result Bundle. A caller first marks the
 * session connected with a native handle through setConnected, then submits work through execute,
 * which picks a private task method by its type code. Each task reads from a shared direct buffer
 * or builds local cache paths, then calls OnResult once with key_result. The multi-file save and
 * send tasks also report running counts through repRunnable and poll a cancel list that
 * setCancelTask fills. Every local download path is checked with isWithin so that it resolves
 * inside the cache directory.
 */
package com.ixdario.yunpan.p2p;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixdario.yunpan.utils.Constants;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class P2pConnSession {
    /**
     * Receives a task's final Bundle. Each task method builds a fresh Bundle holding at least
     * key_result and calls OnResult once, on the executor's worker thread rather than the caller's
     * thread.
     */
    public interface adpRunnable {
        public void OnResult(Bundle resBundle);
    }

    /**
     * Receives progress from the multi-file save and send tasks. key_report_succ and
     * key_report_fail hold running totals, and one Bundle instance is reused and overwritten for
     * every report within a task.
     */
    public interface repRunnable {
        public void OnReport(Bundle repBundle);
    }

    /**
     * Static, so this lock is shared by every session instance. It makes setConnected change
     * mIsConnect and mP2pHandle together.
     */
    private static final byte[] connlock = new byte[1];
    /**
     * Guards mCancelTaskList. It is also static and therefore shared across all sessions.
     */
    private static final byte[] cancellock = new byte[1];
    /**
     * 256*512 = 131072 bytes, the capacity handed to the native list calls; each returned length
     * nRet is read back from this buffer.
     */
    private static final int max_p2pBufferLen = 256*512;

    /**
     * A single worker thread, so submitted tasks run strictly one after another in submission
     * order, and a long multi-file loop delays every task queued behind it.
     */
    private ExecutorService mThread =  Executors.newFixedThreadPool(1);

    private String mRemoteUid;
    private boolean mIsConnect;
    /**
     * Stays -1 until setConnected supplies a handle; setDisConnected clears only mIsConnect and
     * leaves the last handle in place.
     */
    private int mP2pHandle;
    /**
     * Shared by every list-style task. Reuse works because the single worker thread and the
     * synchronized task methods keep two tasks from filling it at once.
     */
    private ByteBuffer p2pBuffer;
    private String mCachePath;

    /**
     * Task type codes with a pending cancellation; each code appears at most once and is removed
     * when isCancelTask consumes it.
     */
    private List<Integer> mCancelTaskList = new ArrayList<Integer>();

    private P2pConnSession()
    {
        mRemoteUid = "";
        mIsConnect = false;
        mP2pHandle = -1;
        mCachePath = Constants.FILE_CACHE;
    }

    public P2pConnSession(String uidObj) {
        // super() runs Object's constructor, not the private no-argument one, so every field is
        // set again here.
        super();
        mRemoteUid = uidObj;
        mIsConnect = false;
        mP2pHandle = -1;
        mCachePath = Constants.FILE_CACHE;
        // p2pBuffer is an instance field and is still null at this point, so each session
        // allocates its own direct buffer, whose memory native code can address.
        if (null == p2pBuffer) {
            p2pBuffer = ByteBuffer.allocateDirect(max_p2pBufferLen);
        }
    }

    public boolean getConnectState() {
        return mIsConnect;
    }

    /**
     * Records the handle that every native call uses. Call this before execute: while mIsConnect
     * is false, each task skips its native call.
     */
    public void setConnected(int p2pHandle) {
        synchronized (connlock) {
            mIsConnect = true;
            mP2pHandle = p2pHandle;
        }
    }

    /**
     * Besides blocking new native calls, clearing the flag makes a running save or send loop stop
     * at its next isCancelTask check.
     */
    public void setDisConnected() {
        synchronized (connlock) {
            mIsConnect = false;
        }
    }

    public int getP2pHandle() {
        return mP2pHandle;
    }

    /**
     * TASK_DOWNLOAD_MULT_FILES is passed straight to the native cancel and is never queued. Other
     * types are queued at most once and checked by the matching loop task (TASK_SAVE_MULT_FILES
     * or TASK_SEND_MULT_FILES).
     */
    public void setCancelTask(int aType) {
        if (aType == Constants.TASK_DOWNLOAD_MULT_FILES) {
            P2pSDK.CancelExec(1);
            return;
        }
        synchronized (cancellock) {
            if (!mCancelTaskList.contains(aType)) {
                mCancelTaskList.add(aType);
            }
        }
    }

    /**
     * Resolves both paths canonically, so ".." segments are collapsed before comparing; the target
     * must equal the base or start with the base plus a separator. Example: base /c with target
     * /c/u/../../x resolves to /x and fails. Base /c with target /cx/f also fails, because the
     * prefix checked is /c/. An IOException during resolution counts as outside.
     */
    private static boolean isWithin(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A pending request for aType and a lost connection both count as a cancel. The entry is
     * removed, so one request stops only one loop; when only the connection is down, remove finds
     * nothing and has no effect.
     */
    private boolean isCancelTask(int aType) {
        synchronized (cancellock) {
            if (mCancelTaskList.contains(aType) || !mIsConnect) {
                // Integer.valueOf forces List.remove(Object); passing the int would remove by
                // index instead.
                mCancelTaskList.remove(Integer.valueOf(aType));
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 在后台线程中执行指定任务
     * */
    public synchronized void execute(final adpRunnable callback, final int what, final Bundle bundle, final repRunnable repCallback) {
        // Both this Runnable and the task method it calls run on the worker thread; execute is
        // synchronized only around handing the job to the executor.
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                // A what value with no matching case runs nothing and never calls callback.
                switch (what) {
                    case Constants.TASK_GET_ALL_DIRS:
                        getAllDirsTask(callback);
                        break;
                    case Constants.TASK_GET_USER:
                        getUserTask(callback);
                        break;
                    case Constants.TASK_GET_CATALOG:
                        getCatalogTask(callback, bundle);
                        break;
                    case Constants.TASK_GET_FILELIST:
                        getFileListTask(callback, bundle);
                        break;
                    case Constants.TASK_DOWNLOAD_FILE:
                        downLoadFileTask(callback, bundle);
                        break;
                    case Constants.TASK_DOWNLOAD_MULT_FILES:
                        downLoadMultFilesTask(callback, bundle);
                        break;
                    case Constants.TASK_SAVE_MULT_FILES:
                        saveMultFilesTask(callback, bundle, repCallback);
                        break;
                    case Constants.TASK_SEND_SINGLE_FILE:
                        sendSingleFileTask(callback, bundle);
                        break;
                    case Constants.TASK_SEND_MULT_FILES:
                        sendMutlFilesTask(callback, bundle, repCallback);
                        break;
                    case Constants.TASK_DELETE_SINGLE_FILE:
                        deleteSingleFileTask(callback, bundle);
                        break;
                    case Constants.TASK_DELETE_MULT_FILES:
                        deleteMultFilesTask(callback, bundle);
                        break;
                }
            }
        });
    }

    private synchronized void getAllDirsTask(final adpRunnable callback) {
        int nRet = -1;
        Bundle bundle = new Bundle();
        if (mIsConnect) {
            // clear resets the position to 0 and the limit to capacity, so the get below reads the
            // nRet bytes from the buffer's start.
            p2pBuffer.clear();
            nRet = P2pSDK.GetUserAllDirs(mP2pHandle, p2pBuffer);
        }

        bundle.putInt("key_result", nRet);
        // A result of 0 or a negative code returns only key_result. A positive result is decoded
        // with the platform default charset.
        if (nRet > 0) {
            byte[] bytesInfo = new byte[nRet];
            p2pBuffer.get(bytesInfo, 0, nRet);
            String alldirsinfo = new String(bytesInfo);

            bundle.putString("key_all_dirs", alldirsinfo);
            Log.d("JAVA_SRC", "alldirsinfo:" + alldirsinfo);
        }
        callback.OnResult(bundle);
    }

    private synchronized void getUserTask(final adpRunnable callback){
        int nRet = -1;
        Bundle bundle = new Bundle();
        if (mIsConnect) {
            p2pBuffer.clear();
            nRet = P2pSDK.GetUserList(mP2pHandle, p2pBuffer);
        }

        bundle.putInt("key_result", nRet);
        if (nRet > 0) {
            byte[] bytesInfo = new byte[nRet];
            p2pBuffer.get(bytesInfo, 0, nRet);
            String userinfo = new String(bytesInfo);

            bundle.putString("key_user_info", userinfo);

            // Drops the first four characters of the reply before splitting; the full reply is
            // kept under key_user_info. Example: a remainder of "ann||bob|" splits into ann, an
            // empty piece and bob (split drops trailing empties), and skipping the empty piece
            // gives [ann, bob].
            userinfo = userinfo.substring(4);

            ArrayList<String> userlist = new ArrayList<String>();
            String[] mulist = userinfo.split("\\|");
            for (int i = 0; i < mulist.length; ++i) {
                if (!TextUtils.isEmpty(mulist[i])) {
                    userlist.add(mulist[i]);
                }
            }
            bundle.putStringArrayList("key_user_list", userlist);
        }
        callback.OnResult(bundle);
    }

    private synchronized void getCatalogTask(final adpRunnable callback, Bundle bundle){
        int nRet = -1;
        if (mIsConnect) {
            p2pBuffer.clear();
            String uid = bundle.getString("key_user_id");
            nRet = P2pSDK.GetCatalogList(mP2pHandle, uid, p2pBuffer);
        }
        Bundle tmpBundle = new Bundle();
        tmpBundle.putInt("key_result", nRet);
        if (nRet > 0) {
            byte[] bytesInfo = new byte[nRet];
            p2pBuffer.get(bytesInfo, 0, nRet);
            String catalogInfo = new String(bytesInfo);

            tmpBundle.putString("key_catalog_info", catalogInfo);

            // Parsed the same way as in getUserTask: the raw text goes out under key_catalog_info,
            // and the list, without its first four characters and without empty pieces, under
            // key_catalog_list.
            catalogInfo = catalogInfo.substring(4);

            ArrayList<String> catalogList = new ArrayList<String>();
            String[] soucatalog = catalogInfo.split("\\|");
            for (int i = 0; i < soucatalog.length; ++i) {
                if (!TextUtils.isEmpty(soucatalog[i])) {
                    catalogList.add(soucatalog[i]);
                }
            }
            tmpBundle.putStringArrayList("key_catalog_list", catalogList);
        }
        callback.OnResult(tmpBundle);
    }

    private synchronized void getFileListTask(final adpRunnable callback, Bundle bundle){
        // This task reports ERROR_P2PC_SDK_DISCONNECT when disconnected, while the other tasks
        // report -1.
        int nRet = Constants.ERROR_P2PC_SDK_DISCONNECT;
        Bundle tmpbundle = new Bundle();
        if (mIsConnect) {
            p2pBuffer.clear();
            String uid = bundle.getString("key_user_id");
            String catalog = bundle.getString("key_catalog_name");
            nRet = P2pSDK.GetFileList(mP2pHandle, uid, catalog, p2pBuffer);
            if (nRet > 0) {
                byte[] bytesInfo = new byte[nRet];
                p2pBuffer.get(bytesInfo, 0, nRet);
                String filesinfo = new String(bytesInfo);

                tmpbundle.putString("key_file_info", filesinfo);

                // Parsed like the user and catalog replies; a result of 0 or less returns only
                // key_result.
                filesinfo = filesinfo.substring(4);

                ArrayList<String> arrList = new ArrayList<String>();
                String[] mulist = filesinfo.split("\\|");
                for (int i = 0; i < mulist.length; ++i) {
                    if (!TextUtils.isEmpty(mulist[i])) {
                        arrList.add(mulist[i]);
                    }
                }
                tmpbundle.putStringArrayList("key_file_list", arrList);
            }
        } else {
            nRet = Constants.ERROR_P2PC_SDK_DISCONNECT;
        }
        tmpbundle.putInt("key_result", nRet);
        callback.OnResult(tmpbundle);
    }
    private synchronized void downLoadFileTask(final adpRunnable callback, Bundle bundle) {
        int nRet = -1;
        if (mIsConnect) {
            String uid = bundle.getString("key_user_id");
            String catalog = bundle.getString("key_catalog_name");
            String filename = bundle.getString("key_file_name");

            // Files land in cache/uid/catalog/. The directory is created only after both it and
            // the final file path are shown to stay inside the cache; otherwise the result stays
            // -1 and nothing is created.
            String localPath = mCachePath + uid + "/" + catalog + "/";
            if (isWithin(mCachePath, localPath) && isWithin(localPath, localPath + filename)) {
                File file = new File(localPath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The native call receives the directory and the bare name separately, and its
                // return code is passed back unchanged.
                nRet = P2pSDK.DownloadSingleFile(mP2pHandle, uid, catalog, filename, localPath);
            }
        }
        Bundle tmpBundle = new Bundle();
        tmpBundle.putInt("key_result", nRet);
        callback.OnResult(tmpBundle);
    }

    private synchronized void downLoadMultFilesTask(final adpRunnable callback, Bundle bundle) {
        Log.e("JAVA_SRC", "downLoadMultFilesTask+++");
        int nRet = -1;

        String uid = bundle.getString("key_user_id");
        String catalog = bundle.getString("key_catalog_name");
        // The thumb directory must lie inside the cache before anything is created or downloaded.
        if (mIsConnect && isWithin(mCachePath, mCachePath + uid + "/" + catalog + "/thumb/")) {
            ArrayList<String> fileinfo = bundle.getStringArrayList("key_file_list");
            String localPath = mCachePath + uid + "/" + catalog + "/thumb/";
            File file = new File(localPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            int fileCount = 0;
            String filesinfo = "";
            // Builds a "|"-joined list of the names not yet present on disk; names that escape the
            // directory are skipped silently. Example: [a.jpg, b.jpg] with a.jpg already on disk
            // gives "b.jpg|" and fileCount 1.
            for (int i = 0; i < fileinfo.size(); i++) {
                String filename = fileinfo.get(i);
                if (!isWithin(localPath, localPath + filename)) {
                    continue;
                }

                File f = new File(localPath + filename);
                // A directory with the requested name also counts as missing, because isFile is
                // false for it.
                if (!f.isFile() || !f.exists()){
                    filesinfo += filename + "|";

                    fileCount++;
                }
            }

            Log.e("JAVA_SRC", "downLoadMultFilesTask: uid" + uid);
            Log.e("JAVA_SRC", "downLoadMultFilesTask: catalog" + catalog);
            Log.e("JAVA_SRC", "downLoadMultFilesTask: Path" + localPath);
            Log.e("JAVA_SRC", "downLoadMultFilesTask: filesInfo" + filesinfo);

            // When every thumbnail already exists, no native call is made and the result stays -1.
            // Otherwise the trailing "|" is cut, so "b.jpg|" becomes "b.jpg".
            if (!TextUtils.isEmpty(filesinfo)) {
                filesinfo = filesinfo.substring( 0, filesinfo.length()-1);
                nRet = P2pSDK.DownloadMultFiles(mP2pHandle, uid, catalog, fileCount, filesinfo, localPath);
            }
        }
        Bundle tmpBundle = new Bundle();
        tmpBundle.putInt("key_result", nRet);
        callback.OnResult(tmpBundle);
    }

    private synchronized void saveMultFilesTask(final adpRunnable callback, Bundle bundle, final repRunnable repCallback){
        Log.e("JAVA_SRC", "saveMultFilesTask begin.");
        String uid = bundle.getString("key_user_id");
        String catalog = bundle.getString("key_catalog_name");
        ArrayList<String> fileinfo = bundle.getStringArrayList("key_file_list");

        Log.d("JAVA_SRC", "uid:" + uid);
        Log.d("JAVA_SRC", "catalog:" + catalog);

        int succFiles = 0;
        int failFiles = 0;
        if (mIsConnect) {
            String localPath = mCachePath + uid + "/" + catalog + "/";
            // If the target directory escapes the cache, nothing is created, and every file in the
            // loop fails with -1 instead of the task aborting.
            boolean inCache = isWithin(mCachePath, localPath);
            if (inCache) {
                File file = new File(localPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

            Bundle tmpBundle = new Bundle();
            // The cancel check runs before each file, so a cancel takes effect before the next
            // download, never in the middle of one. A lost connection also stops the loop through
            // isCancelTask.
            for (int savefile = 0; savefile < fileinfo.size() && !isCancelTask(Constants.TASK_SAVE_MULT_FILES); savefile++) {
                String filename = fileinfo.get(savefile);
                int ret = -1;
                if (inCache && isWithin(localPath, localPath + filename)) {
                    ret = P2pSDK.DownloadSingleFile(mP2pHandle, uid, catalog, filename, localPath);
                }
                // Only a native return of 0 counts as success; any other code, including -1 for a
                // rejected path, counts as a failure.
                if (ret == 0) {
                    succFiles++;
                    Log.d("JAVA_SRC", "send file ok [" +String.valueOf(savefile)+ "]: path="+localPath+" name="+filename);
                } else {
                    failFiles++;
                    Log.d("JAVA_SRC", "send file fail [" +String.valueOf(savefile)+ "]: path="+localPath+" name="+filename);
                }
                tmpBundle.putInt("key_report_succ", succFiles);
                tmpBundle.putInt("key_report_fail", failFiles);
                // A report goes out after every processed file, whether it succeeded or failed,
                // carrying the totals so far.
                repCallback.OnReport(tmpBundle);
            }
        }
        Log.d("JAVA_SRC", "savefiles Total="+fileinfo.size()+"; succ="+succFiles+"; fail="+failFiles);
        Bundle tmpBundle = new Bundle();
        // key_result counts processed files, successes plus failures, so it falls below the list
        // size only when the loop was cancelled or never entered.
        tmpBundle.putInt("key_result", succFiles + failFiles);
        callback.OnResult(tmpBundle);
    }

    private synchronized void sendSingleFileTask(final adpRunnable callback, Bundle bundle){
        Log.e("JAVA_SRC", "sendSingleFileTask+++");
        int nRet = -1;
        String uid = bundle.getString("key_user_id");
        String catalog = bundle.getString("key_catalog_name");
        String filePathName = bundle.getString("key_file_name");

        Log.d("JAVA_SRC", "uid:" + uid);
        Log.d("JAVA_SRC", "catalog:" + catalog);
        Log.d("JAVA_SRC", "filePathName:" + filePathName);

        if (mIsConnect) {
            // Only the last "/" segment of the catalog is sent: "a/b" becomes "b".
            String tmpCatalog = catalog;
            int index = tmpCatalog.lastIndexOf("/");
            if (-1 != index) {
                tmpCatalog = tmpCatalog.substring(index + 1);
            }

            // The path splits at its last "/": "/sdcard/x/p.jpg" gives the directory "/sdcard/x"
            // and the name "p.jpg". A path without "/" is not sent, and the result stays -1.
            index = filePathName.lastIndexOf("/");
            if (index != -1) {
                String tmpFileName = filePathName.substring(index + 1);
                String tmpLocalPath = filePathName.substring(0, index);
                Log.d("JAVA_SRC", "fileName:" + tmpFileName);
                Log.d("JAVA_SRC", "path:" + tmpLocalPath);
                nRet = P2pSDK.SendSingleFile(mP2pHandle, uid, tmpCatalog, tmpLocalPath, tmpFileName);
            }
        }

        Bundle tmpBundle = new Bundle();
        tmpBundle.putInt("key_result", nRet);
        // The original full path is echoed back so the caller can match this result to its
        // request.
        tmpBundle.putString("key_file_name", filePathName);
        callback.OnResult(tmpBundle);
    }

    private synchronized void sendMutlFilesTask(final adpRunnable callback, Bundle bundle, final repRunnable repCallback){
        Log.d("JAVA_SRC", "sendMutlFileTask begin.");
        String uid = bundle.getString("key_user_id");
        String catalog = bundle.getString("key_catalog_name");
        ArrayList<String> mutlfileinfo = bundle.getStringArrayList("key_file_list");

        Log.d("JAVA_SRC", "sendfiles uid:" + uid);
        Log.d("JAVA_SRC", "sendfiles catalog:" + catalog);
        Log.d("JAVA_SRC", "sendfiles fileList:" + String.valueOf(mutlfileinfo.size()));


        String rmtFileList = "";
        // When disconnected, the remote list stays empty and isCancelTask returns true on its
        // first check, so the loop processes no file and the result is 0.
        if (mIsConnect) {
            p2pBuffer.clear();
            // The remote listing serves only the duplicate check below. If it fails or returns 0
            // bytes, the list stays empty and every file is sent.
            int nRet = P2pSDK.GetFileList(mP2pHandle, uid, catalog, p2pBuffer);
            if (nRet > 0) {
                byte[] bytesInfo = new byte[nRet];
                p2pBuffer.get(bytesInfo, 0, nRet);
                String filesinfo = new String(bytesInfo);

                filesinfo = filesinfo.substring(4);
                rmtFileList = filesinfo;
                Log.d("JAVA_SRC", "sendfiles getrmtfiles=" + rmtFileList);
            }
        } else {
            Log.d("JAVA_SRC", "sendfiles is disconnect");
        }

        int succFiles = 0;
        int failFiles = 0;
        Bundle tmpBundle = new Bundle();
        // keeps the last parsed name across iterations
        String fileName = "";
        // The remote list is fetched once before the loop. A name that stands whole between its
        // "|" separators is counted as a success without sending or reporting.
        for (int sendfile = 0; sendfile < mutlfileinfo.size() && !isCancelTask(Constants.TASK_SEND_MULT_FILES); sendfile++) {
            Log.d("JAVA_SRC", "sendfiles for i=" + sendfile);
            String pathName = mutlfileinfo.get(sendfile);
            String localPath = "";
            int index = pathName.lastIndexOf("/");
            if (index != -1) {
                fileName = pathName.substring(index + 1);
                // Example: with remote "a.jpg|ab.jpg", the name "b.jpg" searches for "|b.jpg|" in
                // "|a.jpg|ab.jpg|" and is not found, so it is sent.
                if (("|" + rmtFileList + "|").contains("|" + fileName + "|")) {
                    Log.d("JAVA_SRC", "send exist file [" +String.valueOf(sendfile)+ "]: " + fileName);
                    succFiles++;
                    continue;
                }
                localPath = pathName.substring(0, index);
            } else {
                // A path without "/" counts as a failure and is reported at once.
                failFiles++;
                Log.d("JAVA_SRC", "send error file [" +String.valueOf(sendfile)+ "]: " + fileName);
                tmpBundle.putInt("key_report_succ", succFiles);
                tmpBundle.putInt("key_report_fail", failFiles);
                repCallback.OnReport(tmpBundle);
                continue;
            }

            // Unlike sendSingleFileTask, this passes the catalog as given, without trimming it to
            // its last segment.
            int ret = P2pSDK.SendSingleFile(mP2pHandle, uid, catalog, localPath, fileName);
            if (ret == 0) {
                succFiles++;
                Log.d("JAVA_SRC", "send file ok [" +String.valueOf(sendfile)+ "]: path="+localPath+" name="+fileName);
            } else {
                failFiles++;
                Log.d("JAVA_SRC", "send file fail [" +String.valueOf(sendfile)+ "]: path="+localPath+" name="+fileName);
            }

            tmpBundle.putInt("key_report_succ", succFiles);
            tmpBundle.putInt("key_report_fail", failFiles);
            repCallback.OnReport(tmpBundle);

        }
        Log.d("JAVA_SRC", "sendfiles Total="+mutlfileinfo.size()+"; succ="+succFiles+"; fail="+failFiles);
        tmpBundle = new Bundle();
        // As in the save task, key_result counts processed files, including those skipped as
        // already present; uid and catalog are echoed back to the caller.
        tmpBundle.putInt("key_result", succFiles + failFiles);
        tmpBundle.putString("key_user_id", uid);
        tmpBundle.putString("key_catalog_name", catalog);
        callback.OnResult(tmpBundle);
    }

    private synchronized void deleteSingleFileTask(final adpRunnable callback, Bundle bundle){
        int nRet = -1;
        if (mIsConnect) {
            String uid = bundle.getString("key_user_id");
            String catalog = bundle.getString("key_catalog_name");
            String filename = bundle.getString("key_file_name");
            // The arguments go to the native call unchecked; a disconnected session returns -1
            // without calling it.
            nRet = P2pSDK.DeleteSingleFile(mP2pHandle, uid, catalog, filename);
        }
        Bundle tmpBundle = new Bundle();
        tmpBundle.putInt("key_result", nRet);
        callback.OnResult(tmpBundle);
    }

    private synchronized void deleteMultFilesTask(final adpRunnable callback, Bundle bundle){
        int nRet = -1;
        if (mIsConnect) {
            String uid = bundle.getString("key_user_id");
            String catalog = bundle.getString("key_catalog_name");
            // Unlike the other multi-file tasks, the names arrive as one prebuilt String under
            // key_file_info rather than as a list under key_file_list, and are handed to native
            // code as they are.
            String mutlfileinfo = bundle.getString("key_file_info");
            nRet = P2pSDK.DeleteMultFiles(mP2pHandle, uid, catalog, mutlfileinfo);
        }
        Bundle tmpBundle = new Bundle();
        tmpBundle.putInt("key_result", nRet);
        callback.OnResult(tmpBundle);
    }
}
