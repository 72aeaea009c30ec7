/*
 * Maps a data-container environment to the PHC constant of the same name. Unknown names throw
 * IllegalArgumentException.
 */
package br.com.calnolio.selvetix.phc.client.utils

import br.com.calnolio.selvetix.datacontainer.api.system.config.EnvironmentEnum
import br.com.calnolio.selvetix.phc.client.model.EnvironmentEnum as PHCEnvironmentEnum

fun EnvironmentEnum.toPHCEnvironment(): PHCEnvironmentEnum = PHCEnvironmentEnum.valueOf(name)
