/*
 * Gives every subclass screen the same start in onCreate. It sets the layout that getContentView
 * names and turns on the up arrow. It starts the process-wide ImageLoader and fills transferee and
 * options. Only then does it hand over to the subclass hooks, which can use these fields and the
 * views of the layout.
 */
package com.ixdario.yunpan;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader and the picture viewer, then builds the screen through the
 * subclass's initView, testTransferee and initListener, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected TransferConfig config;
    protected Transferee transferee;
    protected DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Assumes the theme has an action bar; getSupportActionBar returns null without one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // ImageLoader is a singleton, so a screen opened after the first one skips init instead of
        // setting it up twice.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        transferee = Transferee.getDefault(this);
        // Loading, empty and failed images all show the same placeholder, and decoded images stay
        // in memory.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_empty_photo)
                .showImageForEmptyUri(R.mipmap.ic_empty_photo)
                .showImageOnFail(R.mipmap.ic_empty_photo)
                .cacheInMemory(true)
                .build();
        // The hooks run last, after the fields they may use exist.
        initView();
        testTransferee();
        initListener();
    }

    protected abstract int getContentView();

    protected abstract void initView();

    protected abstract void testTransferee();

    protected abstract void initListener();
}
