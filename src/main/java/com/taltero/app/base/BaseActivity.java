package com.taltero.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity that sets getLayoutId() as the content, attaches an optional presenter, then
 * calls initView(), in the same order as BaseFragment.
 */
public abstract class BaseActivity<P extends IBasePresenter> extends AppCompatActivity implements IBaseView {
    protected P mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initPresenter runs after setContentView, so it may also style the window.
        initPresenter();
        // The presenter is optional: a subclass that leaves mPresenter null gets no attachView.
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        // Runs after attachView, so initView can already call the presenter.
        initView();
    }

    /**
     * Hides the soft keyboard that the given view's window is showing.
     */
    public void hindeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the service or the view, the call does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Whether this device must not be switched to full screen (FLAG_FULLSCREEN plus hidden system
     * bars) when a video turns to landscape. No device is known to need that here, so it is false;
     * a subclass or a model check can opt a device out.
     */
    public boolean isStrangePhone() {
        return false;
    }

    /**
     * Used by setContentView before initPresenter and initView run.
     */
    protected abstract int getLayoutId();

    protected abstract void initPresenter();

    protected abstract void initView();
}
