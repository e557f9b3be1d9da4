package app.network.service.repository

import android.content.pm.PackageManager
import com.rewtyshs.nvbdgdgs.tersfxhss.ConfigRequest
import com.rewtyshs.nvbdgdgs.tersfxhss.ConfigResult
import com.rewtyshs.nvbdgdgs.tersfxhss.FeedbackRequest
import com.vvdsse.tersgsh.bvhsjhs.J
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/** The backend's answer: a code (200 is success), the data and a message. */
class ApiResponse<T>(val code: Int, val data: T, val message: String?)

interface ApiService {
    @POST("config/get")
    suspend fun getUpdateStatus(@Body body: ConfigRequest): ApiResponse<ConfigResult>

    @POST("feedback/add")
    suspend fun sendFeedback(@Body body: FeedbackRequest): ApiResponse<String>
}

/**
 * Builds the backend's Retrofit service. Its base URL is the manifest setting BASE_URL (this
 * machine's backend); [type] names the service that the caller uses.
 */
class ApiClient(val type: Int) {
    fun create(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    private fun baseUrl(): String {
        val context = J.getContext()
        return context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("BASE_URL")!!
    }
}
