/*
 * A LinearLayout with no added behaviour, constructed from XML attributes.
 */
package xyz.gl.goanime.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class SeekView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs)
