package com.telriro.premiumhelper.ui.rate

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.telriro.premiumhelper.R

/** Asks for a rating; the positive answer opens the app's store page. */
class RateDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The click handler launches the store page from this same activity.
        val activity = requireActivity()
        return AlertDialog.Builder(activity)
            .setTitle(R.string.ph_rate_title)
            .setMessage(R.string.ph_rate_message)
            .setPositiveButton(R.string.ph_rate_positive) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
            }
            .setNegativeButton(R.string.ph_rate_negative, null)
            .create()
    }

    companion object {
        const val TAG = "RateDialog"
    }
}
