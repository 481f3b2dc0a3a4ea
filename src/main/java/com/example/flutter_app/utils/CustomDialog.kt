/*
 * The Builder collects a title, a message and up to two buttons, then create() inflates the dialog
 * layout and fills it. The dialog itself adds nothing to Dialog, and all wiring happens in
 * create().
 */
package com.example.flutter_app.utils

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.creaunion.cxxz.R

// A dialog with a title, a message and two buttons, built with its Builder.
class CustomDialog(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        private var title: String? = null
        private var message: String? = null
        /**
         * The map is keyed by the button constant, so setting the same button twice keeps only the
         * last text and listener.
         */
        private val buttons = HashMap<Int, Pair<String, DialogInterface.OnClickListener>>()

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener) =
            apply { buttons[DialogInterface.BUTTON_POSITIVE] = text to listener }

        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener) =
            apply { buttons[DialogInterface.BUTTON_NEGATIVE] = text to listener }

        fun create(): CustomDialog {
            val dialog = CustomDialog(context)
            val layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null)
            layout.findViewById<TextView>(R.id.title).text = title
            layout.findViewById<TextView>(R.id.message).text = message
            // Only buttons that were set get a text and a listener. A button that was never set
            // keeps whatever the layout gives it.
            for ((which, button) in buttons) {
                val view = layout.findViewById<Button>(
                    if (which == DialogInterface.BUTTON_POSITIVE) R.id.positiveButton else R.id.negativeButton)
                view.text = button.first
                // The listener receives the dialog and the button constant. Nothing here dismisses
                // the dialog, so a listener that wants it closed must dismiss it.
                view.setOnClickListener { button.second.onClick(dialog, which) }
            }
            dialog.setContentView(layout)
            return dialog
        }
    }
}
