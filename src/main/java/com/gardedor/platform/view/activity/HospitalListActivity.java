/*
 * Shows a list of hospitals, sorted and indexed by letter, and returns the chosen hospital's name
 * and id to the caller as the activity result. HospitalPresenter delivers the data to getList().
 * If the presenter reports an error, error() rebuilds the list from JSON cached in SPUtils under
 * the key "HospitalListActivity". Both paths run the data through filledData() and
 * PinyinComparator before building a SortAdapter. The side-bar listener and the item-click
 * listener then read the sourceDataList and adapter fields that these callbacks replace.
 */
package com.gardedor.platform.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardedor.platform.R;
import com.gardedor.platform.bean.HospitalBean;
import com.gardedor.platform.presenter.HospitalPresenter;
import com.gardedor.platform.utils.CharacterParser;
import com.gardedor.platform.utils.PinyinComparator;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.SideBar;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.adapter.SortAdapter;
import com.gardedor.platform.view.imp.HospitalListImp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class HospitalListActivity extends BaseActivity implements HospitalListImp {
    HospitalPresenter mHospitalPresenter;
    private ListView hospital;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;

    private CharacterParser characterParser;
    /**
     * Starts empty, so an error() call with no cached JSON builds the adapter over an empty list.
     */
    private List<HospitalBean> sourceDataList = new ArrayList<HospitalBean>();

    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void init() {
        setContentView(R.layout.activity_hospital_list);
        initTitle();
        initView();
    }

    /**
     * These are the extra keys under which the picked hospital is returned. Whoever reads the
     * result must use these same constants.
     */
    public static final String HOSPITAL_NAME = "HospitalListActivity_name";
    public static final String HOSPITAL_ID = "HospitalListActivity_id";

    @Override
    public void initView() {
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
        sideBar = $(R.id.hospital_sidrbar);
        dialog = $(R.id.hospital_dialog);
        sideBar.setTextView(dialog);
        hospital = (ListView) findViewById(R.id.hospital_listview);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Before either callback has built an adapter, touching the side bar does nothing.
                if (adapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A position of -1 means no entry starts with the touched letter, so the list
                // keeps its current scroll position.
                if (position != -1) {
                    hospital.setSelection(position);
                }

            }
        });

        hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into sourceDataList because the adapter is built from
                // that same sorted list. Replacing one without the other would return the wrong
                // hospital.
                HospitalBean hb = sourceDataList.get(position);
                Intent intent = new Intent();
                intent.putExtra(HOSPITAL_NAME, hb.getName());
                intent.putExtra(HOSPITAL_ID, hb.getId());
                setResult(MeOrderPostActivity.HOSPITAL_RESULT_CODE, intent);
                finish();
            }
        });

        // The progress dialog stays up until getList() or error() hides it.
        setProgressDialogShow(true);
        // The presenter reports back through this activity's HospitalListImp methods, getList() or
        // error(), so those callbacks are what fill the list.
        mHospitalPresenter = new HospitalPresenter(mActivity, this);
        mHospitalPresenter.getData();

    }

    private void initTitle() {
        ((TextView) $(R.id.title_bar_middle)).setText("医院列表");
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
     * 为ListView填充数据
     */
    private List<HospitalBean> filledData(List<HospitalBean> list) {
        // Builds new beans carrying only the name, the id and a sort letter, leaving the incoming
        // list unchanged.
        List<HospitalBean> mSortList = new ArrayList<HospitalBean>();

        for (int i = 0; i < list.size(); i++) {

            String name = list.get(i).getName();
            String id = list.get(i).getId();
            HospitalBean sortModel = new HospitalBean();
            sortModel.setName(name);
            sortModel.setId(id);
            //汉字转换成拼音
            String pinyin = characterParser.getSpelling(name);
            // The sort letter is the upper-cased first character of the spelling. For example, a
            // spelling beginning "b" gives "B", while one beginning with a digit fails the [A-Z]
            // test below and gets "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    @Override
    public void error(String errorString) {
        // An empty error string skips the whole cache fallback, including hiding the progress
        // dialog.
        if (!errorString.isEmpty()) {
            String json = new SPUtils(mActivity).getData("HospitalListActivity");
            try {
                if (!json.isEmpty()) {
                    Log.d("TAG", "json=:" + json);
                    JSONObject dataObj = new JSONObject(json);
                    List<HospitalBean> list = new ArrayList<HospitalBean>();
                    // Reads the objects under the keys "0" through "25" and skips any that are
                    // absent. The order in which groups are read does not matter, because the list
                    // is sorted afterwards.
                    for (int i = 0; i < 26; i++) {
                        JSONObject obj = dataObj.optJSONObject("" + i);
                        if (obj != null) {
                            JSONArray array = obj.optJSONArray("s");
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject ob = array.optJSONObject(j);
                                HospitalBean hospital = new HospitalBean();
                                // Each cached entry gives "i" as the hospital id and "t" as its
                                // name.
                                hospital.setId(ob.optString("i"));
                                hospital.setName(ob.optString("t"));
                                list.add(hospital);
                            }

                        }
                    }
                    // Goes through the same filledData() and sort steps as getList(), so the side
                    // bar and item clicks behave the same on cached data.
                    sourceDataList = filledData(list);

                    // 根据a-z进行排序源数据
                    Collections.sort(sourceDataList, pinyinComparator);

                }
                // With no cache, the adapter is rebuilt over whatever sourceDataList already
                // holds.
                adapter = new SortAdapter(mActivity, sourceDataList);
                hospital.setAdapter(adapter);
                setProgressDialogShow(false);

                // The network warning appears even when the cached list was shown.
                ToastUtils.showLong(mActivity, "请检查网络");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void getList(List<HospitalBean> list) {
        // An empty result leaves the current adapter, data and progress dialog unchanged.
        if (list.size() > 0) {
            sourceDataList = filledData(list);
            Collections.sort(sourceDataList, pinyinComparator);
            adapter = new SortAdapter(mActivity, sourceDataList);
            hospital.setAdapter(adapter);
            setProgressDialogShow(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, paired with onPageEnd and onPause in onPause().
        MobclickAgent.onPageStart("HospitalListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HospitalListActivity");
        MobclickAgent.onPause(this);
    }

}
