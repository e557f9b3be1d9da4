/*
 * Gives any Fragment typed getters for the camera home layout's views. Each read looks the id up
 * again under requireView(), so it works only while the fragment's view exists and throws before
 * it is created or after it is destroyed. Every getter except the background layout is typed
 * TextView, so a view of another class at one of those ids fails with a cast error when read.
 */
package kotlinx.android.synthetic.main.fragment_camera_home

import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xd.camera.happypatty.R

// The view accessors that the Kotlin Android extensions generated for this layout.
val Fragment.home_camera_ll_bg: LinearLayout get() = requireView().findViewById(R.id.home_camera_ll_bg)
/**
 * HomeScreenTest taps these ids on the home activity and checks which screen each one opens.
 */
val Fragment.home_camera_image_mine: TextView get() = requireView().findViewById(R.id.home_camera_image_mine)
val Fragment.tv_take_photo: TextView get() = requireView().findViewById(R.id.tv_take_photo)
val Fragment.home_camera_image_lzpxf: TextView get() = requireView().findViewById(R.id.home_camera_image_lzpxf)
val Fragment.home_camera_image_rxmh: TextView get() = requireView().findViewById(R.id.home_camera_image_rxmh)
val Fragment.rl_home_fgzh: TextView get() = requireView().findViewById(R.id.rl_home_fgzh)
val Fragment.ll_tpzq: TextView get() = requireView().findViewById(R.id.ll_tpzq)
val Fragment.home_btn_rxtx: TextView get() = requireView().findViewById(R.id.home_btn_rxtx)
val Fragment.iv_take_photo: TextView get() = requireView().findViewById(R.id.iv_take_photo)
val Fragment.rl_cj: TextView get() = requireView().findViewById(R.id.rl_cj)
val Fragment.rl_cj9: TextView get() = requireView().findViewById(R.id.rl_cj9)
val Fragment.rl_wz: TextView get() = requireView().findViewById(R.id.rl_wz)
val Fragment.rl_tz: TextView get() = requireView().findViewById(R.id.rl_tz)
val Fragment.rl_hb: TextView get() = requireView().findViewById(R.id.rl_hb)
val Fragment.rl_pj: TextView get() = requireView().findViewById(R.id.rl_pj)
