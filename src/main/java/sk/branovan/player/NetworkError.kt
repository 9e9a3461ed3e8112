/*
 * Exception that carries the HTTP status code of a failed request.
 */
package sk.branovan.player

class NetworkError(message: String, val code: Int) : RuntimeException(message)
