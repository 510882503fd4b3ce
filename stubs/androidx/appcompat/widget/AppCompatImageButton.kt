// Stand-in for androidx.appcompat's AppCompatImageButton, which no registry here serves: a plain
// ImageButton under the same name.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

/**
 * A plain ImageButton, with AppCompat's one- and two-argument constructors and its tinting absent.
 */
open class AppCompatImageButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ImageButton(context, attrs, defStyleAttr)
