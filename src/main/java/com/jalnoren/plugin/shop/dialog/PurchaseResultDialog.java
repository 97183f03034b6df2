/*
 * Shows the result of a purchase: either a success layout with an okay button and no close icon,
 * or a failure layout with a retry button, a close icon and an optional message. The caller picks
 * the layout through the type passed to the constructor and supplies the button action through
 * setRetryListener.
 */
package com.jalnoren.plugin.shop.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnoren.plugin.shop.R;
import com.ralbetec.jalnoren.autolayout.extensions.shape.ShapeBuilder;
import com.ralbetec.jalnoren.autolayout.widget.AutoStrokeTextView;
import com.ralbetec.jalnoren.baseservice.template.BaseDialog;
import com.ralbetec.jalnoren.eshop.widget.DialogButtonLayout;

import jonathanfinerty.once.Once;

/**
 * 购买支付结果Dialog
 */
public class PurchaseResultDialog extends BaseDialog {

    private static final String ONCE_TAG = "PurchaseResultDialog";

    private View topView;
    private TextView titleView;
    private TextView descView;
    private ImageView closeView;
    private DialogButtonLayout button;
    private AutoStrokeTextView buttonView;
    /**
     * Assigned before initViews runs, which reads it for the failure layout.
     */
    private final String message;
    private ImageView topImageView;
    private View.OnClickListener onRetryListener;


    /**
     * An annotation type holding the two accepted int values, 0 for success and 1 for failure.
     */
    public @interface ResultType {
        int RESULT_SUCCESS = 0;
        int RESULT_FAILURE = 1;
    }

    public PurchaseResultDialog(Context context, String message, @ResultType int type) {
        super(context, R.style.Dialog);
        this.message = message;
        setContentView(R.layout.shop_dialog_purchase_result);
        initViews(type);
    }


    private void initViews(int type) {
        topView = findViewById(R.id.viewTop);
        titleView = findViewById(R.id.tvTitle);
        descView = findViewById(R.id.tvDes);
        closeView = findViewById(R.id.ivClose);
        button = findViewById(R.id.llBtn);
        buttonView = findViewById(R.id.tvBtn);
        topImageView = findViewById(R.id.ivTop);

        ShapeBuilder.create().radius(50f).solid(R.color.white).build(topView);
        // Any type other than RESULT_FAILURE, for example 5, gets the success layout.
        if (type != ResultType.RESULT_FAILURE) {
            topImageView.setImageResource(R.drawable.eshop_ic_dialog_pay_success);
            buttonView.setText(" " + getContext().getString(R.string.eshop_dialog_okay_txt) + " ");
            descView.setVisibility(View.GONE);
            titleView.setText(R.string.eshop_purchase_success);
            closeView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.GONE);
            topImageView.setImageResource(R.drawable.eshop_ic_dialog_pay_fail);
            titleView.setText(R.string.eshop_purchase_failed);
            closeView.setVisibility(View.VISIBLE);
            buttonView.setText(" " + getContext().getString(R.string.eshop_retry) + " ");
            // A null or empty message keeps the description hidden.
            if (!TextUtils.isEmpty(message)) {
                descView.setText(message);
                descView.setVisibility(View.VISIBLE);
            }
        }

        closeView.setOnClickListener(v -> {
            if (Once.beenDone(500L, ONCE_TAG)) {
                return;
            }
            dismiss();
        });

        // On either layout the button only calls the listener and does not dismiss, so on success
        // the okay tap is handled by that same listener.
        button.setOnClickListener(v -> {
            if (Once.beenDone(500L, ONCE_TAG)) {
                return;
            }
            // The listener is read at tap time, so setRetryListener may be called after
            // construction; with none set the tap does nothing.
            if (onRetryListener != null) {
                onRetryListener.onClick(v);
            }
        });

    }

    public void setRetryListener(View.OnClickListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }
}
