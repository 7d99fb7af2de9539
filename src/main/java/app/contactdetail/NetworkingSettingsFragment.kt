/*
 * Settings screen with a discoverable switch and an optional show-interests switch, both backed by
 * a ContactsCallback view model. The view model supplies the starting values and decides whether
 * the interest card is shown. Switch changes come back through onCheckedChanged, which routes them
 * by view id to the matching update call. Only the discoverable update shows a blocking progress
 * dialog, which closes when the view model's discoverableUpdate emits.
 */
package app.contactdetail

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProviders
import app.locale.AppConfig
import app.resources.ViewIds
import com.crowdcompass.appOgVXiMBaV6.R
import com.tapcrowd.app.BaseFragment
import com.tapcrowd.app.modules.networking.view.viewmodel.ContactsCallback
import com.tapcrowd.app.utils.Analytics
import com.tapcrowd.app.utils.ViewHelper
import com.tapcrowd.app.utils.ViewStyler

class NetworkingSettingsFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {
    /**
     * Set only when a discoverable change starts, so the observer checks isInitialized before
     * dismissing it.
     */
    private lateinit var dialog: ProgressDialog
    private lateinit var viewModel: ContactsCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.track(this, Analytics.buildEvent("19", "list", null))
        // Scoped to this fragment, so the same instance is returned for the fragment's later
        // lookups.
        viewModel = ViewModelProviders.of(this).get(ContactsCallback::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_networking_setting_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewStyler.applyStyle(view as ViewGroup)
        // The discoverable switch shows the stored value before its listener is attached, and the
        // progress dialog closes once the update has finished or failed.
        view.findViewById<SwitchCompat>(R.id.switchDiscoverable).isChecked = viewModel.isDiscoverable()
        // Setting the value before attaching the listener keeps the initial value from firing an
        // update and opening the dialog.
        view.findViewById<SwitchCompat>(R.id.switchDiscoverable).setOnCheckedChangeListener(this)
        // Observing with the view lifecycle owner stops delivery once the view is destroyed.
        viewModel.discoverableUpdate.observe(viewLifecycleOwner) { if (::dialog.isInitialized) dialog.dismiss() }
        // When the setting is disabled, the card stays hidden and its switch gets no listener, so
        // setShowInterest is never reached from it.
        if (viewModel.isInterestSettingEnabled()) {
            val viewInterestSetting = view.findViewById<CardView>(ViewIds.viewInterestSetting)
            ViewHelper.show(viewInterestSetting)

            view.findViewById<SwitchCompat>(ViewIds.switchShowInterest).isChecked =
                viewModel.isShowingInterests()
            view.findViewById<SwitchCompat>(ViewIds.switchShowInterest).setOnCheckedChangeListener(this)
            view.findViewById<SwitchCompat>(ViewIds.switchShowInterest).contentDescription =
                AppConfig.getRawString("networking_label_display_interests")
        } else {
            val viewInterestSetting = view.findViewById<CardView>(ViewIds.viewInterestSetting)
            ViewHelper.hide(viewInterestSetting)
        }
    }

    private fun setDiscoverable(discoverable: Boolean) {
        showProgressDialog()
        viewModel.updateDiscoverable(discoverable)
    }

    private fun setShowInterest(showInterest: Boolean) {
        viewModel.updateShowInterest(showInterest)
    }

    private fun showProgressDialog() {
        // Each call creates a new dialog and replaces the previous reference. It is not
        // cancelable, so the user waits until discoverableUpdate emits.
        dialog = ProgressDialog(context)
        dialog.setMessage(AppConfig.getRawString("general_alert_message_loading"))
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Ids other than the two switches are ignored.
        when (buttonView.id) {
            R.id.switchDiscoverable -> setDiscoverable(isChecked)
            R.id.switchShowInterest -> setShowInterest(isChecked)
        }
    }
}
