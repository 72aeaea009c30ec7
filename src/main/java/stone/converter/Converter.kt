package stone.converter

/** Converts an input to another shape. */
interface Converter<I, O> {
    fun from(input: I): O
}
