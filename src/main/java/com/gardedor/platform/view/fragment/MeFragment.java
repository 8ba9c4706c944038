/*
 * Shows the logged-in user's profile screen. When the view is created it inflates the layout,
 * reads the stored UID, wires the click handlers and creates a MePresenter whose getData call
 * answers through getUserInfo or error. getUserInfo fills the avatar, name, phone and balance, and
 * toggles three publish buttons from string flags. onResume requests the profile again and
 * re-reads the UID, which every click entry except the about page checks to choose between a login
 * prompt and its target screen. The presenter is created in initData, so onResume depends on
 * onCreateView having run first.
 */
package com.gardedor.platform.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardedor.platform.R;
import com.gardedor.platform.bean.UserBean;
import com.gardedor.platform.customview.CircleImageView;
import com.gardedor.platform.presenter.MePresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.activity.BackIdeaActivity;
import com.gardedor.platform.view.activity.LoginActivity;
import com.gardedor.platform.view.activity.ModifyUserInfoActivity;
import com.gardedor.platform.view.activity.SettingActivity;
import com.gardedor.platform.view.activity.WebViewActivity;
import com.gardedor.platform.view.activity.WebViewFromAndroid2JSActivity;
import com.gardedor.platform.view.imp.MeImp;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("InflateParams")
public class MeFragment extends BaseFragment implements MeImp, View.OnClickListener {
    /**
     * Root view inflated in init and returned from onCreateView; every findViewById call in this
     * fragment goes through it.
     */
    View mView;

    CircleImageView mAvatar;
    TextView mName, mPhone;
    ImageView mModify;
    Button mOrderBtn, mServiceBtn, mTestBtn;// 加号 线下 体检
    TextView mMoneyTV;
    MePresenter mMePresenter;
    /**
     * Last profile delivered by getUserInfo; it stays null until the presenter has answered once,
     * and it is passed as-is to the edit screen.
     */
    UserBean mUserBean;
    /**
     * Cached login UID from SPUtils, where an empty value means nobody is logged in. It is read in
     * init and refreshed in onResume, so a login or logout made on another screen takes effect
     * here when this page resumes.
     */
    String uid = "";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MeFragment");
        // Reloads the profile on every resume; mMePresenter exists because onCreateView already
        // ran initData earlier in the lifecycle.
        mMePresenter.getData();
        SPUtils sp = new SPUtils(mActivity);
        uid = sp.getUID();
        // Without a UID the three publish buttons are hidden; this method only hides them, and
        // showing them again is left to getUserInfo.
        if (uid.isEmpty()) {
            mOrderBtn.setVisibility(View.GONE);
            mServiceBtn.setVisibility(View.GONE);
            mTestBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater argument is unused: init inflates with mActivity and no parent, which is
        // the case the InflateParams suppression on the class covers.
        init();
        return mView;
    }

    @Override
    public void init() {
        mView = LayoutInflater.from(mActivity).inflate(R.layout.fragment_me, null);
        SPUtils sp = new SPUtils(mActivity);
        uid = sp.getUID();
        initTitle();
        // initView runs before initData so the views the presenter callbacks write into already
        // exist, even if the presenter answers at once.
        initView();
        initData();
    }

