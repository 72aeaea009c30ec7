/*
 * The device for Enviroment: its identification, its system name and one Component. The
 * Component's identification and Status are created with the object, so they are never null.
 */
package stone.application.xml.classes;

/** The point of interaction (device) and its component. */
public class PoiData {
    private GenericIdentification identification;
    private String systemName;
    /**
     * Final and built here, so callers fill it in through getComponent and cannot replace it.
     */
    private final Component component = new Component();

    public GenericIdentification getIdentification() { return identification; }
    public void setIdentification(GenericIdentification value) { identification = value; }
    public String getSystemName() { return systemName; }
    public void setSystemName(String value) { systemName = value; }
    public Component getComponent() { return component; }

    /** A component of the device: its identification and status. */
    public static class Component {
        private final GenericIdentification identification = new GenericIdentification();
        private final Status status = new Status();

        public GenericIdentification getIdentification() { return identification; }
        public Status getStatus() { return status; }
    }

    /**
     * Wraps one status string, which is null until setStatus is called.
     */
    public static class Status {
        private String status;

        public String getStatus() { return status; }
        public void setStatus(String value) { status = value; }
    }
}
