/*
 * Holds the shared data source for the home presenter and has no methods of its own.
 */
package app.remote.service.repository.home

import app.remote.service.repository.feedback.RemoteDataSource

class HomeRepository(val dataSource: RemoteDataSource)