    @Override
    public void initView() {
        mAvatar = (CircleImageView) mView.findViewById(R.id.me_user_avatar);
        mAvatar.setOnClickListener(this);
        mName = (TextView) mView.findViewById(R.id.me_user_name);
        mPhone = (TextView) mView.findViewById(R.id.me_user_phone_num);
        mModify = (ImageView) mView.findViewById(R.id.me_user_info_modify);
        mModify.setOnClickListener(this);
        RelativeLayout mMoneyLayout = (RelativeLayout) mView.findViewById(R.id.me_user_money_layout);
        mMoneyLayout.setOnClickListener(this);
        mMoneyTV = (TextView) mView.findViewById(R.id.me_user_money_show_tv);
        RelativeLayout mVLayout = (RelativeLayout) mView.findViewById(R.id.me_user_V_layout);
        mVLayout.setOnClickListener(this);
        mOrderBtn = (Button) mView.findViewById(R.id.me_user_v_order);
        mOrderBtn.setOnClickListener(this);
        mServiceBtn = (Button) mView.findViewById(R.id.me_user_v_service);
        mServiceBtn.setOnClickListener(this);
        mTestBtn = (Button) mView.findViewById(R.id.me_user_v_test);
        mTestBtn.setOnClickListener(this);
        RelativeLayout mAboutLayout = (RelativeLayout) mView.findViewById(R.id.me_user_about_layout);
        mAboutLayout.setOnClickListener(this);
        RelativeLayout mIdeaBackLayout = (RelativeLayout) mView.findViewById(R.id.me_user_idea_back_layout);
        mIdeaBackLayout.setOnClickListener(this);
        RelativeLayout mShareLayout = (RelativeLayout) mView.findViewById(R.id.me_user_share_layout);
        mShareLayout.setOnClickListener(this);
        RelativeLayout mSettingLayout = (RelativeLayout) mView.findViewById(R.id.me_user_setting_layout);
        mSettingLayout.setOnClickListener(this);
        RelativeLayout mGetCash = (RelativeLayout) mView.findViewById(R.id.me_user_cash_recode_layout);
        mGetCash.setOnClickListener(this);
    }

    private void initData() {
        mMePresenter = new MePresenter(mActivity, this);
        mMePresenter.getData();
    }

