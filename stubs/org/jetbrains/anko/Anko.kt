// Stand-in for Anko (not served by any registry): the one member that the app calls.
package org.jetbrains.anko

import android.widget.TextView

/** The text colour of a TextView as a property. */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
