/*
 * Shows a real-name certification form, takes its display settings from the launch intent extras,
 * and hands the entered name and ID number to CertifiPresenter. The presenter answers through the
 * CertificationContract.View methods: certifiSucc records success and then calls close,
 * updateCustomerServiceLink fills the contact link, and showError shows a toast. Back, close, quit
 * and success all go through close. close uses mState and mIsForceCert to choose what to pass to
 * CertResult.certClose. The single-top launch flag means that a repeat launch while this screen is
 * on top refreshes it through onNewIntent instead of opening a second copy.
 */
package com.valrovan.official.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.CertificationContract;
import com.valrovan.official.contract.impl.CertifiPresenter;
import com.valrovan.official.util.ClickDebouncer;
import com.valrovan.official.util.LogUtil;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.official.vo.CertResult;

public class CertActivity extends BaseActivity implements CertificationContract.View {
    private static final String TAG = "CertActivity";
    //实名认证UI配置信息
    private static final String EXTRA_MSG = "extra_msg";
    private static final String EXTRA_FORCE = "extra_force";
    private static final String EXTRA_CURRENT_TIME = "extra_current_time";
    private static final String EXTRA_SHOW_TIME = "extra_show_time";

    /**
     * Key for the trial expiry time; setupViews subtracts the current time from it to get the
     * remaining trial time.
     */
    private static final String EXTRA_TIME = "extra_time";
    CertifiPresenter mCertiPresenter;
    private String mShowMsg;
    private boolean mIsForceCert;
    private RelativeLayout mBackButton;
    private RelativeLayout mCloseBtn;
    private EditText mRealNameEdt;
    private EditText mIdNoEdt;
    private TextView mShowTipTxt;
    private TextView mContactCustomerServiceTxt;
    private Button mSubmitBtn;
    private long mExpireTime;//截至游戏体验
    private long mCurrentTime;//当前游戏体验时间
    /**
     * Stays -1 until certifiSucc sets it to 0; close treats every other value as not certified.
     */
    private int mState = -1;//0认证成功
    private boolean mIsAllowOnline = false; //返回的是否允许继续游戏，默认false
    private String mCertMsg = ""; //认证接口返回信息 msg
    /**
     * An empty value hides the contact text. It is set by the presenter callback or, on a new
     * intent, from ValroVanContext.kfUrl.
     */
    private String mKfUrl = "";
    /**
     * Built once in onCreate and reused; close sets its buttons again before each show, so each
     * call creates a new dialog with fresh listeners.
     */
    private AlertDialog.Builder mDialogBuilder;
    private TextView mShowTimeTxt;
    private boolean mIsShowTime;

