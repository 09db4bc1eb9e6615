/*
 * Base presenter that stores the view given to attachView in mView for subclasses.
 */
package com.taltero.app.base;

public abstract class BasePresenter<V extends IBaseView> implements IBasePresenter<V> {
    protected V mView;

    @Override
    public void attachView(V view) {
        mView = view;
    }
}
