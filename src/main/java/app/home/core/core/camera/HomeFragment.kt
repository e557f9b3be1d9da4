/*
 * Home screen fragment that binds listeners to views in the fragment_camera_home layout (named by
 * getLayoutId) to open the camera, about, picker and typed-detail screens. Picture entries pass a
 * numeric code through checkPermissionAndOpen, which asks for storage permissions on first use and
 * only checks them afterwards. When access is present, navigateByType turns the code into an
 * activity launch; otherwise showPermissionDialog offers a shortcut to the app's system settings.
 */
package app.home.core.core.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import app.dialog.core.core.PermissionDialog
import app.home.core.core.base.BaseFragment
import app.permission.core.core.PermissionRequester
import app.util.core.core.ClickBinder
import app.util.core.core.HomeLayoutHelper
import app.util.core.core.PermissionUtils
import app.util.core.core.PrefsUtils
import com.camera.capture.CameraActivity2
import com.camera.capture.ChoosePictureActivity
import com.camera.capture.PhotoPickerActivity
import com.app.about.AboutActivity
import com.fenlalin.mvhdsjss.ieusgssjs.nxbdgdhgsjs.bxndegesjs.TypedDetailActivity
import com.umeng.analytics.MobclickAgent
import com.xd.camera.happypatty.R
import kotlinx.android.synthetic.main.fragment_camera_home.*

@Suppress("DEPRECATION")
class HomeFragment : BaseFragment() {
    private val handler = Handler()
    // The same array is requested on the first call and checked on later calls, so a change here
    // affects both paths of checkPermissionAndOpen.
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    // Replaced on every showPermissionDialog call, so it holds only the most recently shown
    // dialog.
    var permissionDialog: PermissionDialog? = null
    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending callbacks and messages on this handler so none run after the fragment
        // is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
    }

    // The permissions are requested only once; later calls just check them
    @SuppressLint("CheckResult")
    fun checkPermissionAndOpen(type: Int) {
        // The flag is stored before the request result arrives, so even if the user never answers
        // the prompt, later taps take the check branch. Example: first tap on rl_wz (13) sets the
        // flag and requests; granted opens the picker with type 13, denied shows the dialog. A
        // second tap only checks.
        if (!PrefsUtils.contains("isHomeFragmentReqPer")) {
            PrefsUtils.put("isHomeFragmentReqPer", true)
            val per = PermissionRequester(this);
            // Both non-granted outcomes show the same settings dialog, whether or not a rationale
            // would be shown.
            per.request(*permissions).subscribe {
                if (it.granted) {
                    navigateByType(type)
                } else if (it.shouldShowRationale) {
                    showPermissionDialog()
                } else {
                    showPermissionDialog()
                }
            }
        } else if (PermissionUtils.hasPermissions(permissions, requireActivity()))
            navigateByType(type)
        else {
            showPermissionDialog()
        }
    }

    private fun navigateByType(type: Int) {
        // Code 10 opens ChoosePictureActivity with no extra. Codes 11 to 15 open
        // PhotoPickerActivity with the same number as the "type" extra. Any other value does
        // nothing, so a new entry needs a branch here as well as a binding in initView.
        when (type) {
            10 -> {
                val intent = Intent(requireActivity(), ChoosePictureActivity::class.java)
                startActivity(intent)
            }
            11 -> {
                val intent = Intent(requireActivity(), PhotoPickerActivity::class.java)
                intent.putExtra("type", 11)
                startActivity(intent)
            }
            12 -> {
                val intent = Intent(requireActivity(), PhotoPickerActivity::class.java)
                intent.putExtra("type", 12)
                startActivity(intent)
            }
            13 -> {
                val intent = Intent(requireActivity(), PhotoPickerActivity::class.java)
                intent.putExtra("type", 13)
                startActivity(intent)
            }
            14 -> {
                val intent = Intent(requireActivity(), PhotoPickerActivity::class.java)
                intent.putExtra("type", 14)
                startActivity(intent)
            }
            15 -> {
                val intent = Intent(requireActivity(), PhotoPickerActivity::class.java)
                intent.putExtra("type", 15)
                startActivity(intent)
            }
            else -> {

            }
        }
    }

    private fun showPermissionDialog() {
        permissionDialog = PermissionDialog(requireActivity(), 2)
        // Confirming opens the app's system settings through PermissionUtils, where a denied
        // permission can still be granted.
        permissionDialog?.setOnConfirmListener(object : PermissionDialog.ConfirmListener {
            override fun onConfirm() {
                PermissionUtils.openSettings(requireActivity())
            }
        })
        permissionDialog!!.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_camera_home
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    override fun initView() {
        val llBg = home_camera_ll_bg
        // The background container is handed to HomeLayoutHelper before any listeners are bound.
        HomeLayoutHelper.initLayout(requireActivity(), llBg)
        ClickBinder.bind(home_camera_image_mine,
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    // Records the "setting" analytics event before the about screen opens.
                    MobclickAgent.onEvent(requireActivity(), "setting")
                    startActivity(
                        Intent(requireActivity(), AboutActivity::class.java))
                }

            })

        ClickBinder.bind(tv_take_photo, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                val intent = Intent(requireActivity(), CameraActivity2::class.java)
                startActivity(intent)
            }
        })
        ClickBinder.bind(home_camera_image_lzpxf,
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    // Typed-detail entries only pass a code (2, 1, 20, 21, 22) as the "type"
                    // extra. The meaning of each code is decided by TypedDetailActivity.
                    openTypedDetail(2)
                }
            })
        ClickBinder.bind(home_camera_image_rxmh,
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    openTypedDetail(1)
                }
            })
        ClickBinder.bind(rl_home_fgzh,
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    openTypedDetail(20)
                }
            })

        ClickBinder.bind(rl_home_fgzh,
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    openTypedDetail(20)
                }
            })
        ClickBinder.bind(ll_tpzq,
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    openTypedDetail(21)
                }
            })
        ClickBinder.bind(home_btn_rxtx,
            object : ClickBinder.ClickListener {
                override fun onEventClick() {
                    openTypedDetail(22)
                }
            })


        ClickBinder.bind(iv_take_photo, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                val intent = Intent(requireActivity(), CameraActivity2::class.java)
                startActivity(intent)
            }
        })

        // The entries from here to the end of initView are gated by storage permission and use
        // codes 10 to 15, which navigateByType maps to screens.
        ClickBinder.bind(rl_cj, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                checkPermissionAndOpen(11)
            }
        })
        ClickBinder.bind(rl_cj9, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                checkPermissionAndOpen(12)
            }
        })
        ClickBinder.bind(rl_wz, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                checkPermissionAndOpen(13)
            }
        })
        ClickBinder.bind(rl_tz, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                checkPermissionAndOpen(14)
            }
        })
        ClickBinder.bind(rl_hb, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                checkPermissionAndOpen(15)
            }
        })
        ClickBinder.bind(rl_pj, object : ClickBinder.ClickListener {
            override fun onEventClick() {
                checkPermissionAndOpen(10)
            }
        })
    }

    // Delegates with false. A one-argument call resolves to this overload rather than the one with
    // the default parameter.
    private fun openTypedDetail(type: Int) {
        openTypedDetail(type, false)
    }

    // Builds the intent with only the "type" extra, so the activity receives nothing but the code.
    private fun openTypedDetail(type: Int, userCamera: Boolean = false) {
        startActivity(
            Intent(requireActivity(), TypedDetailActivity::class.java)
                .putExtra("type", type)
        )
    }

    // Nothing is loaded here. All setup of this screen happens in initView.
    override fun initData() {


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
