/*
 * Requests runtime permissions for an activity and reports the outcome through one
 * PermissionResultCallback. The constructor adds a headless PermissionListenerFragment whose
 * launcher runs the system request, and requestPermissions stores the callback in an
 * activity-scoped view model before asking for the permissions not yet granted. On the result,
 * handlePermissionsResult re-checks the whole list and reports success, reports a denial that can
 * still be asked again, or offers the app settings and re-checks on the next activity resume.
 */
package com.telriro.permissions

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telriro.ads.fullscreen.interstitial.NoAutoInterstitialFragment
import com.telriro.premiumhelper.PremiumHelper
import com.telriro.premiumhelper.R
import java.lang.ref.WeakReference

/**
 * A theme of 0 lets AlertDialog.Builder use the context's default dialog theme.
 */
class AskPermissions @JvmOverloads constructor(activity: AppCompatActivity, private val alertDialogThemeRes: Int = 0) {

    /**
     * Held weakly; the methods that read it do nothing once the activity is gone.
     */
    private val activityReference: WeakReference<AppCompatActivity> = WeakReference(activity)

    /**
     * Activity-scoped, so every AskPermissions instance and fragment of one activity shares a
     * single stored callback, and the last one set is notified.
     */
    private val permissionViewModel: SharedPermissionViewModel =
        ViewModelProvider(activity).get(SharedPermissionViewModel::class.java)

    /**
     * Committed now rather than queued so the fragment is found by tag as soon as
     * requestPermissions runs.
     */
    init {
        activity.supportFragmentManager.beginTransaction()
            .add(PermissionListenerFragment(), PermissionListenerFragment.TAG)
            .commitNowAllowingStateLoss()
    }


    fun requestPermissions(permissions: List<String>, onPermissionResult: PermissionResultCallback) {
        activityReference.get()?.let { activity ->
            permissionViewModel.permissionCallback = onPermissionResult
            val permissionsToRequest =
                permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
            // Example: requesting [CAMERA] with CAMERA already granted reports true with [CAMERA]
            // at once, and no system dialog appears.
            if (permissionsToRequest.isEmpty()) {
                permissionViewModel.permissionCallback?.onResult(true, permissions, false)
                destroy()
                return
            }
            val fragment = activity.supportFragmentManager
                .findFragmentByTag(PermissionListenerFragment.TAG) as? PermissionListenerFragment
            // If an earlier result on this instance already removed the fragment, no request is
            // made and the callback is not called.
            fragment?.requestPermissionsInFragment(
                permissionsToRequest.toTypedArray()
            ) {
                // The result map is ignored; the whole original list is checked again, by this
                // instance, whose destroy() removes the one listener fragment.
                handlePermissionsResult(permissions.toTypedArray())
            }
        }
    }
    private fun destroy() {
        val activity = activityReference.get() ?: return
        val fragment = activity.supportFragmentManager
            .findFragmentByTag(PermissionListenerFragment.TAG) as? PermissionListenerFragment
        fragment?.let { activity.supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
    }

    private fun handlePermissionsResult(permissions: Array<String>) {
        val activity = activityReference.get() ?: return
        // Example: for [CAMERA, RECORD_AUDIO] with only CAMERA granted, missingPermissions is
        // [RECORD_AUDIO].
        val missingPermissions = permissions.filterNot { PermissionUtils.hasPermission(activity, it) }
        if (missingPermissions.isEmpty()) {
            permissionViewModel.permissionCallback?.onResult(true, permissions.toList(), false)
            destroy()
            return
        }
        for (missingPermission in missingPermissions) {
            // A rationale flag on any missing permission means it may still be requested, so only
            // the missing ones are reported, with the last argument false.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, missingPermission)) {
                permissionViewModel.permissionCallback?.onResult(false, missingPermissions, false)
                destroy()
                return
            }
        }
        // Reached only when no missing permission shows a rationale.
        handlePermissionDenied(permissions, missingPermissions)
        // The fragment is removed before the dialog is answered; the dialog and its callbacks rely
        // on the activity only.
        destroy()
    }

