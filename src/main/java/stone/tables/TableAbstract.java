/*
 * Holds one record of named parameter values as public fields with matching getters and setters,
 * on top of CommandRequestAbstract. Setters store values unchanged, except that setT1DEFLABEL cuts
 * the label to 16 characters. getTABACQ returns the constant "08" rather than the stored field.
 * The four getBCD_ methods pass a stored limit and its field name to
 * ParametersConverter.getStringBcdValue and return its result. Every field is public, so code may
 * read or assign them directly and bypass these accessors.
 */
package stone.tables;

import stone.providers.commands.CommandRequestAbstract;
import stone.utils.pal.emv.ParametersConverter;

/**
 * Declared abstract though it declares no abstract method itself, so only subclasses can be
 * instantiated.
 */
abstract public class TableAbstract extends CommandRequestAbstract {

    /**
     * Written by setTABACQ and readable directly, but getTABACQ never reads it.
     */
    public String TABACQ;
    /**
     * Every String field starts as null and stays null until set, so any getter may return null.
     */
    public String TABRECIDX;
    /**
     * Each T1-prefixed setter stores its argument as given, with no null, length or format check,
     * except setT1DEFLABEL.
     */
    public String T1AID;
    public String T1APPTYPE;
    /**
     * Assigning this public field directly skips the 16-character cut that setT1DEFLABEL applies.
     */
    public String T1DEFLABEL;
    public String T1ICCSTD;
    public String T1APPVER1;
    public String T1APPVER2;
    public String T1APPVER3;
    public String T1TRMCNTRY;
    public String T1TRMCURR;
    public String T1TRMCRREXP;
    public String T1MERCHID;
    public String T1MCC;
    public String T1TRMID;
    public String T1TRMCAPAB;
    public String T1ADDTRMCP;
    public String T1TRMTYP;
    public String T1TACDEF;
    public String T1TACDEN;
    public String T1TACONL;
    public String T1FLRLIMIT;
    public String T1TCC;
    public String T1CTLSZEROAM;
    public String T1CTLSMODE;
    /**
     * This field, T1CTLSFLRLIM, T1CTLSCVMLIM and T1CTLSMBTLIM are the only fields passed to
     * ParametersConverter. Each getBCD_ getter reads the current value on every call and caches
     * nothing.
     */
    public String T1CTLSTRNLIM;
    public String T1CTLSFLRLIM;
    //Limite para Requerer verificação do cliente
    public String T1CTLSCVMLIM;
    public String T1CTLSAPPVER;
    public String T1RUF1;
    public String T1TDOLDEF;
    public String T1DDOLDEF;
    public String T1ARCOFFLN;
    public String T1CTLSTACDEF;
    public String T1CTLSTACDEN;
    public String T1CTLSTACONL;
    /**
     * T2-prefixed fields are stored the same way; no method here relates them to the T1 fields.
     */
    public String T2RID;
    public String T2CAPKIDX;
    public String T2RUF1;
    public String T2EXP;
    public String T2MOD;
    /**
     * The only non-String field; it defaults to false and its getter is named isT2CHKSTAT.
     */
    public boolean T2CHKSTAT;
    /**
     * Stored as given; this class neither computes it nor compares it with T2MOD or T2EXP.
     */
    public String T2CHECKSUM;
    public String T2RUF2;

    public String T1CTLSTRMCP;
    public String T1MOBCVM;
    public String T1CTLSADDTC;
    /**
     * Read by getBCD_T1CTLSMBTLIM at call time.
     */
    public String T1CTLSMBTLIM;
    public String T1CTLSISSSCR;

    /**
     * Returns the literal "08" on every call, whatever setTABACQ stored; read the TABACQ field
     * itself to get the stored value.
     */
    public String getTABACQ() {
        return "08";
    }

    public void setTABACQ(String TABACQ) {
        this.TABACQ = TABACQ;
    }

    public String getTABRECIDX() {
        return TABRECIDX;
    }

    public void setTABRECIDX(String TABRECIDX) {
        this.TABRECIDX = TABRECIDX;
    }

