// Stand-in for the removed Kotlin Android Extensions: the views of layout activity_main, each a
// findViewById of its id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.roughike.bottombar.BottomBar
import xyz.gl.goanime.R
import xyz.gl.goanime.view.widget.TextViewSmoothSwitch

val Activity.appBarLayout: AppBarLayout get() = findViewById(R.id.appBarLayout)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.titleTab: TextViewSmoothSwitch get() = findViewById(R.id.titleTab)
val Activity.search: View get() = findViewById(R.id.search)
// hidden inside an Activity by its platform member getUser(); reachable on other receivers
val Activity.user: View get() = findViewById(R.id.user)
val Activity.iconUser: ImageView get() = findViewById(R.id.iconUser)
val Activity.content: FrameLayout get() = findViewById(R.id.content)
val Activity.bottomBar: BottomBar get() = findViewById(R.id.bottomBar)
val Activity.bypassContainer: FrameLayout get() = findViewById(R.id.bypassContainer)
