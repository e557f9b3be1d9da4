/*
 * Class taking a RemoteDataSource in its constructor but storing nothing.
 */
package app.remote.service.repository

class Companion(
    hsAiRepository: app.remote.service.repository.feedback.RemoteDataSource
)
