/*
 * Decides whether an activity may host an ad: it must be neither finishing nor destroyed and, when
 * it is a LifecycleOwner, at least STARTED; any other activity passes on liveness alone.
 */
package unnamed

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Lifecycle checks made before an ad is shown.
 */
object ActivityStateUtils {

    fun isAlive(activity: Activity) = !activity.isFinishing && !activity.isDestroyed

    fun isActive(activity: Activity) =
        isAlive(activity) && (activity as? LifecycleOwner)?.lifecycle?.currentState?.isAtLeast(Lifecycle.State.STARTED) != false

    fun isVisible(activity: Activity) = isActive(activity)
}
