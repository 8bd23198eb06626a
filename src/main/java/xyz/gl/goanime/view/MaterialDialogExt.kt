/*
 * Context extensions that build MaterialDialog dialogs: a single-choice playback speed picker and
 * a multi-choice source picker, both reporting a choice only after the positive button is pressed,
 * plus a message-only dialog.
 */
package xyz.gl.goanime.view

import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import unnamed.getSelectedSources
import unnamed.setSelectedSources
import unnamed.sources
import xyz.gl.goanime.R

fun Context.showPlaybackSpeedDialog(current: Float, onChanged: (Float) -> Unit) {
    val items = resources.getStringArray(R.array.playbackspeeds)
    // Matching is by string, so a current of 1.5f finds the entry "1.5"; a value missing from the
    // array falls back to the "1.0" entry.
    var initialSelection = items.indexOf(current.toString())
    if (initialSelection < 0) {
        initialSelection = items.indexOf("1.0")
    }
    MaterialDialog(this).show {
        title(R.string.title_change_playbackspeed)
        listItemsSingleChoice(items = items.asList(), initialSelection = initialSelection, waitForPositiveButton = true) { _, index, _ ->
            onChanged(items[index].toFloat())
        }
        positiveButton(R.string.title_change_playbackspeed)
        negativeButton(R.string.cancel)
    }
}

fun Context.showSourceSearchDialog(onChanged: () -> Unit) {
    val sources = sources().map { it.getAnimeSourceCode() }
    // Each selected source is turned into its position in the list of all source codes, so the
    // dialog opens with those entries checked.
    val initialSelections = getSelectedSources().map {
        sources.indexOf(it.getAnimeSourceCode())
    }
    MaterialDialog(this).show {
        title(R.string.title_change_sources_search)
        // allowEmptySelection = false blocks confirming with nothing checked; the checked indices
        // are mapped back to source objects through sources() and saved before onChanged runs, so
        // the callback sees the new selection.
        listItemsMultiChoice(items = sources, initialSelection = initialSelections.toIntArray(), waitForPositiveButton = true,
            allowEmptySelection = false) { _, indexs, _ ->
            val source = indexs.map { sources()[it] }
            setSelectedSources(source)
            onChanged()
        }
        positiveButton(R.string.title_change_sources_search)
        negativeButton(R.string.cancel)
    }
}

fun Context.showRestoreVipDialog() {
    MaterialDialog(this).show {
        title(R.string.title_tips_restore_vip)
        message(R.string.tips_restore_vip)
    }
}