    private fun handlePermissionDenied(permissions: Array<String>, deniedPermissions: List<String>) {
        val activity = activityReference.get() ?: return
        val openSettingsDialogTitle = activity.getString(R.string.ph_permission_dialog_title)
        val openSettingsDialogMessage = activity.getString(R.string.ph_permission_dialog_message)
        val openSettingsDialogPositiveButton = activity.getString(R.string.ph_permission_dialog_positive)
        val openSettingsDialogNegativeButton = activity.getString(R.string.ph_permission_dialog_negative)
        showOpenSettingsDialog(
            activity,
            openSettingsDialogTitle,
            openSettingsDialogMessage,
            openSettingsDialogPositiveButton,
            openSettingsDialogNegativeButton
        ) { actionSucceed ->
            if (actionSucceed) {
                val application = activity.application
                // Registered before the settings screen opens; the first resume of any activity in
                // the app triggers the re-check.
                application.registerActivityLifecycleCallbacks(
                    object : Application.ActivityLifecycleCallbacks {
                        override fun onActivityResumed(resumedActivity: Activity) {
                            // Re-check the permissions once the user comes back from the settings screen
                            application.unregisterActivityLifecycleCallbacks(this)
                            // The full original list is checked again, so any of the three
                            // outcomes, this dialog included, can follow.
                            handlePermissionsResult(permissions)
                        }

                        override fun onActivityCreated(createdActivity: Activity, savedInstanceState: Bundle?) {}

                        override fun onActivityStarted(startedActivity: Activity) {}

                        override fun onActivityPaused(pausedActivity: Activity) {}

                        override fun onActivityStopped(stoppedActivity: Activity) {}

                        override fun onActivitySaveInstanceState(savedActivity: Activity, outState: Bundle) {}

                        override fun onActivityDestroyed(destroyedActivity: Activity) {}
                    }
                )
            } else {
                // Declining reports the denied permissions with the last argument true.
                permissionViewModel.permissionCallback?.onResult(false, deniedPermissions, true)
            }
        }
    }

    private fun showOpenSettingsDialog(
        context: Context,
        title: String,
        message: String,
        positiveButtonText: String,
        negativeButtonText: String,
        actionDialogCallback: (Boolean) -> Unit
    ) {
        // Not cancelable, so the callback runs only through one of the two buttons.
        val dialog = AlertDialog.Builder(context, alertDialogThemeRes)
            .setCancelable(false)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positiveButtonText) { dialog, _ ->
                dialog.dismiss()
                // Invoked before settings open so the resume listener is registered before the
                // activity pauses.
                actionDialogCallback.invoke(true)
                PremiumHelper.getInstance().utils.openApplicationSettings(context)
            }
            .setNegativeButton(negativeButtonText) { dialog, _ ->
                actionDialogCallback.invoke(false)
                dialog.dismiss()
            }
            .create()
        dialog.show()
    }


    class PermissionListenerFragment() : Fragment(), NoAutoInterstitialFragment {

        companion object {
            const val TAG = "PermissionListenerFragment"
        }

        private var permissionCallback: ((Map<String, Boolean>) -> Unit)? = null

        private lateinit var permissionViewModel: SharedPermissionViewModel

        /**
         * Registered in a field initializer because the activity result API requires registration
         * before the fragment is created.
         */
        private val requestPermissionsLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // The map holds each requested permission and whether it was granted.
            permissionCallback?.invoke(it)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val activity = requireActivity()
            permissionViewModel = ViewModelProvider(activity).get(SharedPermissionViewModel::class.java)
        }

        fun requestPermissionsInFragment(
            permissions: Array<String>,
            callback: (Map<String, @JvmSuppressWildcards Boolean>) -> Unit
        ) {
            permissionCallback = callback
            requestPermissionsLauncher.launch(permissions)
        }
    }

    class SharedPermissionViewModel : ViewModel() {
        var permissionCallback: PermissionResultCallback? = null
    }
}
