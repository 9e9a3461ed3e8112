package sk.branovan.archive.util

/**
 * Replacement for [java.util.Object#equals] implementations that
 * provides the distinction between
 * sameness of contents and sameness of objects
 * - [isTheSameItem] corresponds to sameness of objects
 * - [isTheSameContents] corresponds to sameness of contents
 */
interface SemanticEquals<T> {
    /**
     * Infix, so calls read as a isTheSameContents b.
     */
    infix fun isTheSameContents(other: T): Boolean
    infix fun isTheSameItem(other: T): Boolean
}
