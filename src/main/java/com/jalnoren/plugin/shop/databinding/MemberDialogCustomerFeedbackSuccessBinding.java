/*
 * Binds member_dialog_customer_feedback_success. inflate builds the layout, and bind finds its one
 * required TextView, contentView, under a root that must be a FrameLayout. If contentView is
 * missing, bind throws with that view's resource name.
 */
package com.jalnoren.plugin.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnoren.plugin.shop.R;

/**
 * Holds contentView of member_dialog_customer_feedback_success plus its root FrameLayout.
 */
public final class MemberDialogCustomerFeedbackSuccessBinding implements ViewBinding {
    public final TextView contentView;
    private final FrameLayout rootView;

    private MemberDialogCustomerFeedbackSuccessBinding(final FrameLayout rootView, final TextView contentView) {
        this.rootView = rootView;
        this.contentView = contentView;
    }

    public static MemberDialogCustomerFeedbackSuccessBinding bind(final View view) {
        final int id = R.id.contentView;
        final TextView contentView = ViewBindings.findChildViewById(view, id);
        if (contentView != null) {
            // The view passed in must be the layout's root FrameLayout, or this cast fails.
            return new MemberDialogCustomerFeedbackSuccessBinding((FrameLayout) view, contentView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static MemberDialogCustomerFeedbackSuccessBinding inflate(final LayoutInflater layoutInflater) {
        // Inflates with no parent and leaves the root unattached.
        return inflate(layoutInflater, null, false);
    }

    public static MemberDialogCustomerFeedbackSuccessBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToRoot) {
        // Inflated unattached, then added to viewGroup only when attachToRoot is true, which needs
        // a non-null viewGroup.
        final View root = layoutInflater.inflate(R.layout.member_dialog_customer_feedback_success, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
