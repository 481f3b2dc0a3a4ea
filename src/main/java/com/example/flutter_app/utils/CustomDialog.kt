package com.example.flutter_app.utils

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.creaunion.cxxz.R

// A dialog with a title, a message and two buttons, built with its Builder.
class CustomDialog(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        private var positiveText: String? = null
        private var negativeText: String? = null
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener) = apply {
            positiveText = text
            positiveListener = listener
        }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener) = apply {
            negativeText = text
            negativeListener = listener
        }

        fun create(): CustomDialog {
            val dialog = CustomDialog(context)
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null)
            layout.findViewById<TextView>(R.id.title).text = title
            layout.findViewById<TextView>(R.id.message).text = message
            bind(layout.findViewById(R.id.positiveButton), positiveText, positiveListener, dialog, DialogInterface.BUTTON_POSITIVE)
            bind(layout.findViewById(R.id.negativeButton), negativeText, negativeListener, dialog, DialogInterface.BUTTON_NEGATIVE)
            dialog.setContentView(layout)
            return dialog
        }

        private fun bind(button: Button, text: String?, listener: DialogInterface.OnClickListener?, dialog: Dialog, which: Int) {
            if (text == null) {
                button.visibility = View.GONE
                return
            }
            button.text = text
            button.setOnClickListener { listener?.onClick(dialog, which) }
        }
    }
}
