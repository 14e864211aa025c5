/*
 * Replaces the default uncaught-exception handler with a singleton that, on a crash, writes a
 * report file and relaunches the app. init must run first: it keeps the application context and
 * log directory and saves the previous handler. A crash goes from uncaughtException to
 * handleException, which builds a device and app info map in collectDeviceInfo and passes it to
 * saveCrashInfo2File; that writes the map, the exception chain and the last logcat lines to a
 * timestamped file. uncaughtException then arms a launcher restart through AlarmManager and kills
 * the process, while onNativeCrashed only writes the report.
 */
package com.ixdario.yunpan.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.tencent.mars.xlog.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Native & Java exception Handler
 */
@SuppressWarnings("unused")
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    //Member Variables
    private static final String TAG = "CrashHandler";
    /**
     * Set by init and joined with "/" and the file name, so the directory must already exist for
     * the write to succeed.
     */
    private String mLogDir;
    private Context mContext;
    /**
     * Read in init before this instance replaces it; called back only when handleException returns
     * false.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;//系统默认的异常处理器
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static CrashHandler mCrashHandler =new CrashHandler();

    private CrashHandler(){}


    public static CrashHandler getInstance() {
        return mCrashHandler;
    }

    /**
     * Init
     *
     * @param context
     */
    public void init(Context context, String LogDir) {
        // The application context, unlike an Activity, lives as long as the process, matching this
        // singleton; restartApplication and collectDeviceInfo both use it, so init must run before
        // any crash.
        mContext = context.getApplicationContext();
        // The previous handler is read before this one is installed; swapping these two lines
        // would store this instance as its own fallback.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        //设置异常Log存储目录
        mLogDir = LogDir;
    }

    /**
     * handleException returns false only for a null throwable, so the saved handler is reached
     * only then; in every case the restart alarm is armed before the process is killed, because
     * the alarm outlives the process.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "The App was crashed! More info, please see the crash log");
        if (!handleException(e) && mDefaultHandler != null) {
            //如果没有处理则让系统默认的异常处理器来处理
            this.mDefaultHandler.uncaughtException(t, e);
        }
        restartApplication();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.runFinalization();
        System.exit(1);
    }

    //自定义错误处理,收集错误信息  发送错误报告等操作均在此完成
    private boolean handleException(Throwable ex) {
        // Returns true once the report has been attempted, even when saveCrashInfo2File fails and
        // returns null, since that result is ignored.
        if (ex == null) {
            Log.e(TAG, "Exception is null");
            return false;
        }
        Log.e(TAG, "Exception Message:" + ex.getMessage());
        //保存错误报告文件
        ex.printStackTrace();
        saveCrashInfo2File(ex, collectDeviceInfo(mContext), mLogDir);
        return true;
    }

    /**
     * Restart APP
     */
    private void restartApplication() {
        // Finds this package's launcher activity, then arms a one-shot alarm 500 ms ahead that
        // starts it as a fresh task.
        android.util.Log.i(TAG, "Restart Application!");
        //需要一个MAIN的Action
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(mContext.getPackageName());
        // Takes the first activity resolved for MAIN plus LAUNCHER within this package; its
        // package and class name form the explicit component below.
        ResolveInfo resolveInfo = mContext.getPackageManager().queryIntentActivities(intent, 0).iterator().next();
        if (resolveInfo == null) {
            Log.e(TAG, "Can't find the ResolveInfo...");
            return;
        }
        String pkg = resolveInfo.activityInfo.packageName;//找到包名
        String cls = resolveInfo.activityInfo.name;//找到需要启动的类名
        android.util.Log.i(TAG, "package = " + pkg + ",  class = " + cls);
        ComponentName component = new ComponentName(pkg, cls);
        //然后构建启动
        Intent aIntent = new Intent(Intent.ACTION_MAIN);
        aIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        aIntent.setComponent(component);
        // setFlags replaces all flags and addFlags then ORs in NEW_TASK; CLEAR_TASK only takes
        // effect together with NEW_TASK, which is also required to start an activity from a
        // non-Activity context.
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi =
                PendingIntent.getActivity(mContext, 0, aIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time, so the restart fires half a second after the alarm is set,
        // after uncaughtException has gone on to kill the process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pi);
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    private LinkedHashMap<String, String> collectDeviceInfo(Context ctx) {
        // LinkedHashMap keeps insertion order, so the report lists each section header entry,
        // whose key carries the dashes and line breaks, followed by its fields in the order added.
        LinkedHashMap<String, String> infoMap = new LinkedHashMap<>();
        infoMap.put("-------------------Hardware Info", "----------------------");
        // Reads every field declared on Build by reflection; a field whose read throws is logged
        // and left out instead of ending the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // TIME holds the build time in epoch milliseconds and is written as a local date
                // string; every other field is written through toString.
                if (field.getName().trim().equals("TIME")) {
                    String s = new Date(field.getLong(null)).toLocaleString();
                    infoMap.put(field.getName(), (s == null ? field.get(null).toString() : s));
                } else {
                    infoMap.put(field.getName(), field.get(null).toString());
                }
            } catch (Exception e) {
                Log.e(TAG, "an error occurred when collect crash info\n" + e);
            }
        }
        infoMap.put("\n-----------------System Info", "-----------------------");
        infoMap.put("SDK Version", "android-" + Build.VERSION.SDK_INT);
        infoMap.put("System Version", Build.VERSION.RELEASE);
        infoMap.put("\n-------------------APP Info", "------------------------");
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                infoMap.put("APP Package", pi.packageName);
                infoMap.put("versionName", versionName);
                infoMap.put("versionCode", pi.versionCode + "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the app section keeps only its header line.
            Log.e(TAG, "an error occurred when collect package info\n" + e);
        }
        return infoMap;
    }

    /**
     * 将错误报告保存到文件中
     */
    private String saveCrashInfo2File(Throwable ex, LinkedHashMap<String, String> infoMap, String logDir) {
        //Save necessary info into StringBuilder
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Keys are left-aligned and padded to 16 characters, so "MODEL" gets 11 trailing
            // spaces before " = " and the value; longer keys are not cut.
            sb.append(String.format(Locale.getDefault(), "%-16s = %s\n", key, value));
        }
        if (ex != null) {
            sb.append("\n\nException:\n");
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            // After the main trace, the trace of each throwable in the getCause chain is printed
            // as well, so one cause adds one more trace block.
            Throwable cause = ex.getCause();
            //遍历异常对象中的异常，写入到需要保存的StringBuilder sb中
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            String result = writer.toString();
            sb.append(result);
        }
        FileOutputStream fos = null;
        String fileName = "crash-";
        try {
            long timeStamp = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            // Gives names like crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.txt; the millisecond
            // part keeps two crashes in the same second apart.
            fileName += formatter.format(new Date()) +
                    "-" +
                    timeStamp +
                    ".txt";
            // FileOutputStream does not create missing directories; if logDir doesn't exist this
            // throws FileNotFoundException, which is logged and makes the method return null.
            fos = new FileOutputStream(logDir + "/" + fileName);
            fos.write(sb.toString().getBytes());
            //输出所有的系统日志到当前寫入日志中
            collectLogcatOutput(fos);
            // collectLogcatOutput, called just above, closes fos itself, so the closeQuietly in
            // finally closes it a second time; finally still runs before this return.
            return fileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "an error occured while creating file...\n" + e);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "an error occured while writing file...\n" + e);
        } finally {
            closeQuietly(fos);
        }
        return null;
    }

    private void collectLogcatOutput(FileOutputStream fos) {
        // -d dumps the buffer and exits instead of following it, -t 500 keeps only the last 500
        // lines, and -v threadtime adds date, time, process and thread ids to each line.
        String[] cmds = new String[]{"logcat", "-d", "-t", "500", "-v", "threadtime"};
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmds);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Failed to execute program logcat!");
        }
        if (process == null) {
            return;
        }
        InputStreamReader isr = new InputStreamReader(process.getInputStream());
        BufferedReader br = new BufferedReader(isr, 1024);
        String line;
        try {
            fos.write("\n\nLogcat Output:\n".getBytes());
            while ((line = br.readLine()) != null) {
                fos.write((line + "\n").getBytes());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "Create File Output Error! FileNotFoundException!");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Read Logcat Reader Error! IOException!");
        } finally {
            // Closing here includes fos, which the caller opened, so nothing may be written to it
            // after this method returns.
            process.destroy();
            closeQuietly(fos);
            closeQuietly(br);
            closeQuietly(isr);
        }

    }

    /**
     * Native 层回调接口
     */
    public static void onNativeCrashed() {
        // Only writes a report through handleException, headed by a RuntimeException whose message
        // says the native trace follows; unlike uncaughtException it neither restarts nor kills
        // the process, and it relies on init having set mContext and mLogDir.
        Log.d(TAG, "onNativeCrashed() called");
        RuntimeException exception = new RuntimeException("crashed here (native trace should follow after the Java trace)");
        CrashHandler.getInstance().handleException(exception);
    }


    /**
     * Released resources quietly
     *
     * @param resources closeable resource
     */
    private void closeQuietly(Closeable resources) {
        // Null is ignored and close failures are printed, not thrown, so cleanup in a finally
        // block never replaces the error being handled.
        try {
            if (resources != null)
                resources.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
