/*
 * Base fragment that, when a subclass supplies a layout id other than -1, inflates it in
 * onCreateView and then calls initViews, initData and loadData in that order, so each later step
 * can use the views found by the earlier one. Each lifecycle callback it overrides calls super
 * first and then logs its name with logTag. Clicks are logged with a name that ViewHelper resolves
 * from R.id for the clicked view's id.
 */
package com.welranex.app.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welranex.app.R;
import com.welranex.app.util.Logger;
import com.welranex.app.util.ViewHelper;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set to toString() only after the layout is inflated; callbacks that run earlier, such as
     * onAttach and onCreate, concatenate a null tag, which prints as "null".
     */
    public String logTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // A layout id of -1 skips inflation and all three init hooks, and the method returns null,
        // so the fragment has no view.
        if (-1 != getLayoutId()) {
            view = inflater.inflate(getLayoutId(), container, false);
            initViews(view);
            initData();
            loadData();
            logTag = toString();
            Logger.debug(logTag + ":onCreateView");
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Subclasses that override onClick without calling super lose this log line.
        Logger.debug("click id:" + ViewHelper.getConstantName(R.id.class, v.getId()));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.debug(logTag + ":onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag + ":onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(logTag + ":onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(logTag + ":onStop");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(logTag + ":onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(logTag + ":onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.debug(logTag + ":onDetach");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.debug(logTag + ":onAttach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(logTag + ":onDestroyView");
    }


    /**
     * @return 布局资源ID
     */
    protected abstract int getLayoutId();

    /**
     * @param layoutView
     * @see View#findViewById(int) ID查找
     */
    protected abstract void initViews(View layoutView);

    /**
     * 设置listener, adapter, 适配器等
     */
    protected abstract void initData();

    /**
     * 加载网络或者其他数据
     */
    protected abstract void loadData();

}
