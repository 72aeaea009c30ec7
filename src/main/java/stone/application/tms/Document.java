/*
 * Maps a single XML Document root for XStream: a fixed xmlns attribute plus three optional child
 * elements, AccptrCfgtnUpd, StsRpt and MgmtPlanRplcmnt. Each child is held as an object set
 * through plain setters, and any child never set stays null on the object.
 */
package stone.application.tms;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import stone.application.tms.subclass.AcceptorConfigurationUpdateData;
import stone.application.tms.subclass.StatusReportData;

@XStreamAlias("Document")
public class Document {
    /**
     * Final with a constant initializer, so every instance carries the same namespace, and XStream
     * writes it as an attribute of Document rather than as a child element.
     */
    @XStreamAsAttribute
    final String xmlns = "urn:StatusReportV02.1";

    @XStreamAlias("AccptrCfgtnUpd")
    private AcceptorConfigurationUpdateData acceptorConfigurationUpdateData;

    @XStreamAlias("StsRpt")
    private StatusReportData statusReport;

    @XStreamAlias("MgmtPlanRplcmnt")
    private MgmtPlanRplcmnt mgmtPlanRplcmnt;

    public String getXmlns(){
        return xmlns;
    }

    public StatusReportData getStatusReport() {
        return statusReport;
    }

    public void setStatusReport(StatusReportData statusReport) {
        this.statusReport = statusReport;
    }

    public MgmtPlanRplcmnt getMgmtPlanRplcmnt() {
        return mgmtPlanRplcmnt;
    }

    public void setMgmtPlanRplcmnt(MgmtPlanRplcmnt mgmtPlanRplcmnt) {
        this.mgmtPlanRplcmnt = mgmtPlanRplcmnt;
    }

    /**
     * Second name for the statusReport field: getStatusReport and getStatusReportData return the
     * same object, and either setter overwrites it.
     */
    public StatusReportData getStatusReportData() {
        return statusReport;
    }

    public void setStatusReportData(StatusReportData statusReportData) {
        this.statusReport = statusReportData;
    }

    public AcceptorConfigurationUpdateData getAcceptorConfigurationUpdateData() {
        return acceptorConfigurationUpdateData;
    }

    public void setAcceptorConfigurationUpdateData(AcceptorConfigurationUpdateData acceptorConfigurationUpdateData) {
        this.acceptorConfigurationUpdateData = acceptorConfigurationUpdateData;
    }
}
