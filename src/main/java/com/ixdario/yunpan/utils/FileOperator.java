/*
 * Gathers file helpers around images and cache directories. A lazily created singleton walks a
 * directory tree and collects image files, chosen by extension in checkIsImageFile, into a list it
 * owns and clears on each getImagelistFromPath call. Static methods sort subdirectories by
 * modification time, delete a single file or a directory's contents, list mounted storage volumes
 * through reflection, query MediaStore for the newest photos and build cache paths. Apart from
 * that shared list, the methods keep no state between calls.
 */
package com.ixdario.yunpan.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileOperator {
    //这也是个单例模式
    private static FileOperator mFlOperMthd = null;
    /**
     * Used only as the monitor for getInstance.
     */
    private static final byte[] lock = new byte[1];
    /**
     * Shared result buffer: getImagelistFromPath returns this very list, so a caller's earlier
     * result is cleared and refilled by the next call.
     */
    private List<File> imagePathList = new ArrayList<File>();

    private FileOperator() {
    }


    /**
     * Checks for null outside the lock, then again inside it before creating the instance, so
     * calls after creation skip locking.
     */
    public static FileOperator getInstance() {
        if (mFlOperMthd == null) {
            synchronized (lock) {
                if (mFlOperMthd == null)
                    mFlOperMthd = new FileOperator();
            }
        }
        return mFlOperMthd;
    }

    /*   获得薅下来图片的地址，并且只是摘取图片的后缀名为.bmp/.png/.jpg/.jpeg/.gif的文件
    * */
    public List<File> getImagelistFromPath(String path) {
        // Clearing first keeps images from an earlier path out of the result; getImagelist then
        // fills the list by recursion.
        imagePathList.clear();
        getImagelist(path);
        return imagePathList;
    }

    /*
 * 薅出所有的图片
 * */
    private void getImagelist(String path) {
        // Depth-first: each subdirectory is walked as soon as it is met in listFiles order, so its
        // images come before those of later siblings; that order is not sorted.
        File file = new File(path);
        File[] curfiles;
        // A missing path, a plain file or a directory that can't be read yields an empty list.
        if (file.exists() && file.isDirectory()) {
            curfiles = file.listFiles();
            if (curfiles == null) {
                return;
            }
            for (int i = 0; i < curfiles.length; i++) {
                if (curfiles[i].isDirectory()) {
                    getImagelist(curfiles[i].getPath());
                } else {
                    if (checkIsImageFile(curfiles[i].getPath())) {
                        // Hidden files are skipped, but hidden directories are still walked,
                        // because the isDirectory branch above does not test isHidden.
                        if (!curfiles[i].isHidden()) {
                            imagePathList.add(curfiles[i]);
                            Log.d(Constants.G_TAG, "getImagelistFromPath: " + curfiles[i].toString());
                        }
                    }
                }
            }
        }
    }

    /*
                         * 获取图片路径
     **/
    private void addPictureFolderToList(File fi, List<String> list) {
        // Unlike getImagelist, this adds all images of one directory before descending, does not
        // skip hidden files, and collects path strings into the caller's list.
        if (fi.isDirectory()) {
            File[] files = fi.listFiles();
            if (files == null || files.length < 1) {
                // 空目录直接返回
                return;
            }
            for (File file : files) {
                if (checkIsImageFile(file.getPath())) {
                    list.add(file.getPath());
                }
            }
            // Recursing on every entry is harmless for plain files, which fail isDirectory and
            // return at once.
            for (File file : files) {
                addPictureFolderToList(file, list);
            }
        }
    }

    /*
 * 检查扩展名得到图片
 * */
    @SuppressLint("DefaultLocale")
    public static boolean checkIsImageFile(String fName) {
        // Tests only the text after the last dot, lowercased, so "a/B.JPG" gives "jpg" and passes;
        // with no dot, lastIndexOf returns -1 and the whole name is tested, so a name that is
        // exactly "png" also counts.
        boolean isImageFile = false;
        int idx = fName.lastIndexOf(".");
        String FileEnd = fName.substring(idx + 1, fName.length()).toLowerCase();
        if (FileEnd.equals("jpg") || FileEnd.equals("png") || FileEnd.equals("gif") ||
                FileEnd.equals("jpeg") || FileEnd.equals("bmp")) {
            isImageFile = true;
            Log.d(Constants.G_TAG, "checkIsImageFile: true");
        } else {
            isImageFile = false;
        }
        return isImageFile;
    }

    /**
     * 按照日期返回Path下的文件名List并从上往下排序（包括文件夹，图片）
     * 目前展示只考虑文件夹的name
     **/
    public static ArrayList<String> orderByDate(String path) {

        // Sorts the entries of path oldest first by lastModified and then keeps only the names of
        // subdirectories, dropping plain files after the sort.
        ArrayList<String> resourceList = new ArrayList<String>();
        File file = new File(path);
        File[] files = file.listFiles();
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File f1, File f2) {
                // Uses the sign of the long difference rather than casting it to int, which could
                // overflow for timestamps far apart.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff > 0)
                    return 1;
                else if (diff == 0)
                    return 0;
                else
                    return -1;
            }

            public boolean equals(Object obj) {
                return true;
            }

        });
        for (File fileTmp : files) {
            if (fileTmp.isDirectory()) {
                resourceList.add(fileTmp.getName());
            }
        }

        return resourceList;
    }

    /*
   * 删除单个文件
   * 并且判断是否为空；
   * */
    public static boolean deleteSingleFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;

        filePath = filePath.substring(Constants.FILE_PREFIX.length());

        File file = new File(filePath);
        // Only regular files are deleted; a directory or a missing path returns false without an
        // attempt.
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "成功！");
                return true;
            } else {
                Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "失败1！");
                return false;
            }
        } else {
            Log.e("--Method--", "Copy_Delete.deleteSingleFile: 删除单个文件" + filePath + "失败3！");
            return false;
        }
    }

    /*
   * 获取已经装载的SD卡路径
   *
   * */
    public static List<String> getavailableSdcardPath(Context context) {

        // Calls getVolumeList, getVolumeState and StorageVolume.getPath by reflection and keeps
        // each volume whose state is "mounted"; any reflection failure is printed and the list
        // built so far is returned, possibly empty.
        List<String> list = new ArrayList<String>();

        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager != null) {
            Class<?> storageVolumeClazz = null;
            try {
                storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
                Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Object[] result = (Object[]) getVolumeList.invoke(storageManager);
                if (result != null && result.length > 0) {
                    for (Object storageVolumeElement : result) {
                        String path = (String) getPath.invoke(storageVolumeElement);
                        // Volumes without a path are skipped before their state is asked for.
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        String state = (String) getVolumeState.invoke(storageManager, path);
                        if (state != null && state.equals("mounted")) {
                            list.add(path);
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /*
   * 自己实现获取最新的maxCount个图片路径
   * */
    public static List<String> getLatestPhotoPaths(Context context, int maxCount) {
        // Queries MediaStore for jpg, jpeg and png images sorted by DATE_MODIFIED ascending and
        // reads from the last row, so the newest come first.
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = context.getContentResolver();

        // Three placeholders, one per selectionArgs entry, joined with OR.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";

        String[] selectionArgs = new String[]{"image/jpg", "image/jpeg", "image/png"};

        String[] projections = new String[]{MediaStore.Images.Media.DATA};

        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED;

        Cursor cursor = resolver.query(uri, projections, selection, selectionArgs, sortOrder);

        // Stays null when the cursor is null or has no rows, so callers get null rather than an
        // empty list then.
        List<String> result = null;

        //存在满足要求的文件
        if (cursor != null) {
            if (cursor.moveToLast()) {//按修改时间升序排列，所以从最后（最新）往前取
                result = new ArrayList<String>();
                do {
                    String path = cursor.getString(0);//0是路径
                    path = "file:/" + path;
                    Log.d(Constants.G_TAG, "filePath: " + path);
                    // A duplicate path is kept once and, since it doesn't grow the list, doesn't
                    // count toward maxCount.
                    if (!result.contains(path)){
                        result.add(path);
                    }

                    // The check follows the add, so maxCount 3 yields at most three paths, and
                    // maxCount 0 or less still returns one.
                    if (result.size() >= maxCount) {
                        break;
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        return result;
    }

    /*
    *删除文件夹下的所有文件
    * */
    public static boolean deleteFiles(File root){
        // Deletes only direct children and keeps root itself; File.delete fails on a non-empty
        // subdirectory, which then stays, and the result is true whatever was deleted.
        if (root.isDirectory()){
            File[]files=root.listFiles();
            for (int i = 0; i <files.length ; i++) {
                File file=files[i];
                if (file.exists()){
                    file.delete();
                }
            }
        }
        return true;
    }
    /*
    * 删除文件夹下不在对比集合中的多余文件
    * 参数:mSorcFile -- 缓存文件的目录
    * @CmpList 对比的文件名集合
    * return　true
    * */
    public static boolean Cmplist_deleteFiles(List<String> cmpList,File mSorcFile){
        // Keeps each child whose bare name is in cmpList and deletes the rest: with cmpList
        // ["a.jpg"] and children a.jpg and b.jpg, only b.jpg goes. Returns true regardless.
        if (mSorcFile.isDirectory()){
            File[]files=mSorcFile.listFiles();
            for (int i = 0; i <files.length ; i++) {
                File file=files[i];
                if (file.exists() && !cmpList.contains(file.getName())){
                    file.delete();
                }
            }
        }
        return true;
    }


  /* *
    *按时间升序排列;
    * */
    class FileComparator implements Comparator<File> {


        /**
         * Same oldest-first order as the comparator in orderByDate; as an inner, non-static class
         * it needs a FileOperator instance to be created.
         */
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.lastModified() < rhs.lastModified()) {
                return -1;
            } else if (lhs.lastModified() == rhs.lastModified()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * 测试用
     * 单独返回外网图片URL－－ImageList
     **/
    public static List<String> getWebPicUrlList() {
        // Returns a fixed list of nine remote image URLs, built anew on each call, for testing.
        List<String> imageList = new ArrayList<String>();
        imageList.add("http://img2.woyaogexing.com/2018/01/25/f5d815584c61d376!500x500.jpg");
        imageList.add("http://img2.woyaogexing.com/2018/01/25/f39e625574dd6169!500x500.jpg");
        imageList.add("http://img2.woyaogexing.com/2018/01/25/4771243daf1c4e38!500x500.jpg");
        imageList.add("http://img2.woyaogexing.com/2018/01/25/991349aa8c98c502!500x500.jpg");
        imageList.add("http://img2.woyaogexing.com/2018/01/25/090cf5fd769351a7!500x500.jpg");
        imageList.add("http://img2.woyaogexing.com/2018/02/02/be4ffaa3df84a9fd!500x500.jpg");
        imageList.add("http://img2.woyaogexing.com/2018/01/16/ebb71389722b2bc4!500x500.jpg");
        imageList.add("http://img2.woyaogexing.com/2018/01/16/56adca0f49dde198!500x500.jpg");
        imageList.add("http://img2.woyaogexing.com/2018/01/16/78b37fd847279e8c!500x500.jpg");
        return imageList;
    }

    /**
     * 返回缩略图的缓存
     * local　ImageLoader
     **/
    public static List<String> getThumListCachePath(String fileCachePath, List<String> urllist) {
        // Joins each name onto fileCachePath with a "thumb/" segment, so fileCachePath needs its
        // own trailing slash: Constants.FILE_CACHE with "a.jpg" gives
        // ".../yunpan/cache/thumb/a.jpg".
        List<String> imageList = new ArrayList<String>();
        for (int i = 0; i < urllist.size(); i++) {
            imageList.add(fileCachePath + "thumb" + "/" + urllist.get(i));
        }
        return imageList;
    }

    /**
     * 返回非缩略图的缓存
     */
    public static List<String> getSourListCachePath(String fileCachePath, List<String> urllist) {
        // Same as getThumListCachePath without the "thumb/" segment, so FILE_CACHE with "a.jpg"
        // gives ".../yunpan/cache/a.jpg".
        List<String> imageList = new ArrayList<String>();
        for (int i = 0; i < urllist.size(); i++) {
            imageList.add(fileCachePath + urllist.get(i));
        }
        return imageList;
    }

  /*
    * 下面是创建文件夹和文件的例子
  * */
    //create a file
    public class CreateFile {
        /**
         * Example code: prints the entries of /sdcard/ if it is a directory, otherwise tries to
         * create it, then creates a file at a fixed path when none exists; createNewFile failures
         * are only printed.
         */
        public void createfileFun()
        {
//判断文件夹是否存在，不存在创建，存在的话输出文件内容
            File ff = new File("/sdcard/");
//判断文件夹是否存在  true
            if(ff.isDirectory()){
                System.out.println("已经存在该文件夹！");
                File[] fs = ff.listFiles();
                System.out.println("ff文件夹下面有"+fs.length+"个文件");

                for (int i = 0; i < fs.length; i++) {
                    System.out.println("文件名 ："+fs[i].getName());
                }
            }else{
                System.out.println("该文件夹不存在！");
                ff.mkdir();
            }
//创建文件
            File fff = new File("d:\\ff\\psp.txt");
            if(fff.exists()){
                System.out.println("已经存在该文件");
            }else{
                try {
                    fff.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
