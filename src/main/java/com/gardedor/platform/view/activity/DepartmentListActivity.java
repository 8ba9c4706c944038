/*
 * Two-level department picker for one hospital. The hospital id arrives as the HOSPITAL_ID extra,
 * and DepartmentPresenter loads the departments. It calls back departmentData with a parent list
 * and an index-aligned list of child lists. The left list shows the parents, and tapping one shows
 * its children on the right. Tapping a child returns its "title" and "id" under DEPARTMENT_NAME
 * and DEPARTMENT_ID with MeOrderPostActivity.DEPARTMENT_RESULT_CODE. BaseActivity.onCreate runs
 * the overridden init, which sets the layout, reads the extra and starts the load.
 */
package com.gardedor.platform.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.presenter.DepartmentPresenter;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.adapter.DepartmentSimpleAdapter;
import com.gardedor.platform.view.imp.DepartmentImp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DepartmentListActivity extends BaseActivity implements DepartmentImp{

	public static final String DEPARTMENT_NAME = "DepartmentListActivity_name";
	public static final String DEPARTMENT_ID = "DepartmentListActivity_id";
	public static final String HOSPITAL_ID = "hospital_id";
	
	/**
	 * Replaced in initIntent by getStringExtra, which gives null when the extra is missing.
	 */
	String mHospital_id = "";
	
	private ListView department;
	private ListView child_department;
	
	private DepartmentSimpleAdapter department_simpleAdapter;
	private SimpleAdapter child_department_simpleAdapter;
	
	private List<Map<String,String>> department_list = new ArrayList<Map<String,String>>();
	/**
	 * data.get(i) holds the children of parent row i in department_list.
	 */
	private List<List<Map<String, String>>> data = new ArrayList<List<Map<String,String>>>();
	/**
	 * The child list currently shown; the child click handler reads the tapped row from it.
	 */
	private List<Map<String,String>> child_department_list = new ArrayList<Map<String,String>>();
	
	DepartmentPresenter mDepartmentPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.activity.BaseActivity#init()
	 */
	@Override
	public void init() {
		setContentView(R.layout.activity_department_list);
		// initIntent must come before initView, which sends mHospital_id to the presenter.
		initIntent();
		initTitle();
		initView();
	}
	
	private void initIntent() {
		mHospital_id = getIntent().getStringExtra(HOSPITAL_ID);
	}

	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.activity.BaseActivity#initView()
	 */
	@Override
	public void initView() {
		department = $(R.id.parent_department_listview);
		child_department = $(R.id.child_department_listview);
		department.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				change_child_department(position);
			}
		});
		
		/**
		 * 二级科室点击事件
		 */
		child_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The position indexes the list currently shown, which change_child_department
				// keeps in step with the adapter.
				String departmentname = child_department_list.get(position).get("title");
				String departmentid = child_department_list.get(position).get("id");
				intent.putExtra(DEPARTMENT_NAME,departmentname);
				intent.putExtra(DEPARTMENT_ID,departmentid);
				setResult(MeOrderPostActivity.DEPARTMENT_RESULT_CODE,intent);
				finish();
			}
		});
		
		mDepartmentPresenter = new DepartmentPresenter(mActivity, this);
		mDepartmentPresenter.getData(mHospital_id);
	}
	
	private void initTitle() {
		TextView title = $(R.id.title_bar_middle);
		title.setText("科室列表");
		ImageView back = $(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.imp.DepartmentImp#error(java.lang.String)
	 */
	@Override
	public void error(String errorString) {
		if (!errorString.isEmpty()) {
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}
	
	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.imp.DepartmentImp#departmentData(java.util.List, java.util.List)
	 */
	@Override
	public void departmentData(List<Map<String, String>> parentList,
			List<List<Map<String, String>>> childList) {
		// Takes the lists by reference; both must be the same length, with data.get(i) holding the
		// children of parent i.
		department_list = parentList;
		data = childList;
		Log.d("TAG", "size1:=:"+department_list + " size2=:" +data.size());
		department_simpleAdapter = new DepartmentSimpleAdapter(
				this, department_list, R.layout.item_department_name,
				new String[] { "title" }, new int[] { R.id.department_name });
		department.setAdapter(department_simpleAdapter);
		// Bound first to the current child list, then replaced at once by
		// change_child_department(0), which shows the first parent's children; that call needs at
		// least one entry in data.
		child_department_simpleAdapter = new SimpleAdapter(this,
				child_department_list, R.layout.item_department_name,
				new String[] { "title" }, new int[] { R.id.department_name });
		child_department.setAdapter(child_department_simpleAdapter);
		change_child_department(0);
	}

	/**设置二级科室表的方法。
	 */
	private void change_child_department(int position) {
		// A new SimpleAdapter is built on each switch because the list reference changes; the old
		// adapter would keep showing the previous children.
		child_department_list = data.get(position);
		child_department_simpleAdapter = new SimpleAdapter(this,
				child_department_list, R.layout.item_department_name,
				new String[] { "title" }, new int[] { R.id.department_name });
		child_department.setAdapter(child_department_simpleAdapter);

		// Passes the chosen row to the parent adapter through setbg, then notifyDataSetChanged
		// redraws the parent rows.
		department_simpleAdapter.setbg(position);
		department_simpleAdapter.notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.activity.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DepartmentListActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.activity.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DepartmentListActivity");
		MobclickAgent.onPause(this);
	}
}
