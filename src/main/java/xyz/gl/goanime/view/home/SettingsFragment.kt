/*
 * Builds the settings screen from a preferences XML resource and links each row to a handler:
 * download options, Google Drive sync, night mode, rating, sharing, feedback and the account row.
 * onCreatePreferences inflates the screen and then calls the bind and init helpers, which find
 * rows by key and attach listeners that open dialogs, outside activities or sign-in flows. Two
 * result launchers carry sign-in: loginLauncher returns from the Google login activity into
 * onSignInResult, which may chain into the Firebase sign-in on signInLauncher, whose success
 * refreshes the account row through initUser. Night mode, download provider, download path and the
 * sync email live in shared helper objects, so summaries are refreshed by reading them again after
 * each change.
 */
package xyz.gl.goanime.view.home

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.files.folderChooser
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.safedk.android.utils.Logger
import de.cketti.mailto.EmailIntentBuilder
import java.io.File
import permissions.dispatcher.PermissionRequest
import unnamed.ActiveSubscription
import unnamed.AppConfig
import unnamed.BillingManager
import unnamed.DeviceUtils
import unnamed.DownloadStorage
import unnamed.SettingsFragmentPermissions
import xyz.gl.goanime.R
import xyz.gl.goanime.databackupservice.SyncGoogleDriveService
import xyz.gl.goanime.downloadmanager.DownloadManager
import xyz.gl.goanime.downloadmanager.wrapper.ADM
import xyz.gl.goanime.downloadmanager.wrapper.DownloadProvider
import xyz.gl.goanime.receiver.OnClickNotificationDownloadingReceiver
import xyz.gl.goanime.view.GoogleLoginActivity

class SettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned in bindSyncDrivePreference during onCreatePreferences; onSignInResult reads it, so
     * that binding must run before any login result arrives or the lateinit access throws.
     */
    lateinit var preferenceLoginGoogle: SwitchPreference

    /**
     * Registered as a field initializer because the Activity Result API needs launchers registered
     * before the fragment is created; it receives the result of the Firebase sign-in intent built
     * in loginWithFirebase.
     */
    val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onAccountResult(result) }

    /**
     * Receives the result of GoogleLoginActivity, which is launched when the Drive sync switch is
     * turned on.
     */
    val loginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSignInResult(result) }

    /**
     * On success, makes sure a Firebase session also exists (starting a second sign-in if none),
     * shows the sync email as the switch summary and starts the Drive sync service. On any other
     * result the switch is turned back off, because onSyncDriveChanged already let it become
     * checked before the login finished.
     */
    private fun onSignInResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            if (!isLogined()) {
                loginWithFirebase()
            }
            preferenceLoginGoogle.summary = ActiveSubscription.getEmailSyncGoogleDrive()
            startSyncGoogleDriveService()
        } else {
            preferenceLoginGoogle.isChecked = false
        }
    }

    /**
     * Only a successful Firebase sign-in refreshes the account row and asks the billing helper to
     * sync premium data; a cancelled sign-in leaves the row as it was.
     */
    private fun onAccountResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            initUser()
            BillingManager.init(activity).syncDataPremiumMember()
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}

    /**
     * Opens the download list by sending an explicit broadcast to the same receiver that a
     * download notification click uses. Returning true marks the click as handled.
     */
    private fun onDownloadManagerClick(preference: Preference?): Boolean {
        requireActivity().sendBroadcast(
            Intent(
                context,
                OnClickNotificationDownloadingReceiver::class.java
            )
        )
        return true
    }

    private fun onFeedbackClick(preference: Preference?): Boolean {
        // The mail body is the device summary from getDeviceInfo, which starts with blank lines so
        // the user can type above it.
        EmailIntentBuilder.from(requireActivity())
            .to(AppConfig.getFeedbackEmail())
            .subject("Feedback - ${getString(R.string.app_name)}")
            .body(getDeviceInfo())
            .start()
        return true
    }

    private fun onFolderClick(preference: Preference?): Boolean {
        // Goes through the permission helper instead of calling showDialogChoosePathDownload
        // directly; denied and never-ask-again outcomes come back through onDeniedWrite and
        // onNeverAskAgainWrite.
        SettingsFragmentPermissions.showDialogChoosePathDownloadWithPermissionCheck(this)
        return true
    }

    private fun onDownloadProviderClick(preference: Preference?): Boolean {
        // After the user picks a provider, the callback runs initPathDownload again so the
        // download rows' summary and enabled states follow the new provider. Picking ADM when it
        // is not installed also asks the user to install it.
        DownloadManager.chooseDownloadProvider(requireContext()) {
            initPathDownload()
            if (ActiveSubscription.getDownloadProvider() == DownloadProvider.ADM) {
                ADM(requireContext()).let { adm ->
                    if (!adm.isInstalled()) adm.requestInstall()
                }
            }
        }
        return true
    }

    @Suppress("SpellCheckingInspection")
    private fun onRateClick(preference: Preference?): Boolean {
        // The store page URL is built from the running package name, so it always points at this
        // app's own listing.
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=${requireActivity().packageName}")
        }.let {
            startActivityLogged(requireActivity(), it)
        }
        return true
    }

    private fun onSyncDriveChanged(preference: Preference?, newValue: Any): Boolean {
        // The cast assumes a switch row, whose new value is a Boolean. Only turning the switch on
        // starts a login; turning it off is accepted with nothing else done. Returning true lets
        // the switch take the new value at once, before login finishes.
        if (newValue as Boolean) {
            launchGoogleLogin()
        }
        return true
    }

    /**
     * Both parameters are the same clicked row; the first is the one captured when
     * bindUiModePreference set the listener.
     */
    private fun onUiModeClick(preference: Preference, it: Preference): Boolean {
        showDialogChangeUiMode(preference)
        return true
    }

    /**
     * Logs the call, then starts the intent from the activity; a null intent is logged and
     * ignored. Exceptions from startActivity, such as no app able to handle a view intent, are not
     * caught here.
     */
    fun startActivityLogged(
        activity: Activity,
        intent: Intent?
    ) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")

        if (intent == null) return

        activity.startActivity(intent)
    }


    private fun onShareClick(preference: Preference?): Boolean {
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=${requireActivity().packageName}"
            )
        }.let {
            // The send intent is wrapped in a chooser so the user picks the target app every time.
            startActivityLogged(requireActivity(), Intent.createChooser(it, requireContext().getString(R.string.share_with)))
        }

        return true
    }

    /**
     * currentUser is the user captured when initUser bound the row, not the live session, so a
     * click starts sign-in only if nobody was signed in at that moment; initUser binds the row
     * again after a successful sign-in.
     */
    private fun onProfileClick(
        currentUser: FirebaseUser?,
        it: Preference?
    ): Boolean {
        if (currentUser == null) loginWithFirebase()
        return true
    }

    fun launchGoogleLogin() {
        Intent(context, GoogleLoginActivity::class.java).run {
            loginLauncher.launch(this)
        }
    }

    /**
     * Google is the only provider offered, and the result arrives in onAccountResult.
     */
    fun loginWithFirebase() {
        arrayListOf(
            AuthUI.IdpConfig.GoogleBuilder().build()
        ).let { providers ->
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .build()
        }.let { intent -> signInLauncher.launch(intent) }
    }

    /**
     * Called when write permission was denied; the dialog's allow button just retries the
     * permission-checked flow.
     */
    fun onDeniedWrite() {
        showDialogAskPermission {
            SettingsFragmentPermissions.showDialogChoosePathDownloadWithPermissionCheck(this)
        }
    }

    /**
     * Once the system will no longer show the prompt, the only way left is the app's details page
     * in system settings. ActivityNotFoundException is swallowed, so a device without that screen
     * simply does nothing.
     */
    fun onNeverAskAgainWrite() {
        showDialogAskPermission {
            try {
                Intent().apply {
                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    data = Uri.fromParts("package", requireContext().packageName, null)
                }.let {
                    startActivityLogged(
                        this@SettingsFragment,
                        it
                    )
                }
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }

    fun startActivityLogged(
        fragment: Fragment,
        intent: Intent?
    ) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V")

        if (intent == null) return

        fragment.startActivity(intent)
    }

    /**
     * Lets the permission helper go on with a pending request.
     */
    fun proceedPermissionRequest(request: PermissionRequest) {
        request.proceed()
    }

    /**
     * The positive button runs click with the dialog; the negative button only dismisses.
     */
    fun showDialogAskPermission(click: (MaterialDialog) -> Unit) {
        MaterialDialog(requireContext()).run {
            title(R.string.title_dialog_need_permission)
            message(R.string.message_dialog_need_permission)
            positiveButton(R.string.positive_allow_permission) { materialDialog ->
                click(materialDialog)
            }
            negativeButton(R.string.cancel) {
                it.dismiss()
            }
            show()
        }
    }

    fun showDialogChangeUiMode(preference: Preference) {

        val items = ArrayList<String>()

        items.add(requireContext().getString(R.string.night_mode_off))
        items.add(requireContext().getString(R.string.night_mode_on))
        items.add(requireContext().getString(R.string.auto_night_mode))

        // Maps the stored mode to a list index: NO gives 0, YES gives 1, and any other value,
        // AUTO_TIME included, gives 2.
        val selectedIndex: Int = when (ActiveSubscription.getNightMode()) {
            AppCompatDelegate.MODE_NIGHT_YES -> 1
            AppCompatDelegate.MODE_NIGHT_NO -> 0
            else -> 2
        }

        MaterialDialog(requireContext()).apply {
            title(R.string.ui_mode)
            // With waitForPositiveButton set to true, the selection callback runs only when OK is
            // pressed. It maps the index back, for example index 2 to MODE_NIGHT_AUTO_TIME, stores
            // it and updates the row summary.
            listItemsSingleChoice(null, items, null, selectedIndex, true) { _, index, _ ->
                ActiveSubscription.setNightMode(
                    when (index) {
                        0 -> AppCompatDelegate.MODE_NIGHT_NO
                        1 -> AppCompatDelegate.MODE_NIGHT_YES
                        else -> AppCompatDelegate.MODE_NIGHT_AUTO_TIME
                    }
                )
                updateUiModeSummary(preference)
                // Recreating the activity rebuilds the screen under the stored mode; the summary
                // is set first so it is already current.
                requireActivity().recreate()
            }
            positiveButton(R.string.ok) {
                it.dismiss()
            }
            negativeButton(R.string.cancel) {
                it.dismiss()
            }
            show()
        }

    }

    fun showDialogChoosePathDownload() {
        // mkdirs makes sure the folder exists so the chooser can open on it; its false result when
        // the folder already exists is ignored.
        val path = DownloadStorage.getPath(requireContext());
        File(path).apply {
            mkdirs()
        }.let {
            MaterialDialog(requireContext()).apply {
                // The selection callback saves the chosen folder's path, closes the dialog and
                // calls initPathDownload so the folder row shows the new path.
                folderChooser(
                    context,
                    initialDirectory = it,
                    emptyTextRes = R.string.label_empty_folder,
                    allowFolderCreation = true,
                    folderCreationLabel = R.string.label_create_folder
                ) { dialog, file -> DownloadStorage.setPath(context, file.path); dialog.dismiss(); initPathDownload() }

                positiveButton(R.string.select)
                negativeButton(R.string.cancel)
                show()
            }
        }
    }

    fun startSyncGoogleDriveService() {
        Intent(context, SyncGoogleDriveService::class.java).apply {
            // The service is started with this action string, so it has to match the action the
            // service handles.
            action = "xyz.wmfall.animetv.action.SYNC_FROM_GOOGLE_DRIVE"
        }.let {
            requireContext().startService(it)
        }
    }

    fun getDeviceInfo(): String {
        // The raw string keeps its newlines and adds no indent because each line starts at column
        // zero; the two blank lines leave room for the user's message.
        return """


Android SDK: ${android.os.Build.VERSION.SDK_INT}
Device: ${android.os.Build.DEVICE}
Model: ${android.os.Build.MODEL}
Manufacturer: ${android.os.Build.MANUFACTURER}"""
    }

    fun setApplicationVersion() {
        // The row is optional: a missing key is skipped. The summary is a fixed literal, not read
        // from the package info.
        preferenceScreen.findPreference<Preference>("application_version").let {
            it?.summary = "1.06"
        }
    }

    fun bindDownloadManagerPreference() {
        // Uses !!, so a preferences XML without this key throws, unlike the feedback, rate and
        // share rows, which are skipped when missing.
        preferenceScreen.findPreference<Preference>("download_manager")!!.setOnPreferenceClickListener { preference ->
            onDownloadManagerClick(preference)
        }
    }

    fun bindFeedbackPreference() {
        preferenceScreen.findPreference<Preference>("feedback_application")?.setOnPreferenceClickListener { preference ->
            onFeedbackClick(preference)
        }
    }

    /**
     * Applies every download-related row again from the current provider. It runs at creation and
     * after each provider or folder change, so calling it twice is harmless: each listener set
     * here replaces the previous one. Example: with ADM as provider, the Wi-Fi and charging rows
     * are disabled, because they are enabled only for DEFAULT.
     */
    fun initPathDownload() {
        val currentProvider = ActiveSubscription.getDownloadProvider()

        preferenceScreen.findPreference<Preference>("change_download_provider").let {
            it?.summary = currentProvider.toString()
            it?.setOnPreferenceClickListener { preference ->
                onDownloadProviderClick(preference)
            }
        }

        preferenceScreen.findPreference<Preference>("only_download_over_wifi").let {
            it?.isEnabled = currentProvider == DownloadProvider.DEFAULT
        }

        preferenceScreen.findPreference<Preference>("require_charging_when_download").let {
            // The charging row is shown only on API 24 (N) and above.
            it?.isVisible =
                android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
            it?.isEnabled = currentProvider == DownloadProvider.DEFAULT
        }

        preferenceScreen.findPreference<Preference>("folder_download").let {
            it?.summary = DownloadStorage.getPath(requireContext())
            it?.isEnabled = false
            it?.setOnPreferenceClickListener { preference ->
                onFolderClick(preference)
            }
        }
    }

    fun bindRatePreference() {
        preferenceScreen.findPreference<Preference>("rate_application")
            ?.setOnPreferenceClickListener { preference ->
                onRateClick(preference)
            }
    }

    fun bindSyncDrivePreference() {
        // Throws if the sync_drive row is missing. It also sets the lateinit field that
        // onSignInResult relies on.
        preferenceLoginGoogle = preferenceScreen.findPreference("sync_drive")!!
        preferenceLoginGoogle.summary = ActiveSubscription.getEmailSyncGoogleDrive()
        preferenceLoginGoogle.setOnPreferenceChangeListener { preference, newValue ->
            onSyncDriveChanged(preference, newValue)
        }
    }

    /**
     * The XML must be inflated first because every helper below looks up rows on preferenceScreen.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)

        initUser()

        bindDownloadManagerPreference()

        bindSyncDrivePreference()

        bindUiModePreference()

        setApplicationVersion()

        bindRatePreference()

        bindSharePreference()

        bindFeedbackPreference()

        initPathDownload()

    }

    override fun onPause() {
        // Unregistering here pairs with the registration in onResume, so the fragment listens only
        // while it is resumed.
        preferenceScreen.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes the result to the permission helper, which uses requestCode and grantResults to
        // decide between proceeding and the denied callbacks.
        SettingsFragmentPermissions.onRequestPermissionsResult(this, requestCode, grantResults)

    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Builds a strip 5 dp tall, backed by the toolbar shadow drawable at 20% opacity, and
        // inserts it at index 0 above the list. The cast assumes the root view is a LinearLayout;
        // any other root type throws ClassCastException.
        context.run {
            View(this).also {
                it.background = ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.toolbar_dropshadow
                )
                it.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    context?.let { it1 -> DeviceUtils.dpToPx(it1, 5f) }!!.toInt()
                )
                it.alpha = .2f
            }
        }.let { (view as LinearLayout).addView(it, 0) }
    }

    fun bindUiModePreference() {
        // Throws if the ui_mode row is missing. The summary is set before the listener so the row
        // shows the current mode at once.
        preferenceScreen.findPreference<Preference>("ui_mode")!!.also {
            updateUiModeSummary(it)
            it.setOnPreferenceClickListener { it1 ->
                onUiModeClick(it, it1)
            }
        }
    }

    fun bindSharePreference() {
        preferenceScreen.findPreference<Preference>("share_application")
            ?.setOnPreferenceClickListener { preference ->
                onShareClick(preference)
            }
    }

    fun updateUiModeSummary(preference: Preference) {
        // Only AUTO_TIME and YES get their own labels; any other stored value falls through to the
        // off label.
        preference.summary = when (ActiveSubscription.getNightMode()) {
            AppCompatDelegate.MODE_NIGHT_AUTO_TIME -> requireContext().getString(R.string.auto_night_mode)
            AppCompatDelegate.MODE_NIGHT_YES -> requireContext().getString(R.string.night_mode_on)
            else -> requireContext().getString(R.string.night_mode_off)
        }
    }

    /**
     * Shows the account category only when the support_account boolean resource is true, then
     * fills the login row from the current Firebase user: a login prompt when signed out, or the
     * name, email and a rounded avatar when signed in. It runs at creation and after each
     * successful sign-in.
     */
    fun initUser() {
        val categoryPreference: PreferenceCategory? =
            preferenceScreen.findPreference("user_group")
        if (categoryPreference != null) {
            categoryPreference.isVisible = resources.getBoolean(R.bool.support_account)
        }
        val profilePreference = preferenceScreen.findPreference<Preference>("user_login")
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser == null) {
            profilePreference?.icon = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_baseline_login_24
            )
            profilePreference?.summary = getString(R.string.user_login_summary)
            profilePreference?.title = getString(R.string.user_login)
        } else {
            profilePreference?.title = firebaseUser.displayName
            profilePreference?.summary = firebaseUser.email
            // Loads the photo as a bitmap into a custom target so it can be wrapped in a rounded
            // drawable; Glide.with(this) ties the request to this fragment's lifecycle.
            Glide.with(this).asBitmap()
                .load(firebaseUser.photoUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        RoundedBitmapDrawableFactory.create(resources, resource)
                            .apply {
                                // Radius 50 px; on a 100 px square bitmap this makes the avatar a
                                // full circle.
                                cornerRadius = 50f
                                setAntiAlias(true)
                            }.also {
                                profilePreference?.icon = it
                            }
                    }

                    // Left empty, so the icon is not reset when the load is cleared.
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    // A failed load, including a user with no photo URL, shows a generic user icon
                    // instead.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        profilePreference?.icon = ContextCompat.getDrawable(
                            requireContext(),
                            R.drawable.ic_baseline_supervised_user_circle_24
                        )
                    }
                })
        }
        // The user captured in this call goes to onProfileClick, so clicks follow the sign-in
        // state at binding time.
        profilePreference?.setOnPreferenceClickListener { that ->
            onProfileClick(firebaseUser, that)
        }
    }

    /**
     * Checks the live Firebase session, unlike the user captured in initUser.
     */
    fun isLogined() = FirebaseAuth.getInstance().currentUser != null
}
