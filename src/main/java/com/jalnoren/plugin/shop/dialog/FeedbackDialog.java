/*
 * Shows a feedback form with contact and description fields and a character counter, and posts the
 * text through FeedbackApi. The close and submit taps share one Once tag, so they throttle each
 * other. submitFeedback checks the network and a non-blank description before building the
 * request. The Rx subscription runs the call on an IO thread and handles the result on the main
 * thread, where it toasts and may dismiss.
 */
package com.jalnoren.plugin.shop.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnoren.plugin.shop.R;
import com.jalnoren.plugin.shop.api.FeedbackApi;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UIUtil;
import com.ralbetec.jalnoren.account.base.AccountManager;
import com.ralbetec.jalnoren.autolayout.extensions.shape.ShapeBuilder;
import com.ralbetec.jalnoren.autolayout.widget.AutoStrokeTextView;
import com.ralbetec.jalnoren.baseservice.template.BaseDialog;
import com.jalnoren.utils.ToastUtil;
import com.ralbetec.jalnoren.bbnetwork.BBListResponse;
import com.ralbetec.jalnoren.bbnetwork.BBResponseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import jonathanfinerty.once.Once;

import okhttp3.RequestBody;

import retrofit2.Response;

public class FeedbackDialog extends BaseDialog {
    private static final String ONCE_TAG = "GoogleFeedbackDialog";

    private EditText contactInput;
    private EditText descriptionInput;
    private TextView countView;
    private AutoStrokeTextView submitButton;

    public FeedbackDialog(Context context) {
        // The layout must be set before initViews, since every findViewById there looks in it.
        super(context, R.style.Dialog);
        setContentView(R.layout.shop_dialog_feedback);
        initViews();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void initViews() {
        contactInput = findViewById(R.id.etContact);
        descriptionInput = findViewById(R.id.etDes);
        countView = findViewById(R.id.tvCount);
        submitButton = findViewById(R.id.tvBtn);
        submitButton.setStrokeText(" " + UIUtil.getString(R.string.eshop_txt_submit) + " ");

        ShapeBuilder.create().radius(50f).solid(R.color.white).build(findViewById(R.id.viewTop));

        GradientDrawable drawable = ShapeBuilder.create().radius(20f)
                .solid(R.color.shop_color_dialog_et)
                .stroke(1, R.color.shop_color_dialog_et_stoke).build();
        // Both containers get the same drawable object, so any later change to it shows on both.
        findViewById(R.id.llEmail).setBackground(drawable);
        findViewById(R.id.llDes).setBackground(drawable);

        findViewById(R.id.ivClose).setOnClickListener(v -> {
            // Example: tapping submit and then close 200 ms later ignores the close, because the
            // submit tap marked the shared tag within the last 500 ms.
            if (Once.beenDone(500L, ONCE_TAG)) {
                return;
            }
            Once.markDone(ONCE_TAG);
            dismiss();
        });


        findViewById(R.id.llBtn).setOnClickListener(v -> {
            if (Once.beenDone(500L, ONCE_TAG)) {
                return;
            }
            Once.markDone(ONCE_TAG);
            submitFeedback();
        });


        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit with the current length; the counter only displays the
                // length, and this code does not cut text beyond 300.
                updateCount(s.length());
            }
        });
        // The watcher fires only on changes, so the counter is set once here to start at 0/300.
        updateCount(0);


    }


    private void submitFeedback() {
        if (!NetUtil.isNetActive()) {
            ToastUtil.showToastShort(R.string.eshop_net_error);
            return;
        }
        String text = descriptionInput.getText().toString();
        // Whitespace-only text, such as three spaces, trims to empty and is refused with the hint
        // toast; the contact field is not checked.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            ToastUtil.showToastShort(getContext().getString(R.string.eshop_user_feedback_hint));
            return;
        }

        // The description is sent untrimmed, exactly as typed, and the contact may be empty.
        RequestBody requestBody = NetUtil.createRequestBody()
                .addParameter("tel", AccountManager.getUserData().getPhone())
                .addParameter("app_name", ApkUtil.getAppName())
                .addParameter("contact", contactInput.getText().toString())
                .addParameter("discription", descriptionInput.getText().toString())
                .build();

        // The dialog closes with the success toast only when the server accepts the feedback. On a
        // refusal or a failed request it stays open with the text, and a failure toast shows.
        FeedbackApi.FeedbackApiFactory.createApi().addFeedback(requestBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BBResponseObserver<BBListResponse<Object>>() {
            @Override
            public void onSuccess(BBListResponse<Object> response) {
                super.onSuccess(response);
                // A reply the server marks unsuccessful is passed to onFail(Throwable) with the
                // server message inside an exception; the toast text there is fixed and does not
                // show that message.
                if (!response.isSuccess()) {
                    onFail(new IllegalStateException(response.getResultMessage()));
                    return;
                }
                ToastUtil.showToastShort(getContext().getString(R.string.eshop_feedback_success));
                dismiss();
            }

            @Override
            public void onFail(Response<BBListResponse<Object>> response, Throwable throwable) {
                super.onFail(response, throwable);
            }

            @Override
            public void onFail(Throwable throwable) {
                super.onFail(throwable);
                ToastUtil.showToastShort(getContext().getString(R.string.eshop_feedback_fail));
            }

            @Override
            public void onSuccess(Response<BBListResponse<Object>> response) {
                super.onSuccess(response);
            }
        });
    }

    private void updateCount(int length) {
        // For example, 42 characters shows as 42/300.
        countView.setText(length + "/300");
    }

}
