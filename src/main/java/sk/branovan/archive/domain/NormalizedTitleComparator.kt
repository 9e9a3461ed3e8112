/*
 * Orders shows by normalizedTitle; compareValues puts a null title before any non-null one.
 */
package sk.branovan.archive.domain

import sk.branovan.archive.presentation.model.Show

class NormalizedTitleComparator : Comparator<Show> {

    override fun compare(o1: Show, o2: Show): Int {
        return compareValues(o1.normalizedTitle, o2.normalizedTitle)
    }
}
