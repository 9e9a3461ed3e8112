/*
 * Loads the list of shows with their sections from the URL that crossroads gives and keeps it in
 * memory for twelve hours. Every public lookup goes through structure(), which holds this
 * instance's lock and either returns the cached map or fetches a new one. Fetching turns each
 * titled item into a Show key with a list of Sections. The lookups throw ContentError.DataMissing
 * when the fetch returns nothing or no show matches.
 */
package sk.branovan.archive.api

import com.google.gson.reflect.TypeToken
import sk.branovan.archive.computeStableHash
import sk.branovan.archive.presentation.model.Section
import sk.branovan.archive.presentation.model.Show
import sk.branovan.archive.util.ContentError

class ShowStructure(private val network: Network, private val crossroads: Crossroads) {

    /**
     * The cached map and the time it was stored, both read and written only under the lock; null
     * means nothing has been fetched yet.
     */
    private var data: Map<Show, List<Section>>? = null
    private var dataTimestamp: Long = 0

    fun allShows(): Set<Show> = structure().keys

    fun sectionsForShow(showId: Long): Pair<Show, List<Section>> {
        val show = structure().entries.find { it.key.showId == showId } ?: throw ContentError.DataMissing
        return show.toPair()
    }
    fun sectionsForSection(sectionId: String): Pair<Show, List<Section>> {
        // A section id matches either the show's own sectionId or any of its listed sections, and
        // the first matching entry of the HashMap wins.
        val show = structure().entries.find { it.key.sectionId == sectionId || it.value.any { it.sectionId == sectionId } } ?: throw ContentError.DataMissing
        return show.toPair()
    }

    private fun structure(): Map<Show, List<Section>> = synchronized(this) { cachedStructure() ?: fetchStructure() }

    private fun cachedStructure(): Map<Show, List<Section>>? {
        val data = data
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, so data that is twelve hours old or older counts as
        // stale.
        return if (data != null && System.currentTimeMillis() - dataTimestamp < 12 * 60 * 60 * 1000) data else null
    }

    /**
     * The lock is reentrant, so taking it again when called from structure() does not block.
     */
    private fun fetchStructure(): Map<Show, List<Section>> = synchronized(this) {
        val url = crossroads.showStructureUrl()
        val showType = object : TypeToken<List<Item?>>() {}.type
        val items: List<Item?> = network.makeCall(url, showType) ?: throw ContentError.DataMissing
        val sectionsForShow = hashMapOf<Show, List<Section>>()
        for (item in items) {
            println("Processing ${item?.title}")
            if (item?.title != null) {
                val show = Show(computeStableHash(item.title), item.title, item.extra?.toIntOrNull(), item.thumbnail ?: "", item.id)
                val sectionCount = item.subsections?.section?.size ?: 0
                // An item without subsections becomes its own single section if it has an id;
                // otherwise the show is left out.
                if (sectionCount == 0) {
                    (item.asSection())?.let {
                        sectionsForShow[show] = listOf(it)
                    }
                } else {
                    val sections: List<Section>? = item.subsections?.section?.mapNotNull { it?.asSection() }
                    // Shows whose subsections all lack an id or a title are left out of the map.
                    if (sections != null && sections.isNotEmpty()) {
                        sectionsForShow[show] = sections
                    }
                }
            }
        }
        println("Show structure: $sectionsForShow")
        // The cache and timestamp change only after a full fetch, because a failed call throws
        // before reaching this point.
        data = sectionsForShow
        dataTimestamp = System.currentTimeMillis()
        sectionsForShow
    }

    private class Item(val id: String?, val title: String?, val thumbnail: String?, val extra: String?, val subsections: Subsections?) {
        fun asSection(): Section? =
            if (id == null || title == null) null
            else Section(id, title)
    }
    private class Subsections(val section: List<Item?>?)

}
