/*
 * Contract for items that expose an identifier as a Long.
 */
package sk.branovan.archive.util

interface HasStableId {
    val stableId: Long
}
