package app.core.common.util

import android.content.res.Resources
import android.util.TypedValue

/** This many sp, in pixels. */
val Float.sp: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)
