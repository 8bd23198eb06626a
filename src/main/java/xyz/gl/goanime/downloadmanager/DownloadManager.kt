/*
 * Turns an episode's LinkPlay into a download. download collects the link's non-empty headers,
 * builds folder and file names through safeName, and hands them to the Downloader that downloader
 * picks from the provider stored in ActiveSubscription. chooseDownloadProvider changes that stored
 * provider, so the next download goes to the new choice.
 */
package xyz.gl.goanime.downloadmanager

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import unnamed.ActiveSubscription
import unnamed.WcostreamDownloader
import xyz.gl.goanime.R
import xyz.gl.goanime.downloadmanager.wrapper.ADM
import xyz.gl.goanime.downloadmanager.wrapper.DownloadProvider
import xyz.gl.goanime.downloadmanager.wrapper.Downloader
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.model.Episode
import xyz.gl.goanime.model.LinkPlay

/**
 * Downloads an episode's link with the provider chosen in the settings, into a folder named after
 * the anime, sending the link's headers.
 */
class DownloadManager(private val context: Context) {

    fun download(linkPlay: LinkPlay, anime: Anime, episode: Episode) {
        // Insertion order is kept, and an empty field adds no header.
        val headers = linkedMapOf<String, String>()
        if (linkPlay.referer.isNotEmpty()) headers["Referer"] = linkPlay.referer
        if (linkPlay.userAgent.isNotEmpty()) headers["User-Agent"] = linkPlay.userAgent
        if (linkPlay.cookie.isNotEmpty()) headers["Cookie"] = linkPlay.cookie
        if (linkPlay.origin.isNotEmpty()) headers["Origin"] = linkPlay.origin
        val folder = safeName(anime.title)
        // Example: series "Show", episode "3", quality 720 gives "Show - <episode string>
        // 3_720p.mp4"; a movie drops the episode part. Cleaning runs after formatting, so bad
        // characters in the title or episode name also become "_".
        val name = safeName(if (anime.isMovie) "${anime.title}_${linkPlay.quality}p.mp4"
            else "${anime.title} - ${context.getString(R.string.episode)} ${episode.name}_${linkPlay.quality}p.mp4")
        downloader(context).download(linkPlay.url, folder, name, headers)
    }

    companion object {
        /**
         * Any provider other than ADM goes to WcostreamDownloader.
         */
        fun downloader(context: Context): Downloader = when (ActiveSubscription.getDownloadProvider()) {
            DownloadProvider.ADM -> ADM(context)
            else -> WcostreamDownloader(context)
        }

        /** Characters a file system refuses in a name become "_". */
        fun safeName(name: String) = name.replace(Regex("[\\\\/:*?\"<>|]"), "_").trim()

        fun chooseDownloadProvider(context: Context, onChosen: () -> Unit) {
            val providers = DownloadProvider.values()
            MaterialDialog(context).show {
                title(R.string.title_choose_download_provider)
                // initialSelection is the enum ordinal, which equals the index in providers
                // because both come from values().
                listItemsSingleChoice(
                    items = providers.map { it.toString() },
                    initialSelection = ActiveSubscription.getDownloadProvider().ordinal
                ) { _, index, _ ->
                    ActiveSubscription.setDownloadProvider(providers[index])
                    // The provider is stored before onChosen runs, so the callback reads the new
                    // value.
                    onChosen()
                }
                positiveButton(R.string.ok)
            }
        }
    }
}
