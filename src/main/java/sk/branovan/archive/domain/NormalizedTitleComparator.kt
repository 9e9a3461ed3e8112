package sk.branovan.archive.domain

import sk.branovan.archive.presentation.model.Show

class NormalizedTitleComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        // Both arguments are cast to Show, so other element types throw.
        return compareValues((o1 as Show).normalizedTitle, (o2 as Show).normalizedTitle)
    }
}
