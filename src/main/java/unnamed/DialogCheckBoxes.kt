package unnamed

import android.widget.CheckBox
import androidx.annotation.CheckResult
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Returns the checkbox prompt of this dialog's buttons layout.
 */
@CheckResult
fun MaterialDialog.getCheckBoxPrompt(): CheckBox {
    // Throws IllegalStateException instead of returning null when no buttons layout is attached.
    return view.buttonsLayout?.checkBoxPrompt
            ?: throw IllegalStateException("The dialog does not have an attached buttons layout.")
}
