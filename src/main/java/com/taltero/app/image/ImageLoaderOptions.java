/*
 * The options are immutable: the Builder collects the values, and build() copies them into a new
 * instance. Unset values stay false, 0 and 0f, which ImageLoaderImpl treats as a Drawable with no
 * placeholder and no thumbnail. One Builder can build several options, and later setter calls do
 * not change options already built.
 */
package com.taltero.app.image;

/**
 * How ImageLoaderImpl loads: as a Bitmap or a Drawable, with an optional placeholder resource and
 * a thumbnail size multiplier (0 = none).
 */
public class ImageLoaderOptions {
    private final boolean asBitmap;
    private final int placeholder;
    private final float thumbnail;

    private ImageLoaderOptions(Builder builder) {
        asBitmap = builder.asBitmap;
        placeholder = builder.placeholder;
        thumbnail = builder.thumbnail;
    }

    public boolean isAsBitmap() {
        return asBitmap;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public float getThumbnail() {
        return thumbnail;
    }

    public static class Builder {
        private boolean asBitmap;
        private int placeholder;
        private float thumbnail;

        public Builder asBitmap() {
            asBitmap = true;
            return this;
        }

        public Builder placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Builder thumbnail(float sizeMultiplier) {
            thumbnail = sizeMultiplier;
            return this;
        }

        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(this);
        }
    }
}
