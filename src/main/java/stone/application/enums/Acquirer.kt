package stone.application.enums

enum class Acquirer {
    STONE,
    ELAVON
}
