/*
 * Feedback screen: the user types a suggestion of 4 to 200 characters and an 11-character phone
 * number, and tapping submit checks both and passes them to BackIdeaPresenter. The presenter
 * reports back through error and commit. BaseActivity.onCreate runs the overridden init, so the
 * layout, title bar, stored UID and views are set up during super.onCreate. A TextWatcher keeps a
 * live character count and cuts input past 200, and touching the background hides the soft
 * keyboard.
 */
package com.gardedor.platform.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardedor.platform.R;
import com.gardedor.platform.presenter.BackIdeaPresenter;
import com.gardedor.platform.utils.SPUtils;
import com.gardedor.platform.utils.ToastUtils;
import com.gardedor.platform.view.imp.BackIdeaImp;
import com.umeng.analytics.MobclickAgent;

public class BackIdeaActivity extends BaseActivity implements BackIdeaImp{

	EditText mInputIdea;
	EditText mInputPhone;
	TextView mShowNum;
	Button mSubmit;
	
	String uid;
	
	String msg;
	int start;
	int end;
	/**
	 * Text as last seen by onTextChanged; TextWatcher calls onTextChanged before afterTextChanged,
	 * so afterTextChanged checks the length of the latest text.
	 */
	CharSequence temp;
	
	/**
	 * Assigned in onCreate and used by onTouchEvent to hide the keyboard.
	 */
	InputMethodManager manager;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach this method, and each press hides the
		// keyboard of the focused view. Both the focused view and its window token are checked
		// because either can be null.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		init();
	}
	
	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.activity.BaseActivity#init()
	 */
	@Override
	public void init() {
		setContentView(R.layout.activity_back_idea);
		initTitle();
		initUID();
		initView();
	}
	
	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.activity.BaseActivity#initView()
	 */
	@Override
	public void initView() {
		mInputIdea = (EditText) findViewById(R.id.back_idea_idea_edit);
		mShowNum = (TextView) findViewById(R.id.back_idea_idea_show_num);
		mInputPhone = (EditText) findViewById(R.id.back_idea_input_phone);
		mSubmit = (Button) findViewById(R.id.back_idea_submit_warm_message);
		mSubmit.setOnClickListener(listener);
		/**
		 * 限制输入字数
		 */
		mInputIdea.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				// The label counts characters in the whole text, so "hello" shows 5; an empty
				// field switches back to the 4-200 hint.
				mShowNum.setText("已输入  "+ s.length()+" 个字");
				if(s.length() == 0){
					mShowNum.setText("输入4-200字");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The selection is read after the edit, so it marks where the newly added
				// characters end.
				start = mInputIdea.getSelectionStart();
				end = mInputIdea.getSelectionEnd();
				// Over 200 characters: drop the characters over 200 just before the cursor (typed
				// or pasted) and put the cursor back there. Example: a 201st character typed at the
				// end leaves the cursor at 201, so range 200..201 is deleted and 200 remain.
				if(temp.length() > 200){
					Toast.makeText(BackIdeaActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
				start -= temp.length() - 200;
				s.delete(start, end);
				int tempSelection = start;
				// setText re-enters this watcher, but the text now has at most 200 characters, so
				// this branch does not run again. tempSelection is saved first so the cursor can
				// be restored after the text is replaced.
				mInputIdea.setText(s);
				mInputIdea.setSelection(tempSelection);
				msg = mInputIdea.getText().toString();
			}
		}
		});

	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows its own toast: empty phone,
	 * phone length not 11, empty idea, idea under 4, idea over 200. Example: an 11-character phone
	 * with the idea "abc" fails the fourth check and returns false. Only the phone's length is
	 * checked.
	 */
	private boolean isValid(String phone, String idea) {
		boolean flg = false;
		if (phone.length() == 0) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		}else if (phone.length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
		}else if (idea.length() == 0) {
			Toast.makeText(this, "请输入您的建议", Toast.LENGTH_LONG).show();
		}else if (idea.length() < 4){
			Toast.makeText(this, "您输入的文字少于4个字", Toast.LENGTH_LONG).show();
		}else if (idea.length() > 200){
			Toast.makeText(this, "您输入的文字多于200个字", Toast.LENGTH_LONG).show();
		}else {
			flg = true;
		}
		return flg;
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String content = mInputIdea.getText().toString();
			String phone = mInputPhone.getText().toString();
			switch (v.getId()) {
			case R.id.back_idea_submit_warm_message:
				// On failure the thank-you toast from ToastUtils is shown as well as the specific
				// message from isValid.
				if (isValid(phone, content)) {
					// Each valid submit builds a new presenter, whose result comes back through
					// error or commit on this activity.
					new BackIdeaPresenter(mActivity, BackIdeaActivity.this).
						updateContent2Service(phone, content, "1");
				}else {
					ToastUtils.showLong(mActivity, "谢谢您给我们提建议或意见");
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void initUID() {
		SPUtils sp = new SPUtils(mActivity);
		uid = sp.getUID();
	}
	
	private void initTitle() {
		ImageView back = (ImageView) findViewById(R.id.title_bar_left1);
		back.setImageResource(R.drawable.back_05);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_bar_middle);
		title.setText("意见反馈");
	}
	
	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.activity.BaseActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Page name and session timing start here and end in onPause; the two calls stay paired.
		MobclickAgent.onPageStart("BackIdeaActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.activity.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BackIdeaActivity");
		MobclickAgent.onPause(this);
	}

	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.imp.BackIdeaImp#error(java.lang.String)
	 */
	@Override
	public void error(String errorString) {
		// Any non-empty error text becomes one network message, and an empty string shows nothing.
		if (!errorString.isEmpty()) {
			ToastUtils.showLong(mActivity, "请检查网络");
		}
	}

	/* (non-Javadoc)
	 * @see com.gardedor.platform.view.imp.BackIdeaImp#commit(boolean)
	 */
	@Override
	public void commit(boolean isCommit) {
		// false leaves the screen open with no message, so the user can submit again.
		if (isCommit) {
			ToastUtils.showLong(mActivity, "发表成功，谢谢您对禾安的支持");
			finish();
		}
	}
}
