package client.manager.core.impl

import app.util.core.core.PrefsUtils

/** Whether the user agreed to the agreements, kept in the preferences. */
object AgreementManager {
    fun setAgreed(flag: Boolean) = PrefsUtils.put("agreement", flag)
}
