/*
 * Gives this package the shared FeedbackRequest model under the same name.
 */
package com.data.net.request

typealias FeedbackRequest = com.rewtyshs.nvbdgdgs.tersfxhss.FeedbackRequest
