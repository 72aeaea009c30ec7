package stone.application.tms;

/** Management plan replacement block of a status report document. */
public class MgmtPlanRplcmnt {
}
