/*
 * Runs phone-number login using an SMS verification code, then registers the device's push id.
 * Get-code presses are checked for an 11-character number, start a 60-second countdown that locks
 * the button, and ask LoginPresenter for a code. Login presses pass the trimmed phone and code to
 * LoginPresenter. Its login(true) callback starts a JPushRegisterPresenter with the id that
 * MainActivity stored in SPUtils, and that presenter's isRegister() callback finishes the screen.
 */
package com.gardedor.platform.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.presenter.JPushRegisterPresenter;
import com.gardedor.platform.presenter.LoginPresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.JPushRegisterImp;
import com.gardedor.platform.view.imp.LoginImp;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseActivity implements JPushRegisterImp, LoginImp, View.OnClickListener {
    EditText mInputNum, mCheckCode;
    Button mGetCodeBtn, mLoginBtn;
    LoginPresenter mLoginPresenter;
    /**
     * Created once in initView() and reused for each code request. It is cancelled in onDestroy()
     * so that no tick touches the button after the screen is gone.
     */
    TimeCountDown mTimeCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_login);
        initTitle();
        initView();
    }

    @Override
    public void initView() {
        mInputNum = $(R.id.login_phone_num);
        mCheckCode = $(R.id.login_check_code);

        mGetCodeBtn = $(R.id.login_get_code);
        mGetCodeBtn.setClickable(true);
        mLoginBtn = $(R.id.login_login);
        mGetCodeBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);

        // Runs for 60 000 ms with a tick every 1000 ms, so the button counts down from about 59
        // seconds.
        mTimeCountDown = new TimeCountDown(60000, 1000);
        mLoginPresenter = new LoginPresenter(mActivity, this);

        mCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 点击事件
     *
     * @param v 参数View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_get_code:
                String phone = mInputNum.getText().toString().trim();
                //请求后台
                if (phone.length() == 0) {
                    ToastUtils.showLong(mActivity, "请输入手机号");
                } else if (phone.length() != 11) {
                    ToastUtils.showLong(mActivity, "请输入正确的手机号");
                } else {
                    //开启倒计时
                    mTimeCountDown.start();
                    mLoginPresenter.getCode(phone);
                }
                break;
            case R.id.login_login:
                String cells = mInputNum.getText().toString().trim();
                String code = mCheckCode.getText().toString().trim();
                // Sends the fields with no local checks. Any empty or malformed values are left to
                // the presenter to handle.
                mLoginPresenter.login(cells, code);
                break;
        }
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.title_bar_middle)).setText("登录");
        ImageView back = (ImageView) findViewById(R.id.title_bar_left1);
        back.setImageResource(R.drawable.back_05);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void error(String errorString) {
        Log.d("TAG", "error:" + errorString);
        // An empty error string is only logged, with no toast.
        if (!errorString.isEmpty()) {
            ToastUtils.showLong(mActivity, "请检查网络");
        }
    }

    @Override
    public void getCode(boolean isGet) {
        if (isGet) {
            ToastUtils.showLong(mActivity, "短信已发送，请注意查收");
        }
    }

    @Override
    public void login(boolean isLogin) {
        if (isLogin) {
            //进行极光推送注册
            JPushRegisterPresenter jr = new JPushRegisterPresenter(mActivity, this);
            SPUtils sp = new SPUtils(mActivity);
            // Uses the registration id that MainActivity saved with setJPushRegister. The answer
            // arrives in isRegister().
            jr.JPushRegister(sp.getJPushRegister());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimeCountDown.cancel();
    }

    @Override
    public void isRegister(boolean isSuccess) {
        ToastUtils.showLong(mActivity, "登录成功");
        finish();
    }

    /**
     * 获取验证码倒计时
     */
    class TimeCountDown extends CountDownTimer {
        public TimeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mGetCodeBtn.setClickable(false);
            // Integer division truncates: 45 800 ms remaining shows "45秒".
            mGetCodeBtn.setText(millisUntilFinished / 1000 + "秒");
            mGetCodeBtn.setTextColor(Color.GRAY);
            mGetCodeBtn.setBackgroundResource(R.drawable.corner_dddddd_bg);
        }

        @Override
        public void onFinish() {
            // Restores the clickable state, text and colours that onTick() changed, so another
            // code can be requested.
            mGetCodeBtn.setClickable(true);
            mGetCodeBtn.setText("获取验证码");
            mGetCodeBtn.setTextColor(Color.WHITE);
            mGetCodeBtn.setBackgroundResource(R.color.color_24d7b2);
        }
    }
}
