/*
 * Shows a peer's cloud album as a four-column grid of thumbnails, fetching thumbnails and full
 * images through P2pManager, and lets the user select pictures to save locally or delete on the
 * peer. initView reads the user, owner, folder and file list from the launching Intent and builds
 * the cache folder path. testTransferee turns the file list into thumbnail and source paths in
 * that folder, binds them to the image viewer config, attaches the adapter and starts a batch
 * thumbnail download. The handlers share the static thumbimages and sourceimages lists, the
 * adapter's checked positions and the isShowComplete flag. A long press enters selection mode,
 * whose bottom bar holds the select-all, save and delete buttons; each of these buttons starts a
 * P2pManager task whose callback refreshes the grid or shows a toast.
 */
package com.ixdario.yunpan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.hitomi.tilibrary.loader.UniversalImageLoader;
import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.ixdario.yunpan.p2p.P2pManager;
import com.ixdario.yunpan.utils.Constants;
import com.ixdario.yunpan.utils.FileOperator;
import com.ixdario.yunpan.utils.MyDividerDecoration;
import com.ixdario.yunpan.utils.MyWaitingProgress;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mars.xlog.Log;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every P2pManager request below goes to mRmtUid as the peer, with mUserName and mFloderName
 * naming the album.
 */
public class RecyclerViewActivity extends BaseActivity {

    /**
     * Assigned only in testTransferee, and only when both path lists are non-empty, so it stays
     * null for an empty album.
     */
    public NineGridAdapter myAdapter = null;
    private static final int RECYCLERMSGCONNECTFAILED  = 0x01;				// 连接断开消息
    public RecyclerView rvImages = null;
    private Button mBtnCheck = null;
    private Button mBtnSave = null;
    private Button mBtnDelete = null;
    private MyWaitingProgress myWaitingProgress = null;
    /**
     * Built by testTransferee as thumbnail and original paths for the same file at the same index,
     * so one adapter position indexes both lists; deleteImage removes from sourceimages by
     * position to keep that pairing.
     */
    public static List<String> thumbimages = null;
    public static List<String> sourceimages = null;
    /**
     * False from the moment a batch thumbnail download is accepted until its result callback runs;
     * while false, taps and long presses on pictures do nothing and leaving the screen cancels the
     * download.
     */
    private boolean isShowComplete = true;
    private ArrayList<String> tempdata ;

    /**
     * Bottom bar with the check, save and delete buttons, visible only in selection mode.
     */
    protected LinearLayout mLytItem = null;
    public RecyclerViewActivity sRecyclerViewActivity = null;

    /**
     * Set in initView as FILE_PREFIX + FILE_CACHE + user name + "/" + folder + "/"; stripping the
     * FILE_PREFIX part yields a plain filesystem path.
     */
    private String mCachePath ;//缓存文件路径

    /**
     * Spinner shown while a delete request or a single original-image download is pending.
     */
    ProgressBar mPgsBarBigPicLoad = null;