    /**
     * Getters like this one return the stored reference as is, with no default substituted for
     * null.
     */
    public String getT1AID() {
        return T1AID;
    }

    public void setT1AID(String T1AID) {
        this.T1AID = T1AID;
    }

    public String getT1APPTYPE() {
        return T1APPTYPE;
    }

    public void setT1APPTYPE(String T1APPTYPE) {
        this.T1APPTYPE = T1APPTYPE;
    }

    public String getT1DEFLABEL() {
        return T1DEFLABEL;
    }

    /**
     * Keeps at most the first 16 characters: a 20-character label is stored as its first 16, and a
     * label of 16 or fewer is stored unchanged. A null argument throws NullPointerException from
     * length().
     */
    public void setT1DEFLABEL(String T1DEFLABEL) {
        if (T1DEFLABEL.length() > 16) {
            this.T1DEFLABEL = T1DEFLABEL.substring(0, 16);
        } else {
            this.T1DEFLABEL = T1DEFLABEL;
        }
    }

    public String getT1ICCSTD() {
        return T1ICCSTD;
    }

    public void setT1ICCSTD(String T1ICCSTD) {
        this.T1ICCSTD = T1ICCSTD;
    }

    public String getT1APPVER1() {
        return T1APPVER1;
    }

    public void setT1APPVER1(String T1APPVER1) {
        this.T1APPVER1 = T1APPVER1;
    }

    public String getT1APPVER2() {
        return T1APPVER2;
    }

    public void setT1APPVER2(String T1APPVER2) {
        this.T1APPVER2 = T1APPVER2;
    }

    public String getT1APPVER3() {
        return T1APPVER3;
    }

    public void setT1APPVER3(String T1APPVER3) {
        this.T1APPVER3 = T1APPVER3;
    }

    public String getT1TRMCNTRY() {
        return T1TRMCNTRY;
    }

    public void setT1TRMCNTRY(String T1TRMCNTRY) {
        this.T1TRMCNTRY = T1TRMCNTRY;
    }

    public String getT1TRMCURR() {
        return T1TRMCURR;
    }

    public void setT1TRMCURR(String T1TRMCURR) {
        this.T1TRMCURR = T1TRMCURR;
    }

    public String getT1TRMCRREXP() {
        return T1TRMCRREXP;
    }

    public void setT1TRMCRREXP(String T1TRMCRREXP) {
        this.T1TRMCRREXP = T1TRMCRREXP;
    }

    public String getT1MERCHID() {
        return T1MERCHID;
    }

    public void setT1MERCHID(String T1MERCHID) {
        this.T1MERCHID = T1MERCHID;
    }

    public String getT1MCC() {
        return T1MCC;
    }

    public void setT1MCC(String T1MCC) {
        this.T1MCC = T1MCC;
    }

    public String getT1TRMID() {
        return T1TRMID;
    }

    public void setT1TRMID(String T1TRMID) {
        this.T1TRMID = T1TRMID;
    }

    public String getT1TRMCAPAB() {
        return T1TRMCAPAB;
    }

    public void setT1TRMCAPAB(String T1TRMCAPAB) {
        this.T1TRMCAPAB = T1TRMCAPAB;
    }

    public String getT1ADDTRMCP() {
        return T1ADDTRMCP;
    }

    public void setT1ADDTRMCP(String T1ADDTRMCP) {
        this.T1ADDTRMCP = T1ADDTRMCP;
    }

    public String getT1TRMTYP() {
        return T1TRMTYP;
    }

    public void setT1TRMTYP(String T1TRMTYP) {
        this.T1TRMTYP = T1TRMTYP;
    }

    public String getT1TACDEF() {
        return T1TACDEF;
    }

    public void setT1TACDEF(String T1TACDEF) {
        this.T1TACDEF = T1TACDEF;
    }

    public String getT1TACDEN() {
        return T1TACDEN;
    }

    public void setT1TACDEN(String T1TACDEN) {
        this.T1TACDEN = T1TACDEN;
    }

