package app.remote.service.repository.feedback

/**
 * Without val, the RemoteDataSource argument is not stored as a property.
 */
class Companion(cameraRepositor: RemoteDataSource)
