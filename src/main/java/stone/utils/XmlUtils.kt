package stone.utils

import com.thoughtworks.xstream.XStream

/**
 * XML of the acceptor messages, through XStream and the classes' annotations.
 */
object XmlUtils {
    /**
     * A new XStream is built per call; only the given classes may be read, and unknown elements
     * are skipped instead of failing.
     */
    private fun xStream(classes: Array<Class<*>>) = XStream().apply {
        allowTypes(classes)
        processAnnotations(classes)
        ignoreUnknownElements()
    }

    @JvmStatic
    fun deserializeXml(classes: Array<Class<*>>, xml: String): Any = xStream(classes).fromXML(xml)

    @JvmStatic
    fun serializeObject(classes: Array<Class<*>>, objectToSerialize: Any): String = xStream(classes).toXML(objectToSerialize)
}
