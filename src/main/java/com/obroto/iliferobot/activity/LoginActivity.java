/*
 * Signs a user in with e-mail and password through the account manager and, on success, opens the
 * device list. The same click handler also opens the password reset and agreement screens. Empty
 * fields stop the sign-in before any request is sent. On success MainActivity is started and
 * removeActivity is called; on failure the button is enabled again and the error message is shown.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BaseActivity;

/**
 * Sign-in with e-mail and password; leads to password reset and the agreement pages.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    EditText et_email;
    EditText et_password;
    View bt_login;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        bt_login = findViewById(R.id.bt_login);
        bt_login.setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.tv_protocol).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_forget) {
            startActivity(new Intent(this, ForgetPwdActivity.class));
        } else if (view.getId() == R.id.tv_protocol) {
            startActivity(new Intent(this, ProtocolActivity.class));
        } else if (view.getId() == R.id.bt_login) {
            login();
        }
    }

    private void login() {
        String email = et_email.getText().toString().trim();
        // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
        String password = et_password.getText().toString();
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.login_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Blocks a second request while the first is running.
        bt_login.setEnabled(false);
        AC.accountMgr().login(email, password, new PayloadCallback<Long>() {
            @Override
            public void success(Long userId) {
                // The returned userId is not used here.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                removeActivity();
            }

            @Override
            public void error(ACException e) {
                // Only the error path needs this, because success leaves the screen.
                bt_login.setEnabled(true);
                Toast.makeText(LoginActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
