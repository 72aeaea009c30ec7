package stone.application.tms.subclass;

/** Acceptor configuration update block of a status report document. */
public class AcceptorConfigurationUpdateData {
}
