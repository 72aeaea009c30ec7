package stone.environment.interfaces;

/**
 * Addresses of the services of one environment.
 */
public interface EnvironmentServices {
}
