/*
 * Parses XML text into lookups keyed by slash-joined element paths and answers typed queries on
 * them. On first use, createDirectories walks the parser events, collecting each element's
 * non-blank text under its path plus every start-tag name. createIndexValues then turns repeated
 * or listNodes-marked paths into lists of row maps and the rest into single strings. The Direct
 * getters first resolve a trailing path fragment to a full path with searchDirectTag.
 */
package br.com.calnolio.sdk.android.infrastructure.xml.loader

import java.io.Reader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * The reader is read only when a lookup first touches directories, so it must stay open until
 * then; listNodes holds parent paths whose children always form lists.
 */
internal class XmlLoader(
    reader: Reader,
    listNodes: List<String> = emptyList()
) {

    private val directories: Map<String, List<String>> by lazy {
        createDirectories(getXmlParser(reader))
    }

    private val tags: List<String> by lazy {
        directories[AVAILABLE_TAGS_DIRECTORY_KEY] ?: emptyList()
    }

    private val indexValues: Map<String, Any> by lazy {
        createIndexValues(
            directories = directories,
            listNodes = listNodes
        )
    }

    private fun getXmlParser(reader: Reader): XmlPullParser {
        // Namespace processing is off, so names keep prefixes as written, e.g. "ns:item", and
        // paths are built from those raw names.
        val factory = XmlPullParserFactory.newInstance().apply {
            setNamespaceAware(false)

        }

        return factory.newPullParser().apply {
            setFeature(
                XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                false
            )

            setInput(reader)
        }
    }

    /**
     * tagTree is the stack of open elements; each call handles one event and recurses on
     * xml.next() with the same accumulators.
     */
    private tailrec fun createDirectories(
        xml: XmlPullParser,
        eventType: Int = xml.eventType,
        directories: MutableMap<String, MutableList<String>> = mutableMapOf(),
        tagTree: MutableList<String> = mutableListOf()
    ): Map<String, MutableList<String>> {

        if (eventType == XmlPullParser.END_DOCUMENT)
            return directories

        if (eventType == XmlPullParser.START_TAG) {
            // Pushed before any text arrives, so text inside b under a files under "a/b".
            tagTree.add(xml.name)

            // Every element name, repeats included, whether or not it has text; hasTag reads it.
            directories
                .getOrPut(AVAILABLE_TAGS_DIRECTORY_KEY) { mutableListOf() }
                .add(xml.name)
        }

        // Skips indentation and other whitespace-only text, so it creates no entries.
        if (eventType == XmlPullParser.TEXT && !xml.isWhitespace) {
            val value = xml.text
            val key = tagTree.joinToString("/")

            directories
                .getOrPut(key) { mutableListOf() }
                .add(value)
        }

        // Popping the closed element keeps the joined path equal to the open elements for the next
        // text event.
        if (eventType == XmlPullParser.END_TAG) {
            tagTree
                .removeAt(tagTree.size - 1)
        }

        // Recursion advances one parser event per call; tailrec compiles it into a loop, so
        // large documents do not grow the stack.
        return createDirectories(
            xml = xml,
            eventType = xml.next(),
            directories = directories,
            tagTree = tagTree
        )
    }

    /**
     * Example: "r/item/id" -> ["1","2"] and "r/item/name" -> ["x","y"] share name "r/item" and
     * become [{id=1, name=x}, {id=2, name=y}] under it, while "r/total" -> ["5"] stays as
     * "r/total" = "5".
     */
    private fun createIndexValues(
        directories: Map<String, List<String>>,
        listNodes: List<String>,
    ): Map<String, Any> {
        val indexValues = mutableMapOf<String, Any>()

        directories.forEach { (dirName, dirValue) ->
            val name = dirName.substringBeforeLast("/")

            // Repeated text or a parent path listed in listNodes makes list data; otherwise the
            // full path keeps its single value.
            if (dirValue.size > 1 || listNodes.contains(name)) {
                val nameItem = dirName.substringAfterLast("/")

                val indexValueList: MutableList<MutableMap<String, String>> = indexValues.getOrPut(name) {
                    mutableListOf<MutableMap<String, String>>()
                } as MutableList<MutableMap<String, String>>

                // The i-th value of each child path lands in the i-th row, rows being added on
                // demand, so siblings pair up by order of appearance.
                dirValue.forEachIndexed { index, value ->
                    if (indexValueList.size > index)
                        indexValueList[index][nameItem] = value
                    else {
                        indexValueList.add(
                            mutableMapOf()
                        )
                        indexValueList.last()[nameItem] = value
                    }
                }
            } else {
                indexValues[dirName] = dirValue.first()
            }
        }

        return indexValues
    }

    /**
     * If key is 'state', result is:
     *  - Input: 'a/b/c/state'
     *  - Output: 'a/b/c/state'
     */
    private fun searchDirectTag(source: Map<String, Any>, key: String): String? {
        // Blank segments are dropped, so "/c/state" and "c/state" both become ["c","state"], which
        // matches "a/b/c/state" by its last two segments.
        val directTags = "$key"
            .split("/")
            .filter { it.isNotBlank() }

        if (directTags.isEmpty()) return null

        // The string suffix test only pre-filters; the segment comparison below rejects
        // "a/mystate" for "state", and the first match in map order, which follows the document,
        // is returned.
        source.forEach { (tagPath, _) ->
            if (tagPath.endsWith(directTags.last())) {
                val existingTags = tagPath
                    .split("/")
                    .filter { it.isNotBlank() }

                if (existingTags.size < directTags.size) return@forEach

                val subTagsToCompare = existingTags.subList(
                    fromIndex = existingTags.size - directTags.size,
                    toIndex = existingTags.size
                )

                if (subTagsToCompare == directTags) {
                    return tagPath
                }
            }
        }

        return null
    }

    private fun getPathByDirectTag(key: String): String? =
        searchDirectTag(
            source = directories,
            key = key
        )

    private fun getPathByDirectTagList(key: String): String? =
        searchDirectTag(
            source = indexValues,
            key = key
        )

    fun getInt(key: String): Int? = indexValues.getInt(key = key)

    fun getDirectInt(key: String): Int? {
        // The path comes from directories but is read from indexValues, so a path grouped into a
        // list gives null.
        val tagPath: String = getPathByDirectTag(key = key) ?: return null
         return indexValues.getInt(key = tagPath)
    }

    fun getStringFromList(key: String): String? {
        // A path grouped into a list has no string in indexValues, so the first raw text at that
        // path is used.
        return indexValues.getString(key = key)
            ?: directories[key]?.first()
    }

    fun getStringFromListOrEmpty(key: String): String {
        return getStringFromList(key) ?: ""
    }

    fun getDirectStringFromList(key: String): String? {
        val tagPath: String = getPathByDirectTag(key = key) ?: return null

        return getStringFromList(key = tagPath)
    }

    fun getDirectStringFromListOrEmpty(key: String): String {
        val tagPath: String = getPathByDirectTag(key = key) ?: return ""

        return getStringFromList(key = tagPath) ?: ""
    }

    fun getString(key: String): String? = indexValues.getString(key = key)

    fun getStringOrEmpty(key: String): String = indexValues.getStringOrEmpty(key = key)

    fun getDirectString(key: String): String? {
        val tagPath: String = getPathByDirectTag(key = key) ?: return null

        return getString(key = tagPath)
    }

    fun getDirectStringOrEmpty(key: String): String =
        getDirectString(key = key) ?: ""

    fun getList(key: String): List<Map<String, String>>? =
        indexValues.getList(key = key)

    fun getListOrEmpty(key: String): List<Map<String, String>> =
        indexValues.getListOrEmpty(key = key)

    fun getDirectList(key: String): List<Map<String, String>>? {
        // List keys are parent paths that exist only in indexValues, so the suffix search runs
        // there.
        val tagPath = getPathByDirectTagList(key = key) ?: return null

        return getList(key = tagPath)
    }

    fun getDirectListOrEmpty(key: String): List<Map<String, String>> =
        getDirectList(key = key) ?: emptyList()

    /**
     * Matches bare element names, not paths.
     */
    fun hasTag(key: String): Boolean =
        tags.contains(key)

    /**
     * True when any collected key contains path as a substring, e.g. "b/c" in "a/b/c/d".
     */
    fun hasPath(path: String): Boolean =
        mutableMapOf<String, List<String>>().apply {
            directories.forEach { (key, value) ->
                if (key.contains(path)) {
                    put(key, value)
                }
            }
        }.isNotEmpty()

    fun getBoolean(key: String) = indexValues.getBoolean(key = key)

    fun getBooleanOrFalse(key: String) = getBoolean(key = key) ?: false

    fun getDirectBoolean(key: String): Boolean? {
        val tagPath: String = getPathByDirectTag(key = key) ?: return null

        return indexValues.getBoolean(key = tagPath)
    }

    fun getDirectBooleanOrFalse(key: String) =
        getDirectBoolean(key = key) ?: false

    companion object {
        private const val AVAILABLE_TAGS_DIRECTORY_KEY = "AVAILABLE_TAGS_DIRECTORY"
    }
}
