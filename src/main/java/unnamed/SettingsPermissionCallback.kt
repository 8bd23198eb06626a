/*
 * Asks the settings fragment for its permissions through a weak reference, so once the fragment is
 * collected, request does nothing.
 */
package unnamed

import java.lang.ref.WeakReference
import xyz.gl.goanime.view.home.SettingsFragment

class SettingsPermissionCallback(target: SettingsFragment) : PermissionRequester {

    private val targetRef = WeakReference(target)

    override fun request() {
        val target = targetRef.get() ?: return
        target.requestPermissions(SettingsPermissions.requestedPermissions(), SettingsFragmentPermissions.REQUEST_CHOOSE_PATH)
    }

}