    private String mSelfUID;//当前用户id
    private String mRmtUid;//当前相册所属用户id
    private String mUserName;
    private String mFloderName;
    private ArrayList<String> mFileList;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity; it shows the disconnection toast for RECYCLERMSGCONNECTFAILED and
     * ignores other codes.
     */
    @SuppressLint("HandlerLeak")
    private Handler Myhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RECYCLERMSGCONNECTFAILED) {
                Toast.makeText(RecyclerViewActivity.this, "Connect连接已经断开请重新连接 !", Toast.LENGTH_SHORT).show();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Swaps the adapter's list reference and redraws; myAdapter must already exist.
     */
    public void ChangeData(List<String> data){
        myAdapter.ChangeMydata(data);
        myAdapter .notifyDataSetChanged();
    }

    private void setShowFlag(boolean b){
        this.isShowComplete = b;
    }
    private boolean getShowFlag(){
        return this.isShowComplete;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow first leaves selection mode; only a press outside selection mode
        // closes the screen.
        if (item.getItemId() == android.R.id.home)
        {
            if(myAdapter != null && myAdapter.getShowCheckBox())
            {
                myAdapter.setShowCheckBox(false);
                setTitle("云盘相册");
                return true;
            }
            else
            {
                // A thumbnail batch that has not yet returned is cancelled for this peer before
                // finishing.
                if(!getShowFlag()){
                    P2pManager.getInstance().cancelDownloadMultFilesTask(mRmtUid);
                }

                // Blocks the calling thread for one second before finish().
                try {
                    Thread.sleep(1 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initView() {
        sRecyclerViewActivity = this;
        rvImages = findViewById(R.id.rv_images);
        rvImages.setLayoutManager(new GridLayoutManager(this, 4));
        registerForContextMenu(rvImages);
        rvImages.addItemDecoration(new MyDividerDecoration(this, 2));
        mLytItem= findViewById(R.id.lyt_selecte);
        mBtnSave = findViewById(R.id.btn_save);
        mBtnDelete = findViewById(R.id.btn_delete);
        mBtnCheck = findViewById(R.id.btn_check);
        mPgsBarBigPicLoad = findViewById(R.id.pgs_bar_bigpic);

        // These extras feed every later request; key_slf_uuid must be present because equals is
        // called on mSelfUID below.
        Intent intent = this.getIntent();
        mSelfUID = intent.getStringExtra("key_slf_uuid");
        mRmtUid = intent.getStringExtra("key_rmt_uuid");
        mUserName = intent.getStringExtra("key_user_id");
        mFloderName = intent.getStringExtra("key_catalog_name");
        mFileList = intent.getStringArrayListExtra("key_file_list");

        //判断当前相册是否是自己的,按照id
        mCachePath = Constants.FILE_PREFIX + Constants.FILE_CACHE + mUserName +  "/" + mFloderName + "/";
        // The signed-in id is compared with the album's user name, not mRmtUid; when they differ
        // the delete button is disabled and relabelled.
        if(!mSelfUID.equals(mUserName)){
            mBtnDelete.setClickable(false);
            mBtnDelete.setEnabled(false);
            mBtnDelete.setText("不可删除");
        }

        Log.d("JAVA_SRC" , "initView" + mCachePath);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_recycler_view;
    }

    /**
     * Reads mCachePath and mFileList, so it must run after initView.
     */
    @Override
    protected void testTransferee() {
        Transferee.clear(UniversalImageLoader.with(getApplicationContext()));

        // 设置cache目录中的拼接列表转换成含路径的原图和缩略图
        thumbimages = FileOperator.getThumListCachePath(mCachePath, mFileList);
        sourceimages = FileOperator.getSourListCachePath(mCachePath, mFileList);
        // Returns before the config and adapter are created, leaving myAdapter null and no
        // download started.
        if(thumbimages.isEmpty() || sourceimages.isEmpty())
        {
            Log.d("JAVA_SRC" , "thumbimages isEmpty " + String.valueOf(thumbimages.size()));
            return;
        }
        Log.d("JAVA_SRC" , "thumbimages num " + String.valueOf(thumbimages.size()));

        // 配置transferee
        config = TransferConfig.build()
                .setThumbnailImageList(thumbimages) // 添加缩略图列表
                .setSourceImageList(sourceimages) // 添加原图片列表
                .setMissPlaceHolder(R.mipmap.ic_empty_photo)
                .setErrorPlaceHolder(R.mipmap.ic_empty_photo)
                .setProgressIndicator(new ProgressBarIndicator()) // 设置图片加载进度指示器
                .setIndexIndicator(new NumberIndexIndicator()) // 添加页码指示器
                .setJustLoadHitImage(true)
                .bindRecyclerView(rvImages, R.id.iv_thum);
        // The adapter is given the static thumbimages list, so it has to be created after the
        // lists are filled.
        myAdapter = new NineGridAdapter();
        rvImages.setAdapter(myAdapter);
        DownloadThumFiles();
    }

    /**
     * Asks P2pManager to fetch all of mFileList for this album from the peer; a non-negative
     * return means the task was accepted, so isShowComplete goes false until OnReturnResult sets
     * it back to true.
     */
    private void DownloadThumFiles()
    {
        P2pManager instance = P2pManager.getInstance();
        P2pManager.MgrRunnable task = new P2pManager.MgrRunnable() {
            @Override
            public void OnReturnResult(Bundle param) {
                Log.d("JAVA_SRC", "DownloadThumFiles, return result.");
                setShowFlag(true);

                // Only a positive key_result redraws the grid; zero or negative leaves it as is,
                // but the flag is reset either way.
                int iResult = param.getInt("key_result");
                if ( iResult > 0){
                    myAdapter.notifyDataSetChanged();
                    Log.d("JAVA_SRC", "DownloadThumFiles, return result." + String.valueOf(iResult));
                }

            }
        };

        Bundle param = new Bundle();
        param.putString("key_user_id",mUserName);
        param.putString("key_catalog_name",mFloderName);
        param.putStringArrayList("key_file_list",mFileList);
        int sResult = instance.execDownloadMultFilesTask(task,RecyclerViewActivity.this, mRmtUid , param);
        if(sResult >= 0){
            setShowFlag(false);
        }
    }

    /**
     * Resets selection after a save or delete: drops checked positions, resets the select-all
     * label, and leaves selection mode when no pictures remain.
     */
    private void ClearSelectScreen(){
        // 刷新列表
        myAdapter.clearCheckList();
        myAdapter.clearCheckStates();
        // The label toggles between 全选 and 全不选, and is reset only when it shows the latter.
        if(mBtnCheck.getText().toString().equals("全不选")){
            mBtnCheck.setText("全选");
        }

        //如果没有图片了，则自动退出选择模式
        int num = myAdapter.getItemCount();
        if(num <= 0){
            if(myAdapter.getShowCheckBox()){
                myAdapter.setShowCheckBox(false);
                setTitle("云盘相册");
            }
        }
        myAdapter.notifyDataSetChanged();
    }
    @Override
    protected void initListener() {

        mBtnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label holds the state: 全选 checks every position and flips the label, 全不选
                // clears all checks.
                if(mBtnCheck.getText().toString().equals("全选")){
                    myAdapter.setSelectAll(true);
                    mBtnCheck.setText("全不选");
                }
                else{
                    myAdapter.setSelectAll(false);
                    mBtnCheck.setText("全选");
                }
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checklist holds adapter positions and checkall the thumbnail paths; a position
                // becomes a file name by taking the text after the last '/'.
                List<Integer> checklist = myAdapter.getCheckList();
                List<String> checkall = myAdapter.getMyDatas();
                int total = checklist.size();
                // With nothing selected, no task or progress dialog is created.
                if(total <= 0) return;
                P2pManager instance = P2pManager.getInstance();
                P2pManager.MgrRunnable task = new P2pManager.MgrRunnable() {
                    @Override
                    public void OnReturnResult(Bundle param) {
                        // Drops the dialog so the next save builds a fresh one, then lifts the
                        // keep-screen-on flag that was set when the task started.
                        if(myWaitingProgress != null)
                        {
                            myWaitingProgress.closeWaitingProgress();
                            myWaitingProgress = null;
                        }

                        RecyclerViewActivity.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        // A positive key_result counts as success and clears the selection; zero
                        // or negative keeps it so the user can retry.
                        int iResult = param.getInt("key_result");
                        if (iResult > 0) {
                            ClearSelectScreen();
                            Toast.makeText(RecyclerViewActivity.this, "已保存到文件管理中的yunpan目录", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RecyclerViewActivity.this, "保存文件失败,请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("JAVA_SRC", "saveButtonclick, return result." + String.valueOf(iResult));
                    }
                };

                // Forwards key_report_succ to the dialog, whose range was set to the number of
                // files requested.
                P2pManager.RepMgrRunnable reporttask = new P2pManager.RepMgrRunnable() {
                    @Override
                    public void OnReportProgress(Bundle param) {
                        int iResult = param.getInt("key_report_succ");
                        Log.d("JAVA_SRC", "saveButtonclick, ReportProgress=" + String.valueOf(iResult));
                        if (myWaitingProgress != null)
                        {
                            myWaitingProgress.updateWaitingProgress(iResult);
                        }
                    }
                };

                // Splits the selection: files already in the cache folder are only counted in
                // existFile, and the rest go by name into sSaveList for download.
                int existFile = 0;
                ArrayList<String> sSaveList = new ArrayList<String>();
                for (int i = 0; i < total; i++) {
                    if (i < checklist.size()) {
                        String path1 = checkall.get(checklist.get(i).intValue());
                        String fileName = path1.substring(path1.lastIndexOf("/")+1);
                        Log.d("JAVA_SRC", "saveButtonclick, path1[" + String.valueOf(i) + "]:" + path1);
                        Log.d("JAVA_SRC", "saveButtonclick, fileName[" + String.valueOf(i) + "]:" + fileName);

                        // The cache path without FILE_PREFIX plus the name is the local file; e.g.
                        // if mCachePath is FILE_PREFIX followed by /c/u/f/, a.jpg gives
                        // /c/u/f/a.jpg.
                        path1 = mCachePath.substring(Constants.FILE_PREFIX.length()) + fileName;
                        File newfile = new File(path1);
                        // java.io.File normalises its path, e.g. collapsing repeated separators,
                        // so getPath equals path1 only when path1 was already in normal form;
                        // otherwise the file is queued for download again.
                        if (newfile.exists() && (newfile.getPath().equals(path1))) {
                                Log.d("JAVA_SRC", "saveButtonclick, File is exist[" + String.valueOf(i) + "]:" + path1);
                                existFile++;
                                continue;
                        }
                        else {
                            Log.d("JAVA_SRC", "saveButtonclick, File not exist[" + String.valueOf(i) + "]:" + newfile.getPath());
                            Log.d("JAVA_SRC", "saveButtonclick, newfilename[" + String.valueOf(i) + "]:" + path1);
                            sSaveList.add(fileName);
                        }
                    }
                }
                Log.d("JAVA_SRC", "saveButtonclick, exist files=" + String.valueOf(existFile));
                // Nothing left to download: if selected files already existed they are reported
                // saved and the selection cleared, otherwise the failure toast is shown.
                if(sSaveList.size() <= 0){
                    if(existFile > 0){
                        ClearSelectScreen();
                        Toast.makeText(RecyclerViewActivity.this, "已保存到文件管理中的yunpan目录", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(RecyclerViewActivity.this, "保存文件失败,请退出重试", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                Log.d("JAVA_SRC", "saveButtonclick, need save files=." + String.valueOf(sSaveList.size()));

                Bundle param = new Bundle();
                param.putString("key_user_id", mUserName);
                param.putString("key_catalog_name", mFloderName);
                param.putStringArrayList("key_file_list", sSaveList);
                // A non-negative return means the save task started; only then are the cancellable
                // dialog and keep-screen-on flag set up.
                int sCancel = instance.execSaveMultFilesTask(task, RecyclerViewActivity.this, mRmtUid, param, reporttask);
                if (sCancel >= 0) {
                    // Handed to the dialog; when run, it cancels this peer's save task.
                    Runnable listener = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("JAVA_SRC", "saveButtonclick, cancel task");
                            P2pManager.getInstance().cancelSaveMultFilesTask(mRmtUid);
                        }
                    };

                    // Reuses a dialog still open from an earlier save, otherwise creates one.
                    if (myWaitingProgress == null) {
                        myWaitingProgress = new MyWaitingProgress(RecyclerViewActivity.this, "正在下载中");
                    }
                    myWaitingProgress.showWaitingProgress(sSaveList.size(), listener);

                    RecyclerViewActivity.this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<Integer> checkid = myAdapter.getCheckList();
                List<String> checkall = myAdapter.getMyDatas();
                int total = checkid.size();
                if(total <= 0) return;
                P2pManager instance = P2pManager.getInstance();
                P2pManager.MgrRunnable task = new P2pManager.MgrRunnable() {
                    @Override
                    public void OnReturnResult(Bundle param) {

                        // The spinner shown when the request was accepted is hidden whatever the
                        // result.
                        mPgsBarBigPicLoad.setVisibility(View.INVISIBLE);
                        int iResult = param.getInt("key_result");
                        // Unlike save, a zero result counts as success here.
                        if (iResult >= 0)
                        {
                            Log.d("JAVA_SRC", "BtnDelete, return result ok.");
                            // 刷新列表
                            List<Integer> checkindex = myAdapter.getCheckList();
                            Collections.sort(checkindex);
                            for (int i = checkindex.size()-1; i >= 0 ; i--) {
                                int a = checkindex.get(i);
                                deleteImage(a);
                                Log.d("JAVA_SRC", "BtnDelete, poistion[" + String.valueOf(i) + "] =" + String.valueOf(a));
                            }
                            ClearSelectScreen();
                        }
                        else
                        {
                            Log.d("JAVA_SRC", "BtnDelete, return result fail.");
                            Toast.makeText(RecyclerViewActivity.this, "删除文件失败,请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                        Log.d("JAVA_SRC", "BtnDelete, return result=" + String.valueOf(iResult));
                    }
                };

                // Builds the peer's file list as names joined by '|'; e.g. paths ending x.jpg and
                // y.jpg give "x.jpg|y.jpg|", and the trailing bar is stripped below to
                // "x.jpg|y.jpg".
                String delFilesInfo = "";
                for (int i = 0; i < checkid.size(); i++) {
                    Log.d("JAVA_SRC", "BtnDelete, poistion1 = " + checkid.get(i));
                    String path1 = checkall.get(checkid.get(i));
                    String fileName = path1.substring(path1.lastIndexOf("/")+1);
                    delFilesInfo = delFilesInfo.concat(fileName + "|");
                }
                // Guards the trailing-bar removal below, which would fail on an empty string.
                if(TextUtils.isEmpty(delFilesInfo)){
                    Log.d("JAVA_SRC", "BtnDelete, delFilesInfo is null.");
                    return;
                }

                delFilesInfo = delFilesInfo.substring(0,delFilesInfo.length()-1);
                Log.d("JAVA_SRC", "BtnDelete, delFilesInfo = " + delFilesInfo);

                Bundle param = new Bundle();
                param.putString("key_user_id",mUserName);
                param.putString("key_catalog_name",mFloderName);
                param.putString("key_file_info",delFilesInfo);
                int ret_req = instance.execDeleteMultFilesTask(task, RecyclerViewActivity.this, mRmtUid,param);
                // The spinner is shown only for an accepted request; the callback hides it.
                if (ret_req >= 0)
                {
                    mPgsBarBigPicLoad.setVisibility(View.VISIBLE);
                    mPgsBarBigPicLoad.setClickable(false);
                }
            }
        });
    }

    /**
     * Removes the picture at adapter position i: passes mCachePath plus its file name to
     * FileOperator.deleteSingleFile, removes the path from the adapter list by value and from
     * sourceimages by index. Callers go from the highest position down because both removals shift
     * later positions.
     */
    private void deleteImage(int i)
    {
        String file = myAdapter.getMyDatas().get(i);
        // An empty path is skipped, leaving both lists untouched.
        if(TextUtils.isEmpty(file)) return;

        String fileName = file.substring(file.lastIndexOf("/")+1);

        Log.d("JAVA_SRC", "deleteImage file = " + file);

        FileOperator.deleteSingleFile(mCachePath + fileName);

        myAdapter.RemoveMyDatas(file);
        sourceimages.remove(i);
    }

    /**
     * Grid adapter over thumbnail paths that also tracks selection: mCheckStates answers whether a
     * position is checked when a cell is bound, and mCheckList keeps checked positions in the
     * order they were checked, for save, delete and the title count; the listeners update both
     * together.
     */
    private class NineGridAdapter extends CommonAdapter<String> {
        private boolean showCheckBox = false;
        private ImageView mImageView;
        /**
         * Layout position of the cell last long-pressed.
         */
        private int position;

        public NineGridAdapter() {
            super(RecyclerViewActivity.this , R.layout.recycler_item_image, thumbimages);
        }

        private SparseBooleanArray mCheckStates = new SparseBooleanArray();
        private List<Integer> mCheckList = new ArrayList<Integer>();

        /**
         * Replaces the list reference only; callers must notify afterwards, as ChangeData does.
         */
        public void ChangeMydata(List<String> data){
            this.mDatas = data;
        }

        /**
         * List.remove(Object) drops only the first entry equal to file.
         */
        public void RemoveMyDatas(String file)
        {
            if(mDatas.contains(file))
                mDatas.remove(file);
        }

        public void RmvChecked(int position)
        {
            if(mCheckList.contains(position))
                mDatas.remove(position);
            mCheckStates.delete(position);
        }

        public List<String> getMyDatas(){
            return this.mDatas;
        }

        public ImageView getCurImageView(){
            return mImageView;
        }

        public int getPosition(){
            return position;
        }

        protected void setPosition(int pos){
            this.position = pos;
        }

        public List<Integer> getCheckList() {
            return mCheckList;
        }

        public void clearCheckList(){
            mCheckList.clear();
        }

        public void clearCheckStates(){
            mCheckStates.clear();
        }

        public boolean getShowCheckBox(){
            return showCheckBox;
        }

        /**
         * Entering selection mode shows the bottom bar; leaving it also discards every checked
         * position, and rebinding all cells redraws checkboxes and the title.
         */
        public void setShowCheckBox(boolean showCheckBox ) {
            this.showCheckBox = showCheckBox;
            if(showCheckBox){
                mLytItem.setVisibility(View.VISIBLE);
            }
            else{
                mCheckStates.clear();
                mCheckList.clear();
                mLytItem.setVisibility(View.INVISIBLE);
            }
            // 刷新列表
            notifyDataSetChanged();
        }

        /**
         * Rebuilds the selection from scratch; with true it checks positions 0 to
         * getItemCount()-1, e.g. five pictures give mCheckList [0,1,2,3,4].
         */
        public void setSelectAll(boolean bCheck){
            int total = getItemCount();
            Log.d("JAVA_SRC", "getItemCount" + String.valueOf(total));

            mCheckStates.clear();
            mCheckList.clear();
            if(bCheck){
                for (int i = 0; i < total; i++) {
                    mCheckStates.put(i, true);
                    mCheckList.add(i);
                }
            }

            // 刷新列表
            notifyDataSetChanged();
        }

        @Override
        protected void convert(ViewHolder viewHolder, String item, final int position) {
            final ImageView imageView = viewHolder.getView(R.id.iv_thum);
            final CheckBox mCbItem = viewHolder.getConvertView().findViewById(R.id.cb_item);
            ImageLoader.getInstance().displayImage(item, imageView, options);
            // Set before setChecked because a recycled checkbox still carries its earlier
            // listener; setChecked fires it only on a change and it reads this tag, so it rewrites
            // this position's stored state and leaves the selection unchanged.
            mCbItem.setTag(position);
            if (showCheckBox) {
                mCbItem.setVisibility(View.VISIBLE);
                mCbItem.setClickable(true);
                mCbItem.setChecked(mCheckStates.get(position, false));
                // Every bound cell rewrites the title as checked/total, e.g. 已选择[2/9].
                String textHead = "已选择[" + String.valueOf(mCheckList.size()) + "/" +  String.valueOf(getItemCount()) +"]";
                setTitle(textHead);
                Log.d("JAVA_SRC", "show checkbox" + String.valueOf(showCheckBox));
            } else {
                mCbItem.setVisibility(View.GONE);
                mCbItem.setClickable(false);
                setTitle("云盘相册");
                Log.d("JAVA_SRC", "noshow checkbox" + String.valueOf(showCheckBox));
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap on the picture toggles the checkbox, which goes
                    // through its change listener.
                    if (showCheckBox) {
                        mCbItem.setChecked(!mCbItem.isChecked());
                    } else {
                        Log.d("JAVA_SRC", "Click_item 2222" + String.valueOf(position));
                        Log.d("JAVA_SRC", "Click_item 333" + thumbimages.get(position));
                        Log.d("JAVA_SRC", "Click_item 444" + sourceimages.get(position));
                        // Originals can be opened only after the thumbnail batch has returned.
                        if(!getShowFlag()){
                            Log.d("JAVA_SRC", "Click_item, not show complete");
                            return;
                        }
                        // 本地原图存在则直接打开，否则先下载原图
                        String pathName = sourceimages.get(position);
                        pathName = pathName.substring(Constants.FILE_PREFIX.length());
                        Log.d("JAVA_SRC", "pathName:" + pathName);
                        File file = new File(pathName);
                        if(file.isFile() && file.exists()){
                            config.setNowThumbnailIndex(position);
                            transferee.apply(config).show();
                        }
                        else {
                            mPgsBarBigPicLoad.setVisibility(View.VISIBLE);
                            String fileName = pathName.substring(pathName.lastIndexOf("/")+1);
                            Log.d("JAVA_SRC", "fileName:" + fileName);

                            P2pManager instance = P2pManager.getInstance();

                            P2pManager.MgrRunnable task = new P2pManager.MgrRunnable() {
                                @Override
                                public void OnReturnResult(Bundle param) {

                                    // The result is posted with runOnUiThread before the spinner
                                    // and the viewer are touched.
                                    RecyclerViewActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("JAVA_SRC", "DownloadSourceFiles, return result.");
                                            mPgsBarBigPicLoad.setVisibility(View.INVISIBLE);
                                            int iResult = param.getInt("key_result");
                                            if ( iResult >= 0){
                                                config.setNowThumbnailIndex(position);
                                                transferee.apply(config).show();
                                                Log.d("JAVA_SRC", "DownloadSourceFiles, return result." + String.valueOf(iResult));
                                            }
                                        }
                                    });
                                }
                            };

                            Bundle param = new Bundle();
                            param.putString("key_user_id",mUserName);
                            param.putString("key_catalog_name",mFloderName);
                            param.putString("key_file_name",fileName);

                            int sResult = instance.execDownloadFile(task,RecyclerViewActivity.this, mRmtUid , param);
                            // A negative return hides the spinner again.
                            if(sResult < 0){
                                mPgsBarBigPicLoad.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            });

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Enters selection mode only outside it and after the thumbnail batch has
                    // returned; returning false otherwise leaves the press unconsumed.
                    if (!showCheckBox && getShowFlag()) {
                        // Records the pressed cell's layout position and view, readable through
                        // getPosition and getCurImageView.
                        setPosition(viewHolder.getLayoutPosition());
                        mImageView = imageView;
                        setShowCheckBox(true);
                        String textHead = "已选择[" + String.valueOf( getItemCount()) +"/" +  String.valueOf( getItemCount()) +"]";
                        setTitle(textHead);
                        notifyDataSetChanged();
                        Log.d("JAVA_SRC", "imageView onLongClick" + String.valueOf(position));
                        return true;
                    }
                    return false;
                }
            });

            mCbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag, not the captured position, identifies the cell, because this
                    // listener can fire after the checkbox has been rebound.
                    int id = (Integer) buttonView.getTag();
                    if (isChecked) {
                        mCheckStates.put(id, true);
                        if( !mCheckList.contains(id)) mCheckList.add(id);
                    } else {
                        mCheckStates.delete(id);
                        if(mCheckList.contains(id)) {
                            Log.d("JAVA_SRC","onCheckedChanged" + String.valueOf(id));
                            // Integer.valueOf selects remove(Object), which removes the value id;
                            // remove(int) would remove by index, e.g. with [5,2] removing id 2 by
                            // index would throw.
                            mCheckList.remove(Integer.valueOf(id));
                        }
                    }
                    // The title is refreshed after each toggle to show the new checked count.
                    String textHead = "已选择[" + String.valueOf(mCheckList.size()) + "/" +  String.valueOf(getItemCount()) +"]";
                    setTitle(textHead);
                    }

            });
        }
    }

}