    public String getT1TACONL() {
        return T1TACONL;
    }

    public void setT1TACONL(String T1TACONL) {
        this.T1TACONL = T1TACONL;
    }

    public String getT1FLRLIMIT() {
        return T1FLRLIMIT;
    }

    public void setT1FLRLIMIT(String T1FLRLIMIT) {
        this.T1FLRLIMIT = T1FLRLIMIT;
    }

    public String getT1TCC() {
        return T1TCC;
    }

    public void setT1TCC(String T1TCC) {
        this.T1TCC = T1TCC;
    }

    public String getT1CTLSZEROAM() {
        return T1CTLSZEROAM;
    }

    public void setT1CTLSZEROAM(String T1CTLSZEROAM) {
        this.T1CTLSZEROAM = T1CTLSZEROAM;
    }

    public String getT1CTLSMODE() {
        return T1CTLSMODE;
    }

    public void setT1CTLSMODE(String T1CTLSMODE) {
        this.T1CTLSMODE = T1CTLSMODE;
    }

    public String getT1CTLSTRNLIM() {
        return T1CTLSTRNLIM;
    }

    /**
     * getBCD_T1CTLSTRNLIM converts whatever this stores, so set it before calling that getter.
     */
    public void setT1CTLSTRNLIM(String T1CTLSTRNLIM) {
        this.T1CTLSTRNLIM = T1CTLSTRNLIM;
    }

    public String getT1CTLSFLRLIM() {
        return T1CTLSFLRLIM;
    }

    /**
     * Supplies the value getBCD_T1CTLSFLRLIM passes on.
     */
    public void setT1CTLSFLRLIM(String T1CTLSFLRLIM) {
        this.T1CTLSFLRLIM = T1CTLSFLRLIM;
    }

    public String getT1CTLSCVMLIM() {
        return T1CTLSCVMLIM;
    }

    /**
     * Supplies the value getBCD_T1CTLSCVMLIM passes on.
     */
    public void setT1CTLSCVMLIM(String T1CTLSCVMLIM) {
        this.T1CTLSCVMLIM = T1CTLSCVMLIM;
    }

    public String getT1CTLSAPPVER() {
        return T1CTLSAPPVER;
    }

    public void setT1CTLSAPPVER(String T1CTLSAPPVER) {
        this.T1CTLSAPPVER = T1CTLSAPPVER;
    }

    public String getT1RUF1() {
        return T1RUF1;
    }

    public void setT1RUF1(String T1RUF1) {
        this.T1RUF1 = T1RUF1;
    }

    public String getT1TDOLDEF() {
        return T1TDOLDEF;
    }

    public void setT1TDOLDEF(String T1TDOLDEF) {
        this.T1TDOLDEF = T1TDOLDEF;
    }

    public String getT1DDOLDEF() {
        return T1DDOLDEF;
    }

    public void setT1DDOLDEF(String T1DDOLDEF) {
        this.T1DDOLDEF = T1DDOLDEF;
    }

    public String getT1ARCOFFLN() {
        return T1ARCOFFLN;
    }

    public void setT1ARCOFFLN(String T1ARCOFFLN) {
        this.T1ARCOFFLN = T1ARCOFFLN;
    }

    public String getT1CTLSTACDEF() {
        return T1CTLSTACDEF;
    }

    public void setT1CTLSTACDEF(String T1CTLSTACDEF) {
        this.T1CTLSTACDEF = T1CTLSTACDEF;
    }

    public String getT1CTLSTACDEN() {
        return T1CTLSTACDEN;
    }

    public void setT1CTLSTACDEN(String T1CTLSTACDEN) {
        this.T1CTLSTACDEN = T1CTLSTACDEN;
    }

    public String getT1CTLSTACONL() {
        return T1CTLSTACONL;
    }

    public void setT1CTLSTACONL(String T1CTLSTACONL) {
        this.T1CTLSTACONL = T1CTLSTACONL;
    }

    public String getT2RID() {
        return T2RID;
    }

    public void setT2RID(String T2RID) {
        this.T2RID = T2RID;
    }

