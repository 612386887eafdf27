/*
 * Fragment counterpart of BaseActivity: onCreateView inflates the layout, binds views, resolves
 * context and host activity, creates the presenter and toolbar helper, then calls initView and
 * initData. onDestroyView unbinds and detaches the presenter, and a new one is created when the
 * view is built again. Permission checks are delegated to the host activity.
 */
package com.ralvato.cardcar.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ralvato.cardcar.util.ToolbarHelper;
import com.ralvato.cardcar.util.TypeUtil;

/**
 * 基类fragment
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView {
    public T presenter;
    private Unbinder unbinder;
    public Context context;
    public BaseActivity activity;
    protected View rootView;
    protected ToolbarHelper helper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent ignores the root's layout params from the XML.
        rootView = inflater.inflate(getLayoutId(), null);
        unbinder = ButterKnife.bind(this, rootView);
        context = getContext();
        // The host must extend BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity) getActivity();
        presenter = (T) TypeUtil.getGenericInstance(this, 0);
        helper = new ToolbarHelper(activity, rootView);
        initView();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null)
            unbinder.unbind();
        if (presenter != null)
            presenter.detach();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        // The request and its answer run through the host activity, so its single stored callback
        // is replaced by this one.
        activity.checkPermissions(permissions, callback);
    }

}
