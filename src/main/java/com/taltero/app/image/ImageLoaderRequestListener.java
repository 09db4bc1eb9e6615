package com.taltero.app.image;

/**
 * Result callback of an ImageLoaderImpl request; returning true means the callback has handled
 * the result itself and the view is left alone.
 */
public interface ImageLoaderRequestListener<R> {
    boolean onResourceReady(R resource, boolean isFirstResource);

    /**
     * msg is the GlideException message, or "" when there is none.
     */
    boolean onLoadFailed(String msg, boolean isFirstResource);
}
