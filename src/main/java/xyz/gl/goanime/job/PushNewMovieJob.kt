/*
 * Checks followed anime for new episodes in the background. schedule registers a periodic job that
 * needs any network; onStartJob runs checkNewEpisodes on a new thread; each anime whose reloaded
 * list is longer than the stored one is saved again and announced by notification.
 * checkNewEpisodes loads synchronously, so a direct call must be made off the main thread.
 */
package xyz.gl.goanime.job

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import unnamed.AnimeDatabase
import unnamed.AnimeLoader
import unnamed.LogUtil
import xyz.gl.goanime.R
import xyz.gl.goanime.view.Splash
import java.util.concurrent.TimeUnit

/**
 * A periodic job: loads each followed anime again through its loader and tells the user, with a
 * notification, about the ones that have more episodes than when they were stored.
 */
class PushNewMovieJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        // onStartJob runs on the main thread, so the work gets its own thread; returning true
        // keeps the job alive until jobFinished.
        Thread {
            checkNewEpisodes(applicationContext)
            jobFinished(params, false)
        }.start()
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean = true

    companion object {
        private const val JOB_ID = 7001
        private const val CHANNEL_ID = "new_episodes"

        /** Schedules the check every few hours; an already scheduled job is kept unless [force]. */
        fun schedule(context: Context, force: Boolean) {
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // With a job of this ID pending and no force, the existing schedule is left untouched.
            if (!force && scheduler.allPendingJobs.any { it.id == JOB_ID }) return
            val job = JobInfo.Builder(JOB_ID, ComponentName(context, PushNewMovieJob::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(TimeUnit.HOURS.toMillis(6))
                .build()
            scheduler.schedule(job)
        }

        /** Runs the check once, off the main thread. */
        fun checkNewEpisodes(context: Context) {
            val db = AnimeDatabase.getInstance(context)
            db.listSubscribe().forEach { anime ->
                try {
                    val loader = AnimeLoader.getLoader(anime.animeSource)
                    // The copy has an empty episode list so the comparison reads only freshly
                    // loaded episodes, while anime keeps the stored count.
                    val detail = loader.loadDetail(anime.copy(episodes = ArrayList()))
                    val episodes = detail.episodes.ifEmpty { loader.loadListEpisodeSync(detail, null) }
                    // Example: 12 stored and 13 loaded saves the detail and notifies with the 13th
                    // episode's name; an equal or shorter list changes nothing.
                    if (episodes.size > anime.episodes.size) {
                        detail.episodes = episodes.toMutableList()
                        db.subscribe(detail)
                        // The ID comes from the anime ID's hash, so a newer alert for the same
                        // anime replaces the older one.
                        notify(context, detail.title, episodes.last().name, anime.id.hashCode())
                    }
                } catch (e: Exception) {
                    // A failure for one anime is logged and the loop moves on to the next.
                    LogUtil.logException(e)
                }
            }
        }

        private fun notify(context: Context, title: String, episodeName: String, id: Int) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, context.getString(R.string.channel_new_episodes), NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
            // Reusing the ID as request code gives each anime its own PendingIntent; a tap opens
            // Splash.
            val open = PendingIntent.getActivity(
                context, id, Intent(context, Splash::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notifications_active_black_48dp)
                .setContentTitle(title)
                .setContentText(context.getString(R.string.new_episode_available, episodeName))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            manager.notify(id, notification)
        }
    }
}
