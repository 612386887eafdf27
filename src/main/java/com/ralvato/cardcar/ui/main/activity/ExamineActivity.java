/*
 * Lists forum posts in a RecyclerView and is reachable through the "/main/Examine" route. initData
 * builds the adapter and layout manager before asking the presenter to load, and the presenter
 * delivers the results through showBbsList.
 */
package com.ralvato.cardcar.ui.main.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.ui.main.adapter.ExamineAdapter;
import com.ralvato.cardcar.ui.main.bean.BbsBean;
import com.ralvato.cardcar.ui.main.contract.BbsListContract;
import com.ralvato.cardcar.ui.main.presenter.BbsListPresenter;

@Route(path = "/main/Examine")
public class ExamineActivity extends BaseActivity<BbsListPresenter>
        implements BbsListContract.BbsListView {
    @BindView(R.id.bbs_list) RecyclerView mBbsList;
    private ExamineAdapter mAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_examine;
    }

    @Override
    public void showBbsList(BbsBean bbsList) {
        // Null or empty results are ignored, so the list keeps whatever items it already shows.
        if (bbsList != null && bbsList.list != null && bbsList.list.size() > 0) {
            mAdapter.setItems(bbsList.list);
        }
    }

    @Override
    public void initView() {
        presenter.attach(this);
    }

    @Override
    public void initData() {
        // Created before loadList so the results from loadList find an adapter ready.
        mAdapter = new ExamineAdapter(this);
        mBbsList.setLayoutManager(new LinearLayoutManager(this));
        mBbsList.setAdapter(mAdapter);
        presenter.loadList();
    }

}