    /**
     * All five extras are always written, so each launch replaces every setting.
     * FLAG_ACTIVITY_SINGLE_TOP routes the intent to onNewIntent when this screen is already on top
     * of the task.
     */
    public static void showCertUI(Context context, String msg, long currentTime, long expireTime, boolean forceFlag, boolean isShowTime) {
        Intent intent = new Intent(context, CertActivity.class);
        intent.putExtra(EXTRA_TIME, expireTime);
        intent.putExtra(EXTRA_CURRENT_TIME, currentTime);
        intent.putExtra(EXTRA_MSG, msg);
        intent.putExtra(EXTRA_FORCE, forceFlag);
        intent.putExtra(EXTRA_SHOW_TIME, isShowTime);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        mShowMsg = getIntent().getStringExtra(EXTRA_MSG);
        mIsForceCert = getIntent().getBooleanExtra(EXTRA_FORCE, false);
        mExpireTime = getIntent().getLongExtra(EXTRA_TIME, 0);
        mCurrentTime = getIntent().getLongExtra(EXTRA_CURRENT_TIME, 0);
        mIsShowTime = getIntent().getBooleanExtra(EXTRA_SHOW_TIME, false);
        // The layout must be set before setupViews, whose findViewById calls would otherwise
        // return null.
        setContentView(layout("ln_cert"));
        mCertiPresenter = new CertifiPresenter(this, this);
        // setupViews must run before setupListener, because the listener setup attaches to the
        // view fields found here.
        setupViews();
        setupListener();
        mDialogBuilder = new AlertDialog.Builder(this);
        mDialogBuilder.setTitle(string("ln4_cert_title"));
        // Not cancelable, so the back key or an outside tap cannot dismiss the
        // forced-certification prompt; only its two buttons close it.
        mDialogBuilder.setCancelable(false);

        Log.i(TAG, "onCreate mIsForceCert = " + mIsForceCert);
        // The customer service link is only requested here. Later intents reuse the value cached
        // in ValroVanContext.
        mCertiPresenter.getKfLink();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent; without it the reads below would repeat
        // the old extras.
        setIntent(intent);
        Log.i(TAG, TAG + " onNewIntent");
        mShowMsg = getIntent().getStringExtra(EXTRA_MSG);
        mIsForceCert = getIntent().getBooleanExtra(EXTRA_FORCE, false);
        mExpireTime = getIntent().getLongExtra(EXTRA_TIME, 0);
        mCurrentTime = getIntent().getLongExtra(EXTRA_CURRENT_TIME, 0);
        mIsShowTime = getIntent().getBooleanExtra(EXTRA_SHOW_TIME, false);
        // If the cached link is empty, updateContactCustomerServiceTxt hides the contact text.
        mKfUrl = ValroVanContext.kfUrl;
        Log.i(TAG, TAG + " onNewIntent, mIsForceCert = " + mIsForceCert);
        // setupViews finds the same views again, so the listeners attached in onCreate stay in
        // place and only visibility and texts are refreshed.
        setupViews();
        updateContactCustomerServiceTxt();
    }

