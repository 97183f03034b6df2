/*
 * Binds the feedback dialog layout. inflate builds the view tree from
 * member_dialog_customer_feedback, and bind looks up seven required children by id and exposes
 * them as public fields; getRoot returns the root LinearLayout. Every child must be present. bind
 * fails with an exception naming the first missing child, so a renamed or removed id in the layout
 * breaks binding at runtime.
 */
package com.jalnoren.plugin.shop.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnoren.plugin.shop.R;

/**
 * Holds the seven children of member_dialog_customer_feedback plus its root LinearLayout.
 */
public final class MemberDialogCustomerFeedbackBinding implements ViewBinding {
    public final ImageView closeButton;
    public final LinearLayout contactBackground;
    public final EditText contactInput;
    public final TextView countText;
    public final LinearLayout descBackground;
    public final EditText descInput;
    public final TextView submitButton;
    private final LinearLayout rootView;

    /**
     * Private, so instances come only from bind, after every view has been found.
     */
    private MemberDialogCustomerFeedbackBinding(final LinearLayout rootView, final ImageView closeButton, final LinearLayout contactBackground, final EditText contactInput, final TextView countText, final LinearLayout descBackground, final EditText descInput, final TextView submitButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.contactBackground = contactBackground;
        this.contactInput = contactInput;
        this.countText = countText;
        this.descBackground = descBackground;
        this.descInput = descInput;
        this.submitButton = submitButton;
    }

    public static MemberDialogCustomerFeedbackBinding bind(final View view) {
        // id always holds the id being looked up, so when a lookup fails the exception below names
        // that view; e.g. a missing countText leaves id at R.id.countText.
        int id = R.id.closeButton;
        final ImageView closeButton = ViewBindings.findChildViewById(view, id);
        if (closeButton != null) {
            id = R.id.contactBackground;
            final LinearLayout contactBackground = ViewBindings.findChildViewById(view, id);
            if (contactBackground != null) {
                id = R.id.contactInput;
                final EditText contactInput = ViewBindings.findChildViewById(view, id);
                if (contactInput != null) {
                    id = R.id.countText;
                    final TextView countText = ViewBindings.findChildViewById(view, id);
                    if (countText != null) {
                        id = R.id.descBackground;
                        final LinearLayout descBackground = ViewBindings.findChildViewById(view, id);
                        if (descBackground != null) {
                            id = R.id.descInput;
                            final EditText descInput = ViewBindings.findChildViewById(view, id);
                            if (descInput != null) {
                                id = R.id.submitButton;
                                final TextView submitButton = ViewBindings.findChildViewById(view, id);
                                if (submitButton != null) {
                                    // The view passed in must be the layout's root LinearLayout;
                                    // any other view type fails this cast.
                                    return new MemberDialogCustomerFeedbackBinding((LinearLayout) view, closeButton, contactBackground, contactInput, countText, descBackground, descInput, submitButton);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    public static MemberDialogCustomerFeedbackBinding inflate(final LayoutInflater layoutInflater) {
        // With no parent, the root gets no layout params from a container and is not attached.
        return inflate(layoutInflater, null, false);
    }

    public static MemberDialogCustomerFeedbackBinding inflate(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final boolean attachToRoot) {
        // Always inflated unattached and then added by hand when asked, so bind sees the same root
        // either way. Passing attachToRoot true needs a non-null viewGroup.
        final View root = layoutInflater.inflate(R.layout.member_dialog_customer_feedback, viewGroup, false);
        if (attachToRoot) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
