/*
 * Each call stores its part in fields, and into() reads them all. loadImage must therefore run
 * first, because into needs mContext and mOptions. into picks a Bitmap or Drawable builder from
 * the options, and the generic start() applies the URL, placeholder, thumbnail and the optional
 * listener adapter. The listener stays set on a reused instance until it is replaced.
 */
package com.taltero.app.image;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * One Glide image request built in steps: loadImage(...).listener(...).into(view). The listener's
 * type must match the options: Bitmap with asBitmap(), Drawable otherwise.
 */
public class ImageLoaderImpl {
    private Context mContext;
    private String mUrl;
    private ImageLoaderOptions mOptions;
    private ImageLoaderRequestListener<?> mListener;

    public ImageLoaderImpl loadImage(Context context, String url, ImageLoaderOptions options) {
        mContext = context;
        mUrl = url;
        // Null options fall back to the Builder defaults: a Drawable, no placeholder and no
        // thumbnail.
        mOptions = options != null ? options : new ImageLoaderOptions.Builder().build();
        return this;
    }

    public ImageLoaderImpl listener(ImageLoaderRequestListener<?> listener) {
        mListener = listener;
        return this;
    }

    public void into(ImageView view) {
        // Glide.with ties the request to the lifecycle of the given context.
        RequestManager manager = Glide.with(mContext);
        if (mOptions.isAsBitmap()) {
            start(manager.asBitmap(), view);
        } else {
            start(manager.asDrawable(), view);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> void start(RequestBuilder<T> request, ImageView view) {
        request = request.load(mUrl);
        // A placeholder of 0 means none, so the request keeps no placeholder.
        if (mOptions.getPlaceholder() != 0) {
            request = request.placeholder(mOptions.getPlaceholder());
        }
        // A multiplier such as 0.25f first loads a quarter-size copy. 0 or a negative value skips
        // that step.
        if (mOptions.getThumbnail() > 0) {
            request = request.thumbnail(mOptions.getThumbnail());
        }
        // Type arguments are erased, so this cast never fails here. A listener of the wrong type
        // only fails when Glide delivers a resource to it.
        final ImageLoaderRequestListener<T> listener = (ImageLoaderRequestListener<T>) mListener;
        if (listener != null) {
            request = request.listener(new RequestListener<T>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                    // Glide may pass a null exception, which reaches the listener as "". The
                    // returned flag goes back to Glide unchanged.
                    return listener.onLoadFailed(e != null ? e.getMessage() : "", isFirstResource);
                }

                @Override
                public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                    return listener.onResourceReady(resource, isFirstResource);
                }
            });
        }
        request.into(view);
    }
}
