/*
 * Fetches update configuration via getUpdateStatu and returns its ApiResult unchanged.
 */
package app.remote.service.repository

import com.rewtyshs.nvbdgdgs.tersfxhss.ApiResult
import com.rewtyshs.nvbdgdgs.tersfxhss.ConfigRequest
import com.rewtyshs.nvbdgdgs.tersfxhss.ConfigResult

class UpdateRepository(
    private val mainDatasource: app.remote.service.repository.feedback.RemoteDataSource
) {
    /**
     * apply yields the same ApiResult whether or not it is Success.
     */
    suspend fun getUpdate(request: ConfigRequest): ApiResult<ConfigResult> =
        mainDatasource.getUpdateStatu(request).apply {
            if (this is ApiResult.Success) {
            }
        }
}
