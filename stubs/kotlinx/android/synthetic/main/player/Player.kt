// Stand-in for the removed Kotlin Android Extensions: the views of layout player, each a
// findViewById of its id, for the activity that shows it (AnimePlayer).
@file:Suppress("UsePropertyAccessSyntax")

package kotlinx.android.synthetic.main.player

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.devbrackets.android.exomedia.ui.widget.VideoView
import xyz.gl.goanime.R
import xyz.gl.goanime.ads.XyzBanner

/**
 * Each getter runs findViewById on every read and keeps no cache, unlike Kotlin Android
 * Extensions, which caches the synthetic views it finds inside an Activity.
 */
val Activity.drawer: DrawerLayout get() = findViewById(R.id.drawer)
val Activity.videoView: VideoView get() = findViewById(R.id.videoView)
val Activity.progress: ProgressBar get() = findViewById(R.id.progress)
val Activity.infoSwipe: TextView get() = findViewById(R.id.infoSwipe)
val Activity.time_seek: TextView get() = findViewById(R.id.time_seek)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.banner: XyzBanner get() = findViewById(R.id.banner)
val Activity.bottom: LinearLayout get() = findViewById(R.id.bottom)
val Activity.current: TextView get() = findViewById(R.id.current)
val Activity.seekbar: SeekBar get() = findViewById(R.id.seekbar)
val Activity.total: TextView get() = findViewById(R.id.total)
val Activity.previous: Button get() = findViewById(R.id.previous)
val Activity.rewind10: Button get() = findViewById(R.id.rewind10)
val Activity.play: ImageButton get() = findViewById(R.id.play)
val Activity.foward10: Button get() = findViewById(R.id.foward10)
val Activity.next: Button get() = findViewById(R.id.next)
val Activity.playbackSpeed: TextView get() = findViewById(R.id.playbackSpeed)
val Activity.quality: TextView get() = findViewById(R.id.quality)
val Activity.screenOrientation: ImageButton get() = findViewById(R.id.screenOrientation)
val Activity.navigation: FrameLayout get() = findViewById(R.id.navigation)
