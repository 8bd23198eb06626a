/*
 * Shows a grid of anime cards in a RecyclerView. The init block sizes each card from the screen
 * width, onCreateViewHolder inflates a card at that width, and onBindViewHolder fills in its
 * thumbnail, title, score badge and episode text. A tap goes through openWithAd. That method
 * either opens the detail screen at once, or first shows an interstitial ad and opens the screen
 * when the ad is done, without the shared-element transition. On TV devices, focus changes darken
 * and enlarge the focused card. isTv is set in onCreateViewHolder, which RecyclerView runs before
 * binding the holder it creates.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.safedk.android.utils.Logger
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime
import xyz.gl.goanime.view.DetailAnimeActivity

class AnimeAdapter(
    private val context: Context,
    var animes: List<Anime>
) : RecyclerView.Adapter<AnimeAdapter.AnimeViewHolder>()  {
    /**
     * Width in pixels given to every card; computed once in init and reused by onCreateViewHolder.
     */
    var itemWidth: Int = 0
    var isTv = false

    init {
        val screenWidth = DeviceUtils.screenWidth(context)
        val numColumns = context.resources.getInteger(R.integer.number_item_in_screen)
        val sidePadding = context.resources.getDimensionPixelOffset(R.dimen.padding_material)
        val totalPadding = (numColumns + 1) * sidePadding
        // Splits the screen into numColumns equal cards with numColumns + 1 gaps. For example,
        // 1080 px with 3 columns and 16 px padding gives (1080 - 64) / 3 = 338 px, with integer
        // division dropping the remainder.
        itemWidth = (screenWidth - totalPadding) / numColumns
    }

    /**
     * Focused TV card gets a black background and 1.2x scale; unhighlight restores a transparent
     * background and 1x scale.
     */
    fun highlight(item: View) {
        val root = item.findViewById<LinearLayout>(R.id.root)
        root.setBackgroundColor(Color.BLACK)
        item.animate().scaleX(1.2f).scaleY(1.2f).start()
    }

    fun unhighlight(item: View) {
        val root = item.findViewById<LinearLayout>(R.id.root)
        root.setBackgroundColor(Color.TRANSPARENT)
        item.animate().scaleX(1f).scaleY(1f).start()
    }

    override fun getItemCount(): Int = animes.size

    override fun onBindViewHolder(holder: AnimeViewHolder, position: Int) {
        val anime = animes[position]

        holder.thumb.loadImage(anime.thumbnail)

        holder.titleView.text = anime.title

        // The score badge is hidden for an empty rating; otherwise its colour tier comes from
        // scoreBackground.
        if (anime.rating.isNotEmpty()) {
            holder.scoreView.visibility = View.VISIBLE
            holder.scoreView.text = anime.rating
            holder.scoreView.setBackgroundResource(scoreBackground(anime.rating))
        } else {
            holder.scoreView.visibility = View.GONE
        }

        if (anime.hasLabel) {
            holder.episodeView.text = anime.label
            holder.episodeView.visibility = View.VISIBLE
        } else {
            // Without a known total (null, empty or "???") the text reads "Episode 5", otherwise
            // "5/12". In both cases the view shows only when the episode number is above zero.
            if (anime.totalEpisodes.isNullOrEmpty() || anime.totalEpisodes == "???") {
                holder.episodeView.text = "Episode ${anime.episode}"
            } else {
                holder.episodeView.text = "${anime.episode}/${anime.totalEpisodes}"
            }
            holder.episodeView.visibility = if (anime.episode > 0) View.VISIBLE else View.GONE
        }

        holder.root.setOnClickListener {
            openWithAd(holder.root.context as Activity, holder.thumb, anime)
        }

        // v is holder.root, and findViewById matches the view itself, so highlight recolours that
        // same layout.
        if (isTv) {
            holder.root.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    highlight(v)
                } else {
                    unhighlight(v)
                }
            }
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): AnimeViewHolder {
        // Re-evaluated from the container's context for every new holder; onBindViewHolder reads
        // the result.
        this.isTv = DeviceUtils.isTv(container.context)
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_anime, container, false)
        // Fixes the card to the computed column width while the height wraps its content.
        itemView.layoutParams = ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        return AnimeViewHolder(itemView)
    }

    /**
     * The shared-element path needs an Activity for DetailAnimeActivity.start. The other path
     * sends the anime as a Parcelable extra under "anime" through startActivityLogged.
     */
    fun openDetail(context: Context, thumb: View, anime: Anime, sharedElement: Boolean = true) {
        if (sharedElement) {
            DetailAnimeActivity.start(context as Activity, anime, thumb)
        } else {
            val intent = Intent(context, DetailAnimeActivity::class.java).putExtra("anime", anime as Parcelable)
            startActivityLogged(context, intent)
        }
    }

    fun openWithAd(context: Context, thumb: View, anime: Anime) {
        // Skips the ad and opens directly when interstitials are disabled, the device is offline,
        // no ad is ready, or ads are suppressed.
        if (!AppConfig.isInterstitialEnabled() || !NetworkUtils.isOnline() || !NetworkUtils.isAdReady() || NetworkUtils.isAdSuppressed()) {
            openDetail(context, thumb, anime)
            return
        }

        if (AdManager.getInstance(context).isLoaded()) {
            // The callback opens the detail screen without the shared-element transition.
            AdManager.getInstance(context).showInterstitial(AppConfig.interstitialPlacement()) {
                openDetail(context, thumb, anime, false)
            }
        } else {
            openDetail(context, thumb, anime)
        }
    }

    /**
     * Maps a rating to a badge: "8.3" is high, "6" is medium and "4.5" is low. Text that is not a
     * number throws inside the try and also falls through to low.
     */
    fun scoreBackground(score: String): Int {
        try {
            if (score.toFloat() >= 8) {
                return R.drawable.bg_high_score
            } else if (score.toFloat() >= 5) {
                return R.drawable.bg_medium_score
            }
        } catch (ignored: Exception) {
        }
        return R.drawable.bg_low_score
    }

    /**
     * Looks up the card's views once per holder and forces the title text to white.
     */
    inner class AnimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById<LinearLayout>(R.id.root)
        val thumb = itemView.findViewById<ImageView>(R.id.thumb)
        val episodeView = itemView.findViewById<TextView>(R.id.episode)
        val titleView = itemView.findViewById<TextView>(R.id.title)
        val scoreView = itemView.findViewById<TextView>(R.id.score)

        init {
            titleView.setTextColor(Color.WHITE)
        }
    }

    companion object {
        // Logs the call and starts the activity; a null intent is ignored
        @JvmStatic
        fun startActivityLogged(context: Context, intent: Intent?) {
            // The fixed message is logged before the null check, so a null intent is logged too.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
