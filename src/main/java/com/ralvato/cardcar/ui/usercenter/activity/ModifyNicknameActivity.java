/*
 * Edits the user's nickname: the current name comes in as the "nickName" intent extra, a watcher
 * enables save only for non-blank text, and submitNickname checks the text before asking
 * NicknamePresenter to update it. The SimpleView refresh callback then returns the new name as the
 * "Result" extra with RESULT_OK and closes the screen.
 */
package com.ralvato.cardcar.ui.usercenter.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.ui.usercenter.contract.SimpleContract;
import com.ralvato.cardcar.ui.usercenter.presenter.NicknamePresenter;
import com.ralvato.cardcar.util.toast.ToastUtil;

public class ModifyNicknameActivity extends BaseActivity<NicknamePresenter> implements SimpleContract.SimpleView {
    @BindView(R.id.et_nick)
    EditText mNick;
    @BindView(R.id.tv_save_nick)
    TextView mSave;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_nickname_layout;
    }

    @Override
    public void initView() {
        presenter.attach(this);
    }

    @Override
    public void initData() {
        mNick.setText(getIntent().getStringExtra("nickName"));
        // Puts the cursor after the prefilled name; a missing extra leaves the field empty and the
        // cursor at 0.
        mNick.setSelection(mNick.getText().toString().length());
        // Added after the prefill, so the initial text does not change the save button's state.
        mNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // trim keeps save disabled for a name made only of spaces.
                if (mNick.getText().toString().trim().length() > 0) {
                    mSave.setEnabled(true);
                    mSave.setBackgroundResource(R.drawable.shape_login_bg_useable);
                } else {
                    mSave.setEnabled(false);
                    mSave.setBackgroundResource(R.drawable.shape_login_btn_bg);
                }
            }
        });
    }

    @OnClick({R.id.iv_clear, R.id.iv_back, R.id.tv_save_nick})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                mNick.setText("");
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save_nick:
                submitNickname();
                break;
        }
    }

    /**
     * Rejects empty text and any digit before sending. It does not trim, so whitespace-only text
     * passes these checks and only the disabled button stops it.
     */
    public void submitNickname() {
        if (TextUtils.isEmpty(mNick.getText().toString())) {
            ToastUtil.show("昵称不能为空");
            return;
        }
        if (containsDigit(mNick.getText().toString())) {
            ToastUtil.show("昵称不可以有数字哦");
            return;
        }
        presenter.updateNickname(mNick.getText().toString());
    }

    /**
     * Same fullscreen, light status bar setup as LoginActivity, on API 23 and up, before
     * super.onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Character.isDigit accepts any Unicode digit, so full-width digits count too; "ab1" returns
     * true at index 2 and stops there.
     */
    public static boolean containsDigit(String s) {
        boolean containsDigit = false;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                containsDigit = true;
                break;
            }
        }
        return containsDigit;
    }


    /**
     * Reads the field again, so the returned name is its current text, untrimmed.
     */
    @Override
    public void refresh() {
        Intent intent = new Intent();
        intent.putExtra("Result", mNick.getText().toString());
        setResult(RESULT_OK, intent);
        ToastUtil.show("修改昵称成功");
        finish();
    }
}
