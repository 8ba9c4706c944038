/*
 * Hosts the app's four tabs and listens for push-message broadcasts. init() reads the stored uid,
 * registers the broadcast receiver, saves the JPush registration id to SPUtils for later use at
 * login, and builds the tabs. Each matching broadcast records its extras and triggers a short
 * vibration. The static isForeground flag tracks whether this activity is between onResume() and
 * onPause(). A second back press within two seconds exits the process.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.DoctorBean;
import com.gardedor.platform.bean.FocuspicBean;
import com.gardedor.platform.presenter.MainPresenter;
import com.gardedor.platform.utils.ExampleUtil;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.view.fragment.MainFragment;
import com.gardedor.platform.view.fragment.MeFragment;
import com.gardedor.platform.view.fragment.MeOrderFragment;
import com.gardedor.platform.view.fragment.OrderManagerFragment;
import com.gardedor.platform.view.imp.OnTabChangedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class MainActivity extends BaseActivity implements OnTabChangedListener {
    List<FocuspicBean> mPicList = new ArrayList<>();
    List<DoctorBean> mOrderList = new ArrayList<>();

    String uid = "";
    /**
     * Time of the last back press that showed the exit toast. Zero means the first press always
     * shows the toast.
     */
    long mPressedTime = 0;
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    MainPresenter mMainPresenter;
    private TextView mTabIndicatorMeHintTv;
    private Vibrator vibrator;
    /**
     * Its tabs are added in the order main, order_manager, me_resource, me. onTabChanged()
     * switches tabs by index in that order, so 0 is the main tab and 3 is the "me" tab.
     */
    private FragmentTabHost mFragmentTabHost;
    private MessageReceiver mMessageReceiver;
    public static final String MESSAGE_RECEIVED_ACTION = "com.gardedor.platform.view.jpush.MESSAGE_RECEIVED_ACTION";
    /**
     * Static, so other classes can read it without a reference to this activity.
     */
    public static boolean isForeground = false; // 判断程序是否在前台运行
    /**
     * Holds the extras of the most recent matching broadcast. Each new message overwrites it.
     */
    String mExtras = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_main);
        SPUtils sp = new SPUtils(mActivity);
        uid = sp.getUID();
        //打开广播
        registerMessageReceiver();
        initTab();

    }

    private void initTab() {
        mFragmentTabHost = $(R.id.main_tab_host);
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.main_tab_content);
        mFragmentTabHost.getTabWidget().setDividerDrawable(null);

        //需求大厅
        View indicatorMain = LayoutInflater.from(mActivity).inflate(R.layout.tab_indicator, null);
        ImageView iv = (ImageView) indicatorMain.findViewById(R.id.tab_indicator_iv);
        iv.setImageResource(R.drawable.ic_tab_main);
        TextView tv = (TextView) indicatorMain.findViewById(R.id.tab_indicator_tv);
        tv.setText("需求大厅");
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("main").setIndicator(indicatorMain), MainFragment.class, null);

        //订单管理
        View indicatorManaOrder = LayoutInflater.from(mActivity).inflate(R.layout.tab_indicator, null);
        TextView tvManaOrder = (TextView) indicatorManaOrder.findViewById(R.id.tab_indicator_tv);
        tvManaOrder.setText("订单管理");
        ImageView ivManaOrder = (ImageView) indicatorManaOrder.findViewById(R.id.tab_indicator_iv);
        ivManaOrder.setImageResource(R.drawable.ic_tab_mana_order);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("order_manager").setIndicator(indicatorManaOrder), OrderManagerFragment.class, null);

        //我的加号
        View indicatorMeOrder = LayoutInflater.from(mActivity).inflate(R.layout.tab_indicator, null);
        TextView tvMeOrder = (TextView) indicatorMeOrder.findViewById(R.id.tab_indicator_tv);
        tvMeOrder.setText("我的加号");
        ImageView ivMeOrder = (ImageView) indicatorMeOrder.findViewById(R.id.tab_indicator_iv);
        ivMeOrder.setImageResource(R.drawable.ic_tab_me_order);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("me_resource").setIndicator(indicatorMeOrder), MeOrderFragment.class, null);

        //个人中心
        View indicatorMe = LayoutInflater.from(mActivity).inflate(R.layout.tab_indicator, null);
        ImageView ivInfo = (ImageView) indicatorMe.findViewById(R.id.tab_indicator_iv);
        ivInfo.setImageResource(R.drawable.ic_tab_person);
        TextView tvInfo = (TextView) indicatorMe.findViewById(R.id.tab_indicator_tv);
        tvInfo.setText("个人中心");
        // Keeps the hint text view of the "me" tab so that it can be changed after the tab is
        // built.
        mTabIndicatorMeHintTv = (TextView) indicatorMe.findViewById(R.id.tab_indicator_hint_tv);
        mFragmentTabHost.addTab(mFragmentTabHost.newTabSpec("me").setIndicator(indicatorMe), MeFragment.class, null);

    }

    @Override
    public void onTabChanged(int tabIndex) {
        mFragmentTabHost.setCurrentTab(tabIndex);
    }

    @Override
    public void onBackPressed() {
        long mNowTime = System.currentTimeMillis();//获取第一次按键时间
        // The first press at 10 000 ms with mPressedTime at 0 shows the toast and stores 10 000. A
        // second press at 11 500 ms is 1500 ms later, within 2000, so the app exits.
        if ((mNowTime - mPressedTime) > 2000) {
            Toast.makeText(this, "再按一次退出易康就医", Toast.LENGTH_LONG).show();
            mPressedTime = mNowTime;
        } else {//完全退出应用程序
            finish();
            // Ends the whole process after finishing, not just this activity.
            System.exit(0);
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The filter is registered at runtime for this activity only, and it is unregistered in
        // onDestroy().
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
        //注册JPush
        String id = JPushInterface.getRegistrationID(this);
        SPUtils sp = new SPUtils(mActivity);
        uid = sp.getUID();
        // Saves the registration id so that LoginActivity can read it back with getJPushRegister()
        // after a successful login.
        sp.setJPushRegister(id);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                mExtras = extras;
                Log.d("TAG", "mess:" + message + "  extr:" + extras);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                setVibrator();
            }
        }
    }

    /**
     * 收到消息时振动提示
     */
    private void setVibrator() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] pattern = {100, 400};   // 停止 开启
        // With this vibrate overload, the pattern waits 100 ms and then vibrates for 400 ms. A
        // repeat index of -1 plays it once without looping.
        vibrator.vibrate(pattern, -1);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver() in init(). The vibrator is cancelled only if a message has
        // already created it.
        unregisterReceiver(mMessageReceiver);
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }


}
