/*
 * Shows an about screen with the installed version name and a two-row list of label/value pairs.
 * onCreate runs initView before initListItem because initView reads the second row's value,
 * mNewVersion, from the launching Intent. The map filled there goes to AboutListAdapter, which
 * turns each map entry into one row.
 */
package com.ixdario.yunpan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdario.yunpan.updateversion.UpdateVersion;

public class AboutActivity extends AppCompatActivity {
    private TextView mTvShowVersion;
    private ListView mLvShowAbout;
    private String mNewVersion;
    private AboutListAdapter myAdapter;
    /**
     * Backs the list, and the adapter keeps a reference to this same map. Rows follow ArrayMap's
     * internal key order, which need not match the order of the put calls.
     */
    private ArrayMap<String, String> mAboutMap = new ArrayMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        initView();
        initListItem();
        myAdapter = new AboutListAdapter(this,mAboutMap);
        mLvShowAbout.setAdapter(myAdapter);
    }

    private void initView(){
        mLvShowAbout = findViewById(R.id.lst_about);
        mTvShowVersion = findViewById(R.id.text_version);
        String curVersionStr = UpdateVersion.getCurVersionName(this);
        String curVersion = "版本: " + curVersionStr;
        mTvShowVersion.setText(curVersion);
        Intent intent = getIntent();
        mNewVersion = intent.getStringExtra("key_new_version");
        // When the caller passes no "key_new_version" extra, or an empty one, the current version
        // name is also shown as the latest.
        if (TextUtils.isEmpty(mNewVersion)){
            mNewVersion = curVersionStr;
        }
    }

    private void initListItem(){
        mAboutMap.put("云传官网","http://www.cloudsync.example");
        // Must run after initView, otherwise mNewVersion is still null here.
        mAboutMap.put("最新版本",mNewVersion);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow enabled in onCreate just closes this screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class AboutListAdapter extends BaseAdapter {
        private ArrayMap<String, String> mData;
        private LayoutInflater mInflater;

        public AboutListAdapter(Context context, ArrayMap<String, String> data) {
            mData = data;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.valueAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // The left column shows the key and the right column shows the value, both read at the
            // same position.
            String left = mData.keyAt(position);
            String right = mData.valueAt(position);
            // A recycled row already carries its ViewHolder as its tag, so the two TextViews are
            // looked up only when a row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_about, null);
                holder.textViewLeft = convertView
                        .findViewById(R.id.text_about_left);
                holder.textViewRight = convertView
                        .findViewById(R.id.text_about_right);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textViewLeft.setText(left);
            holder.textViewRight.setText(right);
            return convertView;
        }

        private final class ViewHolder {
            TextView textViewLeft;
            TextView textViewRight;
        }
    }
}
