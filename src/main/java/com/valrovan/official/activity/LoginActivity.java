/*
 * Login screen that takes an account and password, offers guest login, registration and password
 * recovery, and lists saved accounts in a dropdown under the account field. setupViews finds the
 * views, setListener wires them to the shared LoginActivityEvent handler, and initAccount then
 * prefills the account from the launch intent or from the presenter's last user. Clicks are
 * dispatched by view id to LoginPresenter calls or to other screens. The presenter reports a
 * successful login through onLoginSuccess, which runs checkCert and closes the screen.
 * DropdownAdapter shows the list from getLoginRecord and removes rows from that same list.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.util.ClickDebouncer;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements  LoginContract.View{

	
	private EditText mAccountEdt;
	private EditText mPswEdt;
	private RelativeLayout mPswSeeBtn;
	private ImageView mPswSeeView;
	private Button mSubmitBtn;
	
	private TextView mGuestLoginTxt;
	private TextView mRegisterHintTxt;
	private Button mForgotPswTxt;
	private TextView mRegisterTxt;
	private PopupWindow mDropdownWindow;

	/**
	 * Tracks whether the password is shown as plain text; psw_can_see_or_no toggles it.
	 */
	private Boolean isPswCanSee = false;
	private RelativeLayout mBackIBtn;
	private RelativeLayout mCloseBtn;

	private LoginActivityEvent mEvent = new LoginActivityEvent();
	/**
	 * Built in the field initializer, so it already exists when setupViews asks it for the login
	 * records.
	 */
	private LoginContract.Presenter mLoginPres = new LoginPresenter(this, this);
	private DropdownAdapter mAdapter;
	private boolean isChangeAccount = false;
	/**
	 * Holds the account text as it was just before the latest edit; beforeTextChanged sets it.
	 */
	private String user  = "";
	private static final String EXTRA_USERNAME = "extra_username";
    private static final String EXTRA_TOKEN = "extra_token";
    private static final String EXTRA_ISSHOWBACK = "isShowbackAndClose";

	private boolean isShowbackAndClose = true;

    public static void startLogin(Activity activity, boolean isShowbackAndClose) {
        // Same as the three-argument form with a null user.
        startLogin(activity,null,isShowbackAndClose);
    }

    /**
     * With a null userBean only the show-back flag is stored, and initAccount fills in the last user.
     */
    public static void startLogin(Activity activity,UserBean userBean,boolean isShowbackAndClose) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // Account and token are always put together, and initAccount only uses them when both are
        // present.
        if(userBean != null) {
            intent.putExtra(EXTRA_USERNAME, userBean.getAccount());
            intent.putExtra(EXTRA_TOKEN, userBean.getLogin_token());
        }
        intent.putExtra(EXTRA_ISSHOWBACK,isShowbackAndClose);
        activity.startActivity(intent);
    }
	
	@Override
	public void onBackPressed() {
		// Back just finishes this screen through the event handler.
		mEvent.back();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(layout("ln5_login"));
		setupViews();
		setListener();

		// Runs after setupViews, because selectAccount writes to the account field and dismisses
		// the dropdown window created there.
		initAccount();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 11 combined with RESULT_FIRST_USER closes this screen too; other results
		// are ignored.
		if (requestCode == 11) {
			if (resultCode == RESULT_FIRST_USER) {
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initAccount() {
        Intent intent = getIntent();
        // Only the account reaches the form: selectAccount reads only getAccount, so the token
        // placed on the bean is not shown.
        if (intent.hasExtra(EXTRA_USERNAME) && intent.hasExtra(EXTRA_TOKEN)) {
            UserBean userBean = new UserBean();
            userBean.setAccount(intent.getStringExtra(EXTRA_USERNAME));
            userBean.setLogin_token(intent.getStringExtra(EXTRA_TOKEN));
            mEvent.selectAccount(userBean);
            // The flag defaults to true, so back and close stay visible unless the caller asked
            // otherwise.
            if(!intent.getBooleanExtra(EXTRA_ISSHOWBACK,true)){
				mBackIBtn.setVisibility(View.GONE);
				mCloseBtn.setVisibility(View.GONE);
			}
        } else {	//账号和密码
        	// Without an account in the intent, the presenter's last user is used. If it returns
        	// null, no account is filled and back and close stay visible even when the flag is
        	// false.
        	UserBean bean = mLoginPres.getLastUser();
			if (bean != null) {
				mEvent.selectAccount(bean);
				if(!intent.getBooleanExtra(EXTRA_ISSHOWBACK,true)){
					mBackIBtn.setVisibility(View.GONE);
					mCloseBtn.setVisibility(View.GONE);
				}
			}
        }
	}
	
	private void setupViews() {
		mAccountEdt = findViewById(id("ln5_login_accout_edt"));
		mPswEdt = findViewById(id("ln5_login_psw_edt"));

		mPswSeeBtn = findViewById(id("ln5_login_password_see"));
		mPswSeeView = findViewById(id("ln5_login_password_see_btn"));
		mSubmitBtn = findViewById(id("ln5_login_submit_btn"));
		mGuestLoginTxt = findViewById(id("ln5_login_guest_txt"));
		mRegisterTxt = findViewById(id("ln5_register_txt"));
		mRegisterHintTxt = findViewById(id("ln5_login_register_hint_txt"));
		mForgotPswTxt = findViewById(id("ln5_login_forget_psw_btn"));
		mBackIBtn = findViewById(id("ln5_login_back_btn"));
		mCloseBtn = findViewById(id("ln5_login_close_btn"));
		ImageView guestLoginImg = findViewById(id("ln5_login_guest_img"));
		// INVISIBLE rather than GONE keeps the space of the hidden items in the layout.
		if(!ValroVanContext.initResultBean.isGuest){
			guestLoginImg.setVisibility(View.INVISIBLE);
			mGuestLoginTxt.setVisibility(View.INVISIBLE);
		}
		if(!ValroVanContext.initResultBean.isReg){
			mRegisterTxt.setVisibility(View.INVISIBLE);
			mRegisterHintTxt.setVisibility(View.INVISIBLE);
		}
	// dropdown record
		LayoutInflater inflater = LayoutInflater.from(this);
		View recordWindow = inflater.inflate(layout("ln4_login_record_window"), null);
		ListView recordList = recordWindow.findViewById(id("ln4_login_record_list"));
		// The adapter stores the list it is given, so removing a row changes the
		// presenter-supplied list itself.
		mAdapter = new DropdownAdapter(mLoginPres.getLoginRecord());
		recordList.setAdapter(mAdapter);
		// Width and height start at 0 and are set in showAccountList just before showing; the true
		// flag makes the window focusable.
		mDropdownWindow = new PopupWindow(recordWindow, 0, 0, true);
		mDropdownWindow.setOutsideTouchable(true);
		// A non-null background lets setOutsideTouchable dismiss the window when the user touches
		// outside it.
		mDropdownWindow.setBackgroundDrawable(new BitmapDrawable(null, (Bitmap) null));
		mDropdownWindow.setAnimationStyle(style("ln4_style_window_dropdown"));
		mDropdownWindow.setOnDismissListener(mEvent);

		mAccountEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
				String str = s.toString();
				if(!mAccountEdt.getText().toString().equals(str)){
					mAccountEdt.setText(str);
					//设置新的光标所在位置
					mAccountEdt.setSelection(str.length());
				}
				// Any change to the account text clears the password, including the change made by
				// selectAccount.
				mPswEdt.setText("");
				// user holds the text from before the change, so this condition holds when an edit
				// leaves the text the same as before.
				if(!user.equals("")&&user.equals(s.toString())){
					isChangeAccount = true;
				}
				Log.e("test", "1-"+s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				user = s.toString();
				Log.e("test", "2-"+s.toString());
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.e("test", "3-"+s.toString());
			}
		});
	}
	
	private void setListener() {
		// Submit and guest login go through ClickDebouncer; the other views get mEvent directly.
		ClickDebouncer.setDebouncedClickListener(mSubmitBtn,mEvent );
		ClickDebouncer.setDebouncedClickListener(mGuestLoginTxt, mEvent);
		mRegisterTxt.setOnClickListener(mEvent);
		mForgotPswTxt.setOnClickListener(mEvent);
		mBackIBtn.setOnClickListener(mEvent);
		mCloseBtn.setOnClickListener(mEvent);
		mPswEdt.setOnFocusChangeListener(mEvent);
		mPswSeeBtn.setOnClickListener(mEvent);
		mAccountEdt.setOnClickListener(mEvent);
	}

	@Override
	public void onLoginSuccess(UserBean userBean) {
		// checkCert receives the logged-in user before the screen closes.
		checkCert(userBean);
		finish();
	}
	public static String stringFilter(String str)throws PatternSyntaxException{
		// Every character that is not an ASCII letter or digit is removed, then the result is
		// trimmed; for example "ab c-1" gives "abc1".
		String regEx="[^a-zA-Z0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
	private class LoginActivityEvent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener,  PopupWindow.OnDismissListener {
		
		void showAccountList() {
			// The dropdown takes the account field's width and sizes its height to fit its rows.
			mDropdownWindow.setWidth(mAccountEdt.getWidth());
			mDropdownWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mDropdownWindow.showAsDropDown(mAccountEdt);
		}
		
		void psw_can_see_or_no() {
			// Plain text uses HideReturnsTransformationMethod and hidden text uses
			// PasswordTransformationMethod, with the eye icon swapped to match.
			if (isPswCanSee) {
				isPswCanSee = false;
				mPswEdt.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mPswSeeView.setBackgroundResource(drawable("ln5_psw_no_see"));
			} else {
				isPswCanSee = true;
				mPswEdt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mPswSeeView.setBackgroundResource(drawable("ln5_psw_can_see"));
			}
		}

		
		void forgetPassword() {//找回密码
			ForgetPasswordActivity.startForgetPassword(LoginActivity.this);
		}
		
		
		void submit() {//登录
			// A field equal to its hint string also counts as empty. Text is not trimmed, so a
			// field holding only spaces passes.
			if (mAccountEdt.getText().toString().equals("") || mAccountEdt.getText()
					.toString()
					.equals(string("ln4_login_account_hint"))) {
				Toast.makeText(LoginActivity.this, "手机号/账号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (mPswEdt.getText().toString().equals("") || mPswEdt.getText().toString()
					.equals(string("ln4_login_psw_hint"))) {
				Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			UserBean bean = new UserBean();
			bean.setAccount(mAccountEdt.getText().toString());
			bean.setPassword(mPswEdt.getText().toString());

			// The presenter reports a successful login through onLoginSuccess.
			mLoginPres.doLogin(bean);
		}
		
		
		void back() {
			finish();
		}
		

		void removeAccount(String account) {//移除账号
			mLoginPres.removeLoginRecord(account);
		}

		void selectAccount(UserBean selected) {
			// Setting the text fires the account TextWatcher, which clears the password field.
			mAccountEdt.setText(selected.getAccount());
			mDropdownWindow.dismiss();
		}
		
		@Override
		public void onClick(View v) {
			// The handler is chosen by comparing view ids; back and close both end in finish.
			if (v.getId() == mSubmitBtn.getId()) {
				submit();
			} else if (v.getId() == mRegisterTxt.getId()) {
				AccountRegistActivity.startAccountRegist(LoginActivity.this);
			} else if (v.getId() == mGuestLoginTxt.getId()) {
				mLoginPres.doGuestLogin();
			} else if (v.getId() == mForgotPswTxt.getId()) {
				forgetPassword();
			} else if (v.getId() == mBackIBtn.getId()) {
				back();
			} else if (v.getId() == mCloseBtn.getId()) {
				finish();
			} else if (v.getId() ==  mPswEdt.getId()) {
				onFocusChange(mPswEdt, true);
			} else if (v.getId() == mPswSeeBtn.getId()) {
				psw_can_see_or_no();
			} else if (v.getId() == mAccountEdt.getId()) {
				showAccountList();
			}
		}
		
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		}
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
		
		@Override
		public void onDismiss() {
		}
	}

	private class DropdownAdapter extends BaseAdapter {

		/**
		 * The adapter is an inner class, so it uses the enclosing activity as the context for
		 * inflating rows.
		 */
		Context thiz = LoginActivity.this;

		List<UserBean> iRecord;

		class ViewHolder {
			TextView iRecordTxt;
			ImageButton iRemoveIbtn;
		}

		public DropdownAdapter(List<UserBean> record) {
			iRecord = record;
		}

		@Override
		public int getCount() {
			return iRecord.size();
		}

		@Override
		public UserBean getItem(int position) {
			return iRecord.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// Each row is inflated once and then reused, and the ViewHolder kept in its tag avoids
			// repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(thiz).inflate(ResourcesUtil.get().getLayout("ln4_login_record_row"), null);
				holder.iRecordTxt = view.findViewById(id("ln4_login_record_txt"));
				holder.iRemoveIbtn = view
						.findViewById(id("ln4_login_record_remove_ibtn"));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				view = convertView;
			}

			holder.iRecordTxt.setText(iRecord.get(position).getAccount());
			holder.iRecordTxt.setOnClickListener(onUserSelected);
			// Position tags tell the two shared listeners which row was tapped. They are set again
			// on every bind because recycled rows change position.
			holder.iRecordTxt.setTag(position);
			holder.iRemoveIbtn.setOnClickListener(onUserRemoved);
			holder.iRemoveIbtn.setTag(position);
			return view;
		}

		View.OnClickListener onUserSelected = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectedIdx = (Integer) v.getTag();
				mEvent.selectAccount(getItem(selectedIdx));
			}
		};

		View.OnClickListener onUserRemoved = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int idx = (Integer) v.getTag();
				// The account is read before the row is removed; after removal, idx points at the
				// next item.
				mEvent.removeAccount(getItem(idx).getAccount());
				// idx is an int, so List.remove(int) removes by position. For example, removing
				// row 1 from [a, b, c] leaves [a, c], and notifyDataSetChanged rebinds row 1 with
				// c and tag 1.
				iRecord.remove(idx);
				notifyDataSetChanged();
			}
		};
	}

}