    @Override
    public void onBackPressed() {
        // Back goes through close so the result is reported and forced mode can ask before
        // leaving.
        close();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    private void setupViews() {
        mBackButton = findViewById(id("lnfusion_cert_back_ibtn"));
        mCloseBtn = findViewById(id("lnfusion_cert_close_ibtn"));
        mRealNameEdt = findViewById(id("lnfusion_cert_name_edt"));
        mShowTipTxt = findViewById(id("lnfusion_show_msg"));
        mIdNoEdt = findViewById(id("lnfusion_cert_num_edt"));
        mSubmitBtn = findViewById(id("lnfusion_cert_submit_btn"));
        mShowTimeTxt = findViewById(id("lnfusion_show_time"));
        mContactCustomerServiceTxt = findViewById(id("lnfusion_contact_cust_service"));

        if (mIsForceCert) {
            //强制实名隐藏返回按钮
            mBackButton.setVisibility(View.GONE);
        } else {
            //非强制实名显示返回按钮
            mBackButton.setVisibility(View.VISIBLE);
        }

        mShowTipTxt.setText(mShowMsg);
        // 剩余可试玩时间
        if (mCurrentTime >= mExpireTime) {
            mShowTimeTxt.setText("剩余可试玩时间0分0秒");
            mShowTimeTxt.setVisibility(View.GONE);
        } else {
            mShowTimeTxt.setText(String.format("剩余可试玩时间%s分%s秒",
                    "" + (mExpireTime - mCurrentTime) / 60,
                    "" + (mExpireTime - mCurrentTime) % 60));
            mShowTimeTxt.setVisibility(mIsShowTime ? View.VISIBLE : View.GONE);
        }
    }

    private void setupListener() {
        CertEventListener eventListener = new CertEventListener();
        mBackButton.setOnClickListener(eventListener);
        mCloseBtn.setOnClickListener(eventListener);
        // Only the submit button goes through ClickDebouncer; back and close get the listener
        // directly.
        ClickDebouncer.setDebouncedClickListener(mSubmitBtn, eventListener);
    }

    private void close() {
        if (0 == mState) {
            // Success path: the allow-online flag and message are passed on exactly as certifiSucc
            // stored them.
            CertResult.certClose(true, mIsForceCert, mIsAllowOnline, mCertMsg);
        } else {
            // 强制实名 未完成实名认证
            if (mIsForceCert) {
                // The positive button only dismisses, which leaves the user on the form to finish
                // certification.
                mDialogBuilder.setPositiveButton(string("ln4_cert_yes"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                mDialogBuilder.setNegativeButton(string("ln4_cert_no"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        //强制实名下，点击返回按钮的时候，也需要回调
                        CertResult.certClose(false, true, mIsAllowOnline, mCertMsg);
                        finish();
                        // After reporting, the activity finishes and System.exit(0) ends the whole
                        // process.
                        System.exit(0);
                    }
                });
                mDialogBuilder.show();
                // Returning here keeps the activity open behind the dialog; finish only runs for
                // the other branches.
                return;
            } else {    // 非强制实名 未完成实名认证
                // When certification is optional and was not completed, true is passed as the
                // allow-online argument whatever mIsAllowOnline holds.
                CertResult.certClose(false, mIsForceCert, true, mCertMsg);
            }
        }
        finish();
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void quit() {
        // A quit requested by the presenter follows the same rules as back, including the
        // forced-mode dialog.
        close();
    }

    @Override
    public void certifiSucc(String name, boolean isAdult, boolean isAllowOnline, String certMsg) {

        // Set before close so that close takes the success branch.
        mState = 0;
        // Adults get status 2 and everyone else gets 1.
        ValroVanContext.certResult.setForce_cert_status(isAdult ? 2 : 1);
        mIsAllowOnline = isAllowOnline;
        mCertMsg = certMsg;
        // 上报认证事件
        ReflexUtil.getInstance(this).reportMethod("sdkCert", "");
        close();
    }

    @Override
    public void hideProgressDialog() {

    }

    @Override
    public void showProgressDialog() {

    }

    @Override
    public void updateCustomerServiceLink(String kfUrl) {
        LogUtil.Info.i(TAG, "updateCustomerServiceLink kfUrl = " + kfUrl);
        // An empty link is ignored, so a link already shown stays in place.
        if (TextUtils.isEmpty(kfUrl)) {
            return;
        }
        mKfUrl = kfUrl;
        updateContactCustomerServiceTxt();
    }

    private void updateContactCustomerServiceTxt() {
        if (!TextUtils.isEmpty(mKfUrl)) {
            mContactCustomerServiceTxt.setVisibility(View.VISIBLE);
            String text = string("ln4_cert_contact_cust_service");
            String keyword = string("ln4_cert_contact_cust_service_keyword");
            // Only the keyword part is styled and clickable. Example: text of length 6 and keyword of
            // length 4 give the range [6, 10).
            SpannableString spannableString = new SpannableString(text + keyword);
            int start = text.length();
            int end = start + keyword.length();
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(color("lnsdk_blue"))), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // mKfUrl is read at click time, so a later update takes effect without
                    // rebuilding the span.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mKfUrl));
                    startActivity(intent);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mContactCustomerServiceTxt.setText(spannableString);
            // LinkMovementMethod passes touches on to the ClickableSpan; without it the keyword
            // would not respond to taps.
            mContactCustomerServiceTxt.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            mContactCustomerServiceTxt.setVisibility(View.GONE);
        }
    }

    private class CertEventListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views are told apart by id, and back and close both go through close.
            if (v.getId() == mBackButton.getId() || v.getId() == mCloseBtn.getId()) {
                close();
            } else if (v.getId() == mSubmitBtn.getId()) {
                // The field text is passed as typed, without trimming, with an empty second
                // argument and "0" as the fourth.
                mCertiPresenter.certifi(mRealNameEdt.getText().toString(), "", mIdNoEdt.getText().toString(), "0");
            }
        }
    }

}
