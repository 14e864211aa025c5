/*
 * mCurPath is the one piece of state, and showFolder is the only place it changes. Each call
 * refills the list that the adapter wraps with the sorted names of the folder's subfolders. A tap
 * on a row goes down one level, the up button goes back no higher than ROOT_PATH, and the select
 * button ends the screen with the path now shown.
 */
package com.ixdario.yunpan.selectfilepath;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.yunpan.FolderListActivity;
import com.ixdario.yunpan.R;
import com.ixdario.yunpan.utils.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser: browses the folders below Constants.ROOT_PATH and returns the folder shown as
 * the extra "file". Leaving with back returns nothing.
 */
public class MyFileManager extends AppCompatActivity {
    private TextView mTvCurPath;
    private ArrayAdapter<String> mAdapter;
    /**
     * The adapter wraps this same list object, so showFolder edits it in place and then notifies;
     * putting a new list here would leave the adapter showing the old one.
     */
    private final List<String> mFolders = new ArrayList<String>();
    /**
     * Starts at the root; every later value comes from showFolder.
     */
    private String mCurPath = Constants.ROOT_PATH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        mTvCurPath = findViewById(R.id.text_cur_path);
        ListView listView = findViewById(R.id.lst_folders);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mFolders);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Paths are joined with "/", the same sign the up button cuts at. Example: at
                // ROOT_PATH + "/DCIM", tapping cam shows ROOT_PATH + "/DCIM/cam".
                showFolder(mCurPath + "/" + mFolders.get(position));
            }
        });
        findViewById(R.id.btn_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root, up does nothing. Example: from ROOT_PATH + "/DCIM/cam", cutting at
                // the last "/" gives ROOT_PATH + "/DCIM".
                if (!mCurPath.equals(Constants.ROOT_PATH)) {
                    showFolder(mCurPath.substring(0, mCurPath.lastIndexOf("/")));
                }
            }
        });
        findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses FolderListActivity.FILE_RESULT_CODE rather than RESULT_OK. The result is
                // the folder being shown, not a tapped row.
                setResult(FolderListActivity.FILE_RESULT_CODE, new Intent().putExtra("file", mCurPath));
                finish();
            }
        });
        showFolder(mCurPath);
    }

    private void showFolder(String path) {
        mCurPath = path;
        mTvCurPath.setText(path);
        mFolders.clear();
        // listFiles returns null for a path that cannot be read or is not a folder, which leaves
        // an empty list.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                // Plain files are left out.
                if (file.isDirectory()) {
                    mFolders.add(file.getName());
                }
            }
        }
        // Natural String order, so upper-case names come before lower-case ones.
        Collections.sort(mFolders);
        mAdapter.notifyDataSetChanged();
    }
}
