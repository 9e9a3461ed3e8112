/*
 * Sealed hierarchy of singleton exceptions for three failure kinds: network, unknown and missing
 * data.
 */
package sk.branovan.archive.util

sealed class ContentError : RuntimeException() {
    object NetworkError : ContentError()
    object UnknownError : ContentError()
    object DataMissing : ContentError()
}
