/*
 * XStream converter that writes CancellationReasonEnum values as their code string and reads them
 * back through CancellationReasonEnum.getByCode, while canConvert limits it to that one enum
 * class.
 */
package stone.application.xml.converter

import com.thoughtworks.xstream.converters.MarshallingContext
import com.thoughtworks.xstream.converters.UnmarshallingContext
import com.thoughtworks.xstream.converters.enums.EnumConverter
import com.thoughtworks.xstream.io.HierarchicalStreamReader
import com.thoughtworks.xstream.io.HierarchicalStreamWriter
import stone.application.enums.CancellationReasonEnum

class CancellationReasonConverter : EnumConverter() {

    override fun canConvert(clazz: Class<*>): Boolean {
        return clazz == CancellationReasonEnum::class.java
    }

    override fun marshal(
        source: Any?,
        writer: HierarchicalStreamWriter?,
        context: MarshallingContext?
    ) {
        // Any other source type writes nothing, which leaves the element value empty.
        if (source is CancellationReasonEnum) {
            writer?.setValue(source.code)
        }
    }

    override fun unmarshal(
        reader: HierarchicalStreamReader?,
        context: UnmarshallingContext?
    ): Any {
        // A null reader falls back to the UNKNOWN code, so the lookup still runs.
        val code: String = reader?.value ?: CancellationReasonEnum.UNKNOWN.code
        return CancellationReasonEnum.getByCode(code)
    }
}
