/*
 * Lets the user pick one doctor for a given hospital and department and returns that choice to the
 * calling screen. init reads the two ids from the intent before initView creates
 * DoctorListPresenter and requests the list, so the request always carries them. The presenter
 * answers through getDoctorList or error. getDoctorList fills both the bean list and the adapter
 * rows in the same order, which is why a tapped row position can index straight into the beans
 * when the result is built.
 */
package com.gardedor.platform.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.DoctorBean;
import com.gardedor.platform.presenter.DoctorListPresenter;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.DoctorListImp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorListActivity extends BaseActivity implements DoctorListImp {

    ListView mListView;
    SimpleAdapter adapter;
    /**
     * These defaults are overwritten in initIntent, and getStringExtra yields null when the caller
     * did not supply the extra.
     */
    String hospital_id = "";
    String department_id = "";
    /**
     * Beans behind the visible rows, replaced together with doctorList so that row position i
     * always names bean i.
     */
    List<DoctorBean> list = new ArrayList<>();
    DoctorListPresenter mDoctorListPresenter;
    /**
     * Extra keys under which the chosen doctor's name and id are handed back in the result intent.
     */
    public static final String DOCTOR_NAME = "DoctorListActivity_NAME";
    public static final String DOCTOR_ID = "DoctorListActivity_ID";
    /**
     * Adapter rows for SimpleAdapter; each map holds only the "user_name" key.
     */
    List<Map<String, String>> doctorList = new ArrayList<>();
    public static final String HOSPITAL_ID = "hospital_id";
    public static final String DEPARTMENT_ID = "department_id";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_doctor_list);
        // Must precede initView, which sends the request using hospital_id and department_id.
        initIntent();
        initTitle();
        initView();
    }

    private void initIntent() {
        hospital_id = getIntent().getStringExtra(HOSPITAL_ID);
        department_id = getIntent().getStringExtra(DEPARTMENT_ID);
    }

    @Override
    public void initView() {
        mListView = $(R.id.doctor_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes list directly because getDoctorList built the rows in list
                // order.
                DoctorBean db = list.get(position);
                Intent intent = new Intent();
                intent.putExtra(DOCTOR_NAME, db.user_name);
                intent.putExtra(DOCTOR_ID, db.doctor_id);
                // The result code comes from MeOrderPostActivity, so the caller matches on that
                // constant.
                setResult(MeOrderPostActivity.DOCTOR_RESULT_CODE, intent);
                finish();
            }
        });
        // The request is sent once, during setup, and its answer arrives in getDoctorList or
        // error.
        mDoctorListPresenter = new DoctorListPresenter(mActivity, this);
        mDoctorListPresenter.getData(hospital_id,department_id);
    }

    private void initTitle() {
        TextView title = $(R.id.title_bar_middle);
        title.setText("医生列表");
        ImageView back = $(R.id.title_bar_left1);
        back.setImageResource(R.drawable.back_05);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 网络错误,
     */
    @Override
    public void error(String errorString) {
        // Only a non-empty error string shows a toast, and the toast always shows the same
        // check-your-network text, whatever the error says.
        if(!errorString.isEmpty()){
            ToastUtils.showLong(mActivity, "请检查网络");
        }
    }

    /**
     * 获取医生列表
     *
     * @param list
     */
    @Override
    public void getDoctorList(List<DoctorBean> list) {
        // An empty result leaves the previous rows and beans in place.
        if (list.size() > 0) {
            doctorList.clear();
            this.list = list;
            for (int i = 0; i < list.size(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("user_name", list.get(i).user_name);
                doctorList.add(map);
            }
            // A new adapter is built on each call and binds "user_name" to the department_name
            // view of the item layout, so three beans give three rows.
            adapter = new SimpleAdapter(mActivity, doctorList,
                    R.layout.item_department_name, new String[]{"user_name"}, new int[]{R.id.department_name});
            mListView.setAdapter(adapter);

        }
    }


    /**
     * 统计页面,用于友盟
     */

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking is paired: started here and ended in onPause under the same page name.
        MobclickAgent.onPageStart("DoctorListActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DoctorListActivity"); //统计页面
        MobclickAgent.onPause(this);
    }
}