    @Override
    public void onClick(View v) {
        // Each case except the about page first checks uid. With no UID it shows a "please log in
        // first" toast and opens LoginActivity instead of the target.
        switch (v.getId()) {
            case R.id.me_user_avatar:
            case R.id.me_user_info_modify:
                if (uid.isEmpty()) {
                    ToastUtils.showLong(mActivity, "请先登录");
                    go2OtherActivity(LoginActivity.class);
                } else {
                    Intent intent = new Intent(mActivity, ModifyUserInfoActivity.class);
                    // Hands the cached profile to the edit screen so it can prefill it; before the
                    // first getUserInfo callback this extra is null.
                    intent.putExtra(ModifyUserInfoActivity.INTENT_TAG, mUserBean);
                    startActivity(intent);
                }
                break;
            case R.id.me_user_money_layout:// 我的余额
                if (uid.isEmpty()) {
                    ToastUtils.showLong(mActivity, "请先登录");
                    go2OtherActivity(LoginActivity.class);
                } else {
                    // Balance, qualifications, invite code and withdrawal records all open
                    // WebViewFromAndroid2JSActivity with the page address in the web_url extra.
                    String url = "https://www.health-portal.example/myAssets/assetManagement.html?type=1";
                    Intent intent = new Intent(mActivity, WebViewFromAndroid2JSActivity.class);
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
                break;
            case R.id.me_user_V_layout://我的资质
                if (uid.isEmpty()) {
                    ToastUtils.showLong(mActivity, "请先登录");
                    go2OtherActivity(LoginActivity.class);
                } else {
                    String url = "https://www.health-portal.example/myAssets/myQualifications.html?type=1";
                    Intent intent = new Intent(mActivity, WebViewFromAndroid2JSActivity.class);
                    intent.putExtra("web_url", url);
                    startActivity(intent);
                }
                break;
            case R.id.me_user_about_layout:
                // The about page is the only entry reachable without login, and it uses the plain
                // WebViewActivity with that activity's own INTENT_TAG key.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra(WebViewActivity.INTENT_TAG, "http://about-site.example/index/about/");
                startActivity(intent);
                break;
            case R.id.me_user_idea_back_layout:
                if (uid.isEmpty()) {
                    ToastUtils.showLong(mActivity, "请先登录");
                    go2OtherActivity(LoginActivity.class);
                } else {
                    go2OtherActivity(BackIdeaActivity.class);
                }

                break;
            case R.id.me_user_share_layout:// 邀请码
                if (uid.isEmpty()) {
                    ToastUtils.showLong(mActivity, "请先登录");
                    go2OtherActivity(LoginActivity.class);
                } else {
                    String url = "https://www.health-portal.example/myAssets/invitecode.html?type=1";
                    Intent intent2 = new Intent(mActivity, WebViewFromAndroid2JSActivity.class);
                    intent2.putExtra("web_url", url);
                    startActivity(intent2);
                }
                break;
            case R.id.me_user_setting_layout:
                if (uid.isEmpty()) {
                    ToastUtils.showLong(mActivity, "请先登录");
                    go2OtherActivity(LoginActivity.class);
                } else {
                    go2OtherActivity(SettingActivity.class);
                }

                break;
            case R.id.me_user_cash_recode_layout:// 提现记录
                if (uid.isEmpty()) {
                    ToastUtils.showLong(mActivity, "请先登录");
                    go2OtherActivity(LoginActivity.class);
                } else {
                    String url = "https://www.health-portal.example/myAssets/withdrawalrecord.html?type=1";
                    Intent intent3 = new Intent(mActivity, WebViewFromAndroid2JSActivity.class);
                    intent3.putExtra("web_url", url);
                    startActivity(intent3);
                }
                break;
        }
    }

    /**
     * Starts the target with no extras, through the host activity rather than the fragment.
     */
    private void go2OtherActivity(Class<?> cl) {
        Intent intent = new Intent(mActivity, cl);
        mActivity.startActivity(intent);
    }

    @Override
    public void error(String errorString) {
        // An empty error string is ignored; any other text shows a generic check-your-network
        // toast rather than the message itself.
        if (!errorString.isEmpty()) {
            ToastUtils.showLong(mActivity, "请检查网络");
        }
    }

    @Override
    public void getUserInfo(UserBean user) {
        mUserBean = user;
        // Glide loads the avatar address into the circular view and falls back to default_avatar
        // when loading fails.
        Glide.with(mActivity).load(user.avatar_file).error(R.drawable.default_avatar).into(mAvatar);
        mName.setText(user.user_name);
        mPhone.setText(user.mobile);
        mMoneyTV.setText(user.money);
        // 是否可发布线下服务
        if ("0".equals(user.can_diagnosis)) {
            // Each flag is compared as a string. "0" hides its button, "1" shows it with the
            // order_register_bg background, and any other value, null included, leaves the button
            // as it was, for example still hidden by onResume. The two blocks below apply the same
            // rule to the registration and checkup flags.
            mServiceBtn.setVisibility(View.GONE);
        } else if ("1".equals(user.can_diagnosis)) {
            mServiceBtn.setVisibility(View.VISIBLE);
            mServiceBtn.setBackgroundResource(R.drawable.order_register_bg);
        }

        // 是否可发布加号
        if ("0".equals(user.can_registration)) {
            mOrderBtn.setVisibility(View.GONE);
        } else if ("1".equals(user.can_registration)) {
            mOrderBtn.setVisibility(View.VISIBLE);
            mOrderBtn.setBackgroundResource(R.drawable.order_register_bg);
        }

        // 是否可发布体检
        if ("0".equals(user.phy_exam)) {
            mTestBtn.setVisibility(View.GONE);
        } else if ("1".equals(user.phy_exam)) {
            mTestBtn.setVisibility(View.VISIBLE);
            mTestBtn.setBackgroundResource(R.drawable.order_register_bg);
        }
    }

    /**
     * Sets the shared title bar's middle text to the personal-centre caption.
     */
    private void initTitle() {
        TextView mMiddle = (TextView) mView.findViewById(R.id.title_bar_middle);
        mMiddle.setText("个人中心");
    }
}
