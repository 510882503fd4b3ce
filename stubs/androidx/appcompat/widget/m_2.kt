// Stand-in for an androidx.appcompat image button, which no registry here serves: a plain
// ImageButton under the name the SDK imports.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageButton

open class m_2(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    ImageButton(context, attrs, defStyleAttr)
