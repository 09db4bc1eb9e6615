/*
 * Contract for presenters that are bound to a view through attachView.
 */
package com.taltero.app.base;

public interface IBasePresenter<V extends IBaseView> {
    void attachView(V view);
}
