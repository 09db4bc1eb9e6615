package com.taltero.app.base;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base fragment that inflates the layout id from getLayoutId without a parent and keeps it as the
 * value returned by getView. After the view exists, onViewCreated calls initPresenter, then
 * attaches this fragment to mPresenter if the subclass set one, and only then calls initView. Code
 * in initView can therefore rely on the presenter already holding its view.
 */
public abstract class BaseFragment<P extends IBasePresenter> extends Fragment implements IBaseView {
    protected P mPresenter;
    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(getLayoutId(), null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPresenter();
        if (mPresenter != null) {
            Log.d("mPrint", "attachView");
            mPresenter.attachView(this);
        }
        initView();
    }

    @Override
    public View getView() {
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initPresenter();

    protected abstract void initView();
}
