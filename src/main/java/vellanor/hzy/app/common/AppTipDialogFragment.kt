/*
 * Builds a two-button tip dialog from one content string passed through its arguments bundle.
 * newInstance stores the text under "content", and onCreateView reads it back, showing an empty
 * line when it is missing. onCreateView also wires cancel and confirm.
 */
package vellanor.hzy.app.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import vellanor.hzy.app.R

import hzy.app.networklibrary.base.BaseDialogFragment

/**
 * A confirm dialog: cancel only closes it, confirm closes it and calls onConfirmClick.
 */
class AppTipDialogFragment : BaseDialogFragment() {

    companion object {
        fun newInstance(content: String): AppTipDialogFragment {
            val fragment = AppTipDialogFragment()
            val bundle = Bundle()
            bundle.putString("content", content)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.common_dialog_tip, container, false)
        view.findViewById<TextView>(R.id.content_text).text = arguments?.getString("content") ?: ""
        view.findViewById<View>(R.id.cancel_text).setOnClickListener {
            dismiss()
        }
        view.findViewById<View>(R.id.confirm_text).setOnClickListener {
            // dismiss runs before the callback, so the dialog is already closing when the listener
            // starts its work. With no listener set, confirm behaves like cancel.
            dismiss()
            mOnDismissListener?.onConfirmClick()
        }
        return view
    }
}
