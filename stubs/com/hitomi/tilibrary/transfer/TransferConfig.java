package com.hitomi.tilibrary.transfer;

import android.support.v7.widget.RecyclerView;

import com.hitomi.tilibrary.style.index.NumberIndexIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;

import java.util.List;

/**
 * Stand-in for the transferee viewer's configuration (not served by any registry here): holds
 * the picture lists, the placeholders and the index to open.
 */
public class TransferConfig {
    List<String> sourceImageList;
    int missPlaceHolder;
    int errorPlaceHolder;
    int nowThumbnailIndex;

    public static TransferConfig build() {
        return new TransferConfig();
    }

    /**
     * This stub drops the arguments of setThumbnailImageList, setProgressIndicator,
     * setIndexIndicator, setJustLoadHitImage and bindRecyclerView, while the transferee library
     * keeps them for its viewer.
     */
    public TransferConfig setThumbnailImageList(List<String> thumbnailImageList) {
        return this;
    }

    public TransferConfig setSourceImageList(List<String> sourceImageList) {
        this.sourceImageList = sourceImageList;
        return this;
    }

    public TransferConfig setMissPlaceHolder(int missPlaceHolder) {
        this.missPlaceHolder = missPlaceHolder;
        return this;
    }

    public TransferConfig setErrorPlaceHolder(int errorPlaceHolder) {
        this.errorPlaceHolder = errorPlaceHolder;
        return this;
    }

    public TransferConfig setProgressIndicator(ProgressBarIndicator progressIndicator) {
        return this;
    }

    public TransferConfig setIndexIndicator(NumberIndexIndicator indexIndicator) {
        return this;
    }

    public TransferConfig setJustLoadHitImage(boolean justLoadHitImage) {
        return this;
    }

    public TransferConfig bindRecyclerView(RecyclerView recyclerView, int imageId) {
        return this;
    }

    public void setNowThumbnailIndex(int nowThumbnailIndex) {
        this.nowThumbnailIndex = nowThumbnailIndex;
    }
}
