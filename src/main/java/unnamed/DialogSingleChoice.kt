package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice

/** material-dialogs' single-choice list in the static form the settings call. */
object DialogSingleChoice {
    fun singleChoiceItems(
        dialog: MaterialDialog,
        res: Int?,
        items: List<CharSequence>?,
        disabledIndices: IntArray?,
        initialSelection: Int,
        waitForPositiveButton: Boolean,
        selection: (MaterialDialog, Int, CharSequence) -> Unit
    ) = dialog.listItemsSingleChoice(res, items, disabledIndices, initialSelection, waitForPositiveButton, selection = selection)
}
