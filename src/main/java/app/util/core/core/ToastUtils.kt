package app.util.core.core

import android.widget.Toast
import com.vvdsse.tersgsh.bvhsjhs.J

/** Short toasts through the application context; every toast helper name of the app is this one. */
object ToastUtils {
    fun show(message: String?) = Toast.makeText(J.getContext(), message, Toast.LENGTH_SHORT).show()
    fun showShort(message: String?) = show(message)
    fun showToast(message: String?) = show(message)
}
