/*
 * Passes feedback requests to RemoteDataSource and returns its ApiResult.
 */
package app.remote.service.repository

import com.rewtyshs.nvbdgdgs.tersfxhss.ApiResult
import com.rewtyshs.nvbdgdgs.tersfxhss.FeedbackRequest

class FeedbackRepository(
    private val feedbackDataSource: app.remote.service.repository.feedback.RemoteDataSource,
) {

    /**
     * apply returns the receiver, so the Success branch never changes the returned result.
     */
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> = feedbackDataSource.feedback(request).apply {
        if (this is ApiResult.Success) {

        }
    }
}