    public String getT2CAPKIDX() {
        return T2CAPKIDX;
    }

    public void setT2CAPKIDX(String T2CAPKIDX) {
        this.T2CAPKIDX = T2CAPKIDX;
    }

    public String getT2RUF1() {
        return T2RUF1;
    }

    public void setT2RUF1(String T2RUF1) {
        this.T2RUF1 = T2RUF1;
    }

    public String getT2EXP() {
        return T2EXP;
    }

    public void setT2EXP(String T2EXP) {
        this.T2EXP = T2EXP;
    }

    public String getT2MOD() {
        return T2MOD;
    }

    public void setT2MOD(String T2MOD) {
        this.T2MOD = T2MOD;
    }

    /**
     * Returns false until setT2CHKSTAT(true) is called or the field is assigned directly.
     */
    public boolean isT2CHKSTAT() {
        return T2CHKSTAT;
    }

    public void setT2CHKSTAT(boolean T2CHKSTAT) {
        this.T2CHKSTAT = T2CHKSTAT;
    }

    public String getT2CHECKSUM() {
        return T2CHECKSUM;
    }

    public void setT2CHECKSUM(String T2CHECKSUM) {
        this.T2CHECKSUM = T2CHECKSUM;
    }

    public String getT2RUF2() {
        return T2RUF2;
    }

    public void setT2RUF2(String T2RUF2) {
        this.T2RUF2 = T2RUF2;
    }

    public String getT1CTLSTRMCP() {
        return T1CTLSTRMCP;
    }

    public void setT1CTLSTRMCP(String T1CTLSTRMCP) {
        this.T1CTLSTRMCP = T1CTLSTRMCP;
    }

    public String getT1MOBCVM() {
        return T1MOBCVM;
    }

    public void setT1MOBCVM(String T1MOBCVM) {
        this.T1MOBCVM = T1MOBCVM;
    }

    public String getT1CTLSADDTC() {
        return T1CTLSADDTC;
    }

    public void setT1CTLSADDTC(String T1CTLSADDTC) {
        this.T1CTLSADDTC = T1CTLSADDTC;
    }

    public String getT1CTLSMBTLIM() {
        return T1CTLSMBTLIM;
    }

    /**
     * Supplies the value getBCD_T1CTLSMBTLIM passes on.
     */
    public void setT1CTLSMBTLIM(String T1CTLSMBTLIM) {
        this.T1CTLSMBTLIM = T1CTLSMBTLIM;
    }

    public String getT1CTLSISSSCR() {
        return T1CTLSISSSCR;
    }

    public void setT1CTLSISSSCR(String T1CTLSISSSCR) {
        this.T1CTLSISSSCR = T1CTLSISSSCR;
    }

    /**
     * Passes the stored T1CTLSTRNLIM and the literal name "T1CTLSTRNLIM" to
     * ParametersConverter.getStringBcdValue and returns its result unchanged. The field keeps its
     * value because the call receives only a reference to an immutable String.
     */
    public String getBCD_T1CTLSTRNLIM() {
        return ParametersConverter.getStringBcdValue(T1CTLSTRNLIM, "T1CTLSTRNLIM");
    }

    /**
     * Same pattern for T1CTLSFLRLIM; the name literal must be kept in step with the field if
     * either is renamed.
     */
    public String getBCD_T1CTLSFLRLIM() {
        return ParametersConverter.getStringBcdValue(T1CTLSFLRLIM, "T1CTLSFLRLIM");
    }

    /**
     * Same pattern for T1CTLSCVMLIM, including the matching name literal.
     */
    public String getBCD_T1CTLSCVMLIM() {
        return ParametersConverter.getStringBcdValue(T1CTLSCVMLIM, "T1CTLSCVMLIM");
    }

    /**
     * Same pattern for T1CTLSMBTLIM, including the matching name literal.
     */
    public String getBCD_T1CTLSMBTLIM() {
        return ParametersConverter.getStringBcdValue(T1CTLSMBTLIM, "T1CTLSMBTLIM");
    }

}
