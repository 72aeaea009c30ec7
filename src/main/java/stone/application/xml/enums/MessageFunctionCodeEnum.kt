package stone.application.xml.enums

/** Function of an acceptor message. */
enum class MessageFunctionCodeEnum {
    AuthorisationRequest,
    CompletionAdvice,
    CancellationRequest
}
