/*
 * Collects a contact phone number and feedback text and sends them with HeathMethods.feedback. A
 * commit click checks, in order, that the contact is present, that it is a phone number and that
 * the feedback is present. It shows one toast for the first failure and stops; only when all
 * checks pass is the waiting dialog shown and the request sent. The dialog is closed in both
 * callbacks, and only a success closes the screen. A text watcher on the feedback box trims typed
 * or pasted text so the box never holds more than 255 characters.
 */
package com.dornenex.hetai_bleapi.activity.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dornenex.hetai_bleapi.R;
import com.dornenex.hetai_bleapi.activity.BaseActivity;
import com.dornenex.hetai_bleapi.network.BaseSubscriber;
import com.dornenex.hetai_bleapi.network.entity.FeedbackEntity;
import com.dornenex.hetai_bleapi.network.request.HeathMethods;
import com.dornenex.hetai_bleapi.wigdet.WaitingDialog;
import com.zennotec.usercenter.sdk.tools.AppToast;
import com.zennotec.usercenter.sdk.tools.RegexpUtils;

import java.net.UnknownHostException;

/**
 * feedback activity
 */
public class FeedbackActivity extends BaseActivity {
    private ImageView mIvBack;
    private EditText mEtContact;
    private ImageView mIvClear;
    private EditText mEtContent;
    private Button mBtnCommit;
    private WaitingDialog waitingDialog;

    /**
     * clear input
     */
    private void clearInput() {
        // Only the contact box is cleared; the feedback text is kept.
        mEtContact.setText("");
    }

    /**
     * commit feedback
     */
    private void commitFeedback() {
        String contact = mEtContact.getText().toString();
        String feedback = mEtContent.getText().toString();

        if (contact != null && !contact.equals("")) {
            if (!RegexpUtils.isPhoneNum(contact)) {
                AppToast.showToast(R.string.phone_error);
                return;
            }

            if (feedback != null && !feedback.equals("")) {
                waitingDialog.show();
                BaseSubscriber subscriber = new BaseSubscriber<FeedbackEntity>() {
                    @Override
                    public void onError(Throwable e) {
                        waitingDialog.dismiss();

                        // An unknown host is reported as a network error and any other failure as
                        // a failed commit, and the screen stays open for another try.
                        if (e instanceof UnknownHostException) {
                            AppToast.showToast(R.string.network_error);
                        } else {
                            AppToast.showToast(R.string.msg_commit_fail);
                        }
                    }

                    @Override
                    public void onNext(FeedbackEntity o) {
                        waitingDialog.dismiss();
                        AppToast.showToast(R.string.msg_commit_success);
                        finish();
                    }
                };
                HeathMethods.getInstance().feedback(subscriber, contact, feedback);
            } else {
                AppToast.showToast(R.string.msg_feedback_lack);
            }
        } else {
            AppToast.showToast(R.string.msg_contect_lack);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        // Created before the listeners because commitFeedback shows and dismisses it.
        waitingDialog = new WaitingDialog(this);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mEtContact = (EditText) findViewById(R.id.et_contact_num);
        mIvClear = (ImageView) findViewById(R.id.iv_clear_input);
        mEtContent = (EditText) findViewById(R.id.et_content);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInput();
            }
        });

        mBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitFeedback();
            }
        });

        mEtContent.addTextChangedListener(new TextWatcher() {

            // before_length and cursor are captured in the earlier callbacks so afterTextChanged
            // can find the inserted characters.
            private int limit = 255;
            int before_length;
            int cursor = 0;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before_length = s.length();
            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count) {
                cursor = start;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int after_length = s.length();
                if (after_length > limit) {
                    int overflow = after_length - limit;
                    // Deletes the tail of what was just inserted. Example: 250 characters with 10
                    // pasted at cursor 100 give after_length 260 and overflow 5, so indexes 105 to
                    // 110 go and the first 5 pasted characters stay.
                    int firstDeletedIndex = after_length - before_length - overflow + cursor;
                    int lastDeletedIndex = after_length - before_length + cursor;
                    Editable newEt = s.delete(firstDeletedIndex, lastDeletedIndex);
                    // setText runs this watcher again, but the text now has at most 255
                    // characters, so nothing more is cut; the cursor then goes to where the cut
                    // began.
                    mEtContent.setText(newEt.toString());
                    mEtContent.setSelection(firstDeletedIndex);
                    AppToast.showToast(R.string.msg_feedback_limit);
                }
            }
        });
    }
}
