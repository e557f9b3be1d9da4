package app.remote.service.repository.feedback

import app.location.map.client.runRequest
import app.network.service.repository.ApiClient
import com.rewtyshs.nvbdgdgs.tersfxhss.DV
import com.rewtyshs.nvbdgdgs.tersfxhss.DX
import com.rewtyshs.nvbdgdgs.tersfxhss.ED
import com.rewtyshs.nvbdgdgs.tersfxhss.EF
import java.io.IOException

class BaseFragment (
) {

    //更新升级
    suspend fun getUpdateStatu(body: EF): DV<ED> {
        return runRequest() {
            updateStatu(body)
        }
    }

    private suspend fun updateStatu(body: EF): DV<ED> {
        // A new client is created on every call, so this class keeps no state.
        val api = ApiClient(2).create()
        val response = api.getUpdateStatus(body)
        // Only code 200 counts as success and its data passes through unchanged; every other code
        // becomes an IOException error.
        return if (response.code == 200) {
            DV.Success(response.data)
        } else {
            DV.Error(IOException("Failed to ad" + response.message))
        }
    }

    //用户回馈
    suspend fun feedback(feedbackRequest: DX): DV<String> {
        return runRequest() {
            requestFeedback(feedbackRequest)
        }
    }

    private suspend fun requestFeedback(feedbackRequest: DX): DV<String> {
        val api = ApiClient(2).create()
        val response = api.sendFeedback(feedbackRequest)
        // As with the update check, any code other than 200 yields DV.Error.
        return if (response.code == 200) {
            DV.Success(response.data)
        } else {
            DV.Error(IOException("Failed to get feedback" + response.message))
        }
    }
}
