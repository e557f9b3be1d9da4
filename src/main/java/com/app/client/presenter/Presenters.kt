/*
 * View models that the Koin module builds from repositories. The feedback and update ones launch a
 * request in viewModelScope and publish its outcome to LiveData that screens observe. Leaving the
 * screen clears the scope and cancels any request still running.
 */
package com.app.client.presenter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.remote.service.repository.FeedbackRepository
import app.remote.service.repository.SplashRepository
import app.remote.service.repository.UpdateRepository
import app.remote.service.repository.home.HomeRepository
import com.rewtyshs.nvbdgdgs.tersfxhss.ApiResult
import com.rewtyshs.nvbdgdgs.tersfxhss.ConfigRequest
import com.rewtyshs.nvbdgdgs.tersfxhss.ConfigResult
import com.rewtyshs.nvbdgdgs.tersfxhss.FeedbackRequest
import kotlinx.coroutines.launch

/**
 * MainPresenter and SplashPresenter only hold their repository and start no work.
 */
class MainPresenter(val repository: HomeRepository) : ViewModel()

class SplashPresenter(val repository: SplashRepository) : ViewModel()

/** Sends feedback; [resultLiveData] gets the server's answer, or the error's message. */
class FeedbackPresenter(val repository: FeedbackRepository) : ViewModel() {
    val resultLiveData = MutableLiveData<String>()

    fun submit(request: FeedbackRequest) {
        // viewModelScope runs on the main dispatcher, so setting value directly is allowed here.
        viewModelScope.launch {
            // An error whose exception has no message posts null.
            when (val result = repository.feedback(request)) {
                is ApiResult.Success -> resultLiveData.value = result.data
                is ApiResult.Error -> resultLiveData.value = result.exception.message
            }
        }
    }
}

/** Asks for a config entry; [versionConfig] gets it when the request succeeds. */
class UpdatePresenter(val repository: UpdateRepository) : ViewModel() {
    val versionConfig = MutableLiveData<ConfigResult>()

    fun requestConfig(request: ConfigRequest) {
        viewModelScope.launch {
            val result = repository.getUpdate(request)
            // A failed request posts nothing, so observers keep the previous value.
            if (result is ApiResult.Success) versionConfig.value = result.data
        }
    }
}
