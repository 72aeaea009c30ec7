/*
 * Holds a list of excluded module names, empty by default.
 */
package br.com.calnolio.selvetix.plugin.builder.configuration

public class StoneBuildConfiguration {

    public var excludedModules: List<String> = listOf<String>()
}
