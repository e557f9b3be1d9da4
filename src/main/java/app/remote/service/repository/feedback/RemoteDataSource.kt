/*
 * Wraps two remote calls, an update-status check and a feedback submission, as suspend functions
 * returning ApiResult. Each public method hands runRequest a block that calls its private
 * counterpart. That counterpart creates a client, calls the endpoint, and maps the response code
 * to Success or Error.
 */
package app.remote.service.repository.feedback

import app.location.map.client.runRequest
import app.network.service.repository.ApiClient
import com.rewtyshs.nvbdgdgs.tersfxhss.ApiResult
import com.rewtyshs.nvbdgdgs.tersfxhss.ConfigRequest
import com.rewtyshs.nvbdgdgs.tersfxhss.ConfigResult
import com.rewtyshs.nvbdgdgs.tersfxhss.FeedbackRequest
import java.io.IOException

class RemoteDataSource (
) {

    //更新升级
    suspend fun getUpdateStatu(body: ConfigRequest): ApiResult<ConfigResult> {
        return runRequest() {
            updateStatu(body)
        }
    }

    private suspend fun updateStatu(body: ConfigRequest): ApiResult<ConfigResult> {
        // A new client is created on every call, and none is kept between calls.
        val api = ApiClient(2).create()
        val response = api.getUpdateStatus(body)
        // Only code 200 yields Success carrying response.data. Any other code, such as 404, yields
        // Error.
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(IOException("Failed to ad" + response.message))
        }
    }

    //用户回馈
    suspend fun feedback(feedbackRequest: FeedbackRequest): ApiResult<String> {
        return runRequest() {
            requestFeedback(feedbackRequest)
        }
    }

    private suspend fun requestFeedback(feedbackRequest: FeedbackRequest): ApiResult<String> {
        val api = ApiClient(2).create()
        val response = api.sendFeedback(feedbackRequest)
        // As with the update check, any code other than 200 yields ApiResult.Error.
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // The server message is appended right after the fixed text, with no separator between
            // them.
            ApiResult.Error(IOException("Failed to get feedback" + response.message))
        }
    }
}
