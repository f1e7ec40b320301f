/*
 * Mails a verification code to the typed e-mail address, then sets that account's new password
 * from the code and a new password typed twice. Asking for a code starts the resend countdown at
 * once and hands the request to the account manager; if the request fails, the countdown stops and
 * the get-code link comes back. The confirm button stays disabled while the reset request runs and
 * is enabled again only if it fails; on success a toast is shown and removeActivity is called. The
 * countdown timer is the only state kept between calls, and it is cancelled when the screen is
 * destroyed.
 */
package com.obroto.iliferobot.activity;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.view.SuperEditText;

/**
 * Password reset: a code is mailed to the account's e-mail (resend after a countdown), then the
 * code and the new password twice set the new password.
 */
public class ForgetPwdActivity extends BackBaseActivity {

    /**
     * 60000 ms is the total length given to the CountDownTimer, which is 60 seconds before the
     * get-code link shows again.
     */
    private static final long RESEND_WAIT = 60000;

    @BindView(R.id.tv_top_title)
    TextView tv_title;
    @BindView(R.id.tv_gain)
    TextView tv_gain;
    @BindView(R.id.tv_count_down)
    TextView tv_count_down;
    @BindView(R.id.et_email)
    SuperEditText et_email;
    @BindView(R.id.et_code)
    SuperEditText et_code;
    @BindView(R.id.et_pw1)
    SuperEditText et_pw1;
    @BindView(R.id.et_pw2)
    SuperEditText et_pw2;
    @BindView(R.id.bt_confirm)
    Button bt_confirm;
    @BindView(R.id.image_show_1)
    ImageView image_show1;
    @BindView(R.id.image_show_2)
    ImageView image_show2;

    /**
     * Holds the running timer so that stopCountDown and onDestroy can cancel it. It is null until
     * the first code request and after that keeps the latest timer, even one that has finished.
     */
    private CountDownTimer countDown;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_forget_pwd);
    }

    /**
     * One handler serves all four views and picks the action by view id; any other id does
     * nothing.
     */
    @OnClick({R.id.tv_gain, R.id.bt_confirm, R.id.image_show_1, R.id.image_show_2})
    public void onClick(View view) {
        if (view.getId() == R.id.tv_gain) {
            sendCode();
        } else if (view.getId() == R.id.bt_confirm) {
            resetPassword();
        } else if (view.getId() == R.id.image_show_1) {
            togglePassword(image_show1, et_pw1);
        } else if (view.getId() == R.id.image_show_2) {
            togglePassword(image_show2, et_pw2);
        }
    }

    /**
     * The icon's selected state decides the display: selected shows the password as plain text,
     * unselected masks it.
     */
    private void togglePassword(ImageView toggle, SuperEditText editText) {
        toggle.setSelected(!toggle.isSelected());
        editText.setTransformationMethod(toggle.isSelected()
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the display change, so typing keeps
        // adding to the end.
        editText.setSelection(editText.getText().length());
    }

    private void sendCode() {
        String email = et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, R.string.forget_email_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts before the server answers, so the link is already hidden while the
        // request is pending; the error callback brings it back.
        startCountDown();
        AC.accountMgr().sendVerifyCode(email, new VoidCallback() {
            @Override
            public void success() {
                Toast.makeText(ForgetPwdActivity.this, R.string.forget_code_sent, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(ACException e) {
                // Showing the link again at once lets the user retry without waiting out the 60
                // seconds.
                stopCountDown();
                Toast.makeText(ForgetPwdActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void resetPassword() {
        String email = et_email.getText().toString().trim();
        String code = et_code.getText().toString().trim();
        // Passwords are not trimmed, so leading or trailing spaces are part of the password and
        // must match in both fields.
        String pw1 = et_pw1.getText().toString();
        String pw2 = et_pw2.getText().toString();
        // pw2 is not checked for being empty here, because with pw1 non-empty an empty pw2 already
        // fails the equality check below.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(code) || TextUtils.isEmpty(pw1)) {
            Toast.makeText(this, R.string.forget_fields_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pw1.equals(pw2)) {
            Toast.makeText(this, R.string.forget_password_mismatch, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so that a second tap cannot start another reset while one is pending. Only the
        // error path enables it again, because success leaves the screen.
        bt_confirm.setEnabled(false);
        AC.accountMgr().resetPassword(email, code, pw1, new VoidCallback() {
            @Override
            public void success() {
                Toast.makeText(ForgetPwdActivity.this, R.string.forget_done, Toast.LENGTH_SHORT).show();
                removeActivity();
            }

            @Override
            public void error(ACException e) {
                bt_confirm.setEnabled(true);
                Toast.makeText(ForgetPwdActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Swaps the get-code link for a seconds countdown until a new code may be asked for.
     */
    private void startCountDown() {
        tv_gain.setVisibility(View.GONE);
        tv_count_down.setVisibility(View.VISIBLE);
        countDown = new CountDownTimer(RESEND_WAIT, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the seconds up. For example, 59400 ms left gives (59400 + 999) / 1000 =
                // 60, and 1 ms left gives 1.
                tv_count_down.setText(getString(R.string.forget_count_down, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Resets the views through the same path a failed send uses.
                stopCountDown();
            }
        }.start();
    }

    private void stopCountDown() {
        // The null check covers a call made before any timer exists.
        if (countDown != null) countDown.cancel();
        tv_count_down.setVisibility(View.GONE);
        tv_gain.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so its ticks do not touch views after the screen is gone.
        if (countDown != null) countDown.cancel();
        super.onDestroy();
    }
}
