package com.ui.app.common.edit.dialog.tip

import android.app.Activity
import app.dialog.core.core.TipDialog

class SaveSuccessDialog(activity: Activity) : TipDialog(activity, "保存成功", "图片已保存到相册", "好的", null)
