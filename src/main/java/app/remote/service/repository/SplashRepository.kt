/*
 * Takes a RemoteDataSource at construction but keeps it as no property.
 */
package app.remote.service.repository

class SplashRepository (
    splashDataSource: app.remote.service.repository.feedback.RemoteDataSource,
)
