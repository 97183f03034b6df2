/*
 * Shows a feedback form with contact and description inputs, a live character counter and a submit
 * button, and posts the entry to the feedback API. onCreate inflates the binding before
 * setupShapes styles the views and chains into setupListeners, so both depend on binding already
 * being set. Each click passes a one-second per-view throttle before it closes or submits.
 * submitFeedback checks the description, sends the request off the main thread, and on success
 * replaces this dialog with FeedbackSuccessDialog.
 */
package com.jalnoren.plugin.shop.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.jalnoren.plugin.shop.R
import com.jalnoren.plugin.shop.api.FeedbackApi
import com.jalnoren.plugin.shop.databinding.MemberDialogCustomerFeedbackBinding
import com.jalnoren.utils.ApkUtil
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.ToastUtil
import com.ralbetec.jalnoren.account.base.AccountManager
import com.ralbetec.jalnoren.autolayout.extensions.shape.ShapeBuilder
import com.ralbetec.jalnoren.baseservice.template.BaseDialog
import com.ralbetec.jalnoren.bbnetwork.BBListResponse
import com.ralbetec.jalnoren.bbnetwork.BBResponseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jonathanfinerty.once.Once
import retrofit2.Response

/**
 * Description:用户反馈
 */
class FeedbackDialog(context: Context) :
    BaseDialog(context, R.style.Dialog),
    View.OnClickListener {

    /** 描述最大字数 */
    val maxLength = 300

    /**
     * Assigned in onCreate. Any method that reads it before then throws, because the lateinit
     * property is still uninitialised.
     */
    private lateinit var binding: MemberDialogCustomerFeedbackBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MemberDialogCustomerFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupShapes()
    }

    /**
     * Once.beenDone with a 1000 ms span is true when the same view id was marked within the last
     * second, so a rapid second tap is ignored. markDone runs before the action, so the window
     * starts at the accepted tap.
     */
    override fun onClick(view: View) {
        if (Once.beenDone(1000L, view.id.toString())) {
            return
        }
        Once.markDone(view.id.toString())
        when (view) {
            // 关闭按钮
            binding.closeButton -> {
                dismiss()
            }

            // 提交
            binding.submitButton -> {
                submitFeedback()
            }
        }
    }

    /**
     * Both input backgrounds share the same fill, 1-unit border and radius 20. The button gets a
     * four-stop bottom-to-top gradient with radius 53. Listener setup happens only through the
     * call at the end.
     */
    private fun setupShapes() {
        // 输入框背景样式
        ShapeBuilder.create()
            .solid(R.color.member_customer_feedback_bg)
            .stroke(1f, R.color.member_customer_feedback_border)
            .radius(20f)
            .build(binding.contactBackground)

        // 输入框背景样式
        ShapeBuilder.create()
            .solid(R.color.member_customer_feedback_bg)
            .stroke(1f, R.color.member_customer_feedback_border)
            .radius(20f)
            .build(binding.descBackground)

        // 提交按钮背景样式
        ShapeBuilder.create()
            .gradient(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(
                    Color.parseColor("#F7C575"),
                    Color.parseColor("#F2BF6B"),
                    Color.parseColor("#FFD086"),
                    Color.parseColor("#FDDF96")
                ),
                null
            )
            .radius(53f)
            .build(binding.submitButton)

        setupListeners()
    }

    private fun setupListeners() {
        // 关闭按钮监听
        binding.closeButton.setOnClickListener(this)

        // 提交按钮监听
        binding.submitButton.setOnClickListener(this)

        // 描述输入框监听
        binding.descInput.addTextChangedListener(object : TextWatcher {

            // Holds the latest text from onTextChanged. TextWatcher calls onTextChanged before
            // afterTextChanged, so temp is set by the time its length is checked.
            private var temp: CharSequence? = null
            private var editStart = 0
            private var editEnd = 0

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                temp = s
            }

            override fun afterTextChanged(s: Editable) {
                // The counter is updated with the untrimmed length first, so a 301st character
                // briefly shows "301/300字" until the trimming pass rewrites it.
                val length = s.length
                updateCountText(length)
                editStart = binding.descInput.selectionStart
                editEnd = binding.descInput.selectionEnd
                // 保存光标位置
                if (temp!!.length > maxLength) {
                    // Removes the character before the cursor plus any selected range. The edits
                    // made here re-enter this watcher, which keeps trimming until the length no
                    // longer exceeds maxLength. For example, typing a 301st character at the end
                    // deletes (300, 301), and the nested pass sees 300 and stops.
                    s.delete(editStart - 1, editEnd)
                    val position = editEnd
                    binding.descInput.setText(s)
                    binding.descInput.setSelection(position)
                }
            }
        })
        // Shows "0/300字" before any input.
        updateCountText(0)
    }

    /**
     * 提交反馈
     */
    private fun submitFeedback() {
        // Only the description is required. The contact field may be empty.
        if (TextUtils.isEmpty(binding.descInput.text.toString())) {
            // 判断用户是否输入了描述内容
            ToastUtil.toastShort(context.resources.getString(R.string.eshop_user_feedback_hint))
            return
        }

        // Sends the account phone, app name, contact text and description. Parameter keys,
        // including "discription", are used exactly as written.
        NetUtil.createRequestBody()
            .addParameter("tel", AccountManager.getUserData().phone)
            .addParameter("app_name", ApkUtil.getAppName())
            .addParameter("contact", binding.contactInput.text.toString())
            .addParameter("discription", binding.descInput.text.toString())
            .build()
            .run {
                // The request runs on the io scheduler and callbacks return on the main thread,
                // which the dismiss, dialog and toast calls below need.
                FeedbackApi.FeedbackApiFactory.createApi().addFeedback(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : BBResponseObserver<BBListResponse<Any>>() {
                        override fun onSuccess(response: BBListResponse<Any>) {
                            super.onSuccess(response)
                            // isSuccess is the response's own flag, separate from onSuccess being
                            // called. A false flag shows the server's message, or a fixed fallback
                            // when that message is empty.
                            if (response.isSuccess) {
                                // This dialog is dismissed first, then the success dialog is built
                                // on the same context.
                                dismiss()
                                FeedbackSuccessDialog(context).show()
                            } else {
                                if (!TextUtils.isEmpty(response.resultMessage)) {
                                    ToastUtil.showToastShort(response.resultMessage)
                                } else {
                                    ToastUtil.showToastShort("提交反馈失败")
                                }
                            }
                        }

                        // Request failures arrive here with a possibly null Response and show the
                        // fixed failure toast. The dialog stays open, so the user can submit
                        // again.
                        override fun onFail(response: Response<BBListResponse<Any>>?, e: Throwable) {
                            super.onFail(response, e)
                            ToastUtil.showToastShort("提交反馈失败")
                        }
                    })
            }
    }

    /**
     * Renders "length/max字"; for example, 42 characters gives "42/300字".
     */
    private fun updateCountText(length: Int) {
        binding.countText.text = "$length/${maxLength}字"
    }
}
