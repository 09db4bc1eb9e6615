/*
 * Empty marker type that presenters are bound to through attachView.
 */
package com.taltero.app.base;

public interface IBaseView {
}
