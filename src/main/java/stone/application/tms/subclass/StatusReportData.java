package stone.application.tms.subclass;

/** Status report block of a status report document. */
public class StatusReportData {
}
