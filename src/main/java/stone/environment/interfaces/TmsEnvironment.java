/*
 * Supplies terminal-management URLs: the report URL adds a path to the subclass's base URL, and
 * the date-time URL is fixed.
 */
package stone.environment.interfaces;

abstract public class TmsEnvironment implements EnvironmentServices {

    public String getReportUrl() {
        return getBaseUrl() + "/Report";
    }

    public String getDateTimeUrl(){
        return "https://poiactivation.acquirer.example/v1/DateTime";
    }

    protected abstract String getBaseUrl();
}
