/*
 * Exception that fetchPlaylist throws when the playlist JSON has its error flag set.
 */
package sk.branovan.player

class GeoError : RuntimeException()
