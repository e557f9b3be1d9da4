package app.remote.service.repository.feedback

/**
 * Without val, the BaseFragment argument is not stored as a property.
 */
class Companion(cameraRepositor: BaseFragment)
