/*
 * Section is a list item for a section, matched by id for identity and by all fields for contents.
 */
package sk.branovan.archive.presentation.model

import sk.branovan.archive.computeStableHash
import sk.branovan.archive.util.HasStableId
import sk.branovan.archive.util.SemanticEquals

data class Section(
        val sectionId: String,
        val title: String
) : HasStableId, SemanticEquals<Section> {
    /**
     * Hashes the string sectionId to provide the Long stableId.
     */
    override val stableId: Long get() = computeStableHash(sectionId)

    /**
     * Identity uses only sectionId, so a renamed section is the same item with changed contents.
     */
    override fun isTheSameItem(other: Section) = sectionId == other.sectionId
    override fun isTheSameContents(other: Section) = this == other
}
