package com.hitomi.tilibrary.transfer;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.hitomi.tilibrary.loader.UniversalImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for the transferee picture viewer (not served by any registry here): shows the
 * original picture at the chosen index full screen, loaded with Universal Image Loader; a tap
 * closes it.
 */
public class Transferee {
    private final Context context;
    private TransferConfig config;

    private Transferee(Context context) {
        this.context = context;
    }

    public static Transferee getDefault(Context context) {
        return new Transferee(context);
    }

    public Transferee apply(TransferConfig config) {
        this.config = config;
        return this;
    }

    public void show() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(config.missPlaceHolder)
                .showImageOnFail(config.errorPlaceHolder)
                .build();
        // Unlike transferee, which pages through every entry of sourceImageList and opens with a
        // transition from the thumbnail, this stub loads only the entry at nowThumbnailIndex, with
        // no animation.
        ImageLoader.getInstance().displayImage(config.sourceImageList.get(config.nowThumbnailIndex), imageView, options);
        dialog.show();
    }

    public static void clear(UniversalImageLoader imageLoader) {
        imageLoader.clearCache();
    }
}
