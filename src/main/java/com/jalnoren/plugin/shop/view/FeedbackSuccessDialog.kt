/*
 * Shows a brief confirmation once feedback is sent, and closes it 1.5 seconds after creation or
 * when its content is tapped.
 */
package com.jalnoren.plugin.shop.view

import android.content.Context
import android.os.Bundle
import com.jalnoren.plugin.shop.R
import com.jalnoren.plugin.shop.databinding.MemberDialogCustomerFeedbackSuccessBinding
import com.ralbetec.jalnoren.baseservice.template.BaseDialog

/**
 * Description: 反馈成功弹窗
 */
class FeedbackSuccessDialog(context: Context) :
    BaseDialog(context, R.style.Dialog) {

    /**
     * Assigned in onCreate, before setupViews reads it.
     */
    private lateinit var binding: MemberDialogCustomerFeedbackSuccessBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MemberDialogCustomerFeedbackSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        window?.setDimAmount(0f)
        // 延迟1.5秒后自动关闭
        binding.contentView.postDelayed({ dismiss() }, 1500)

        // 点击对话框也可以关闭
        binding.contentView.setOnClickListener { dismiss() }
    }
}
