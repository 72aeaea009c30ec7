/*
 * Lazily builds the capture object graph once for this singleton. One parser and one
 * ConnectionManager for the capture endpoint are shared by an advanced and a basic HTTP transport,
 * and each transport is wrapped in its own CaptureRepository.
 */
package br.com.calnolio.sdk.android.auth.capture.di

import br.com.calnolio.sdk.android.auth.capture.data.parser.authorization.CaptureParser
import br.com.calnolio.sdk.android.auth.capture.data.repository.CaptureRepository
import br.com.calnolio.sdk.android.transport.domain.connection.ConnectionManager
import br.com.calnolio.sdk.android.transport.domain.connection.model.ConnectionData
import br.com.calnolio.sdk.android.transport.domain.model.EndpointType
import br.com.calnolio.sdk.android.transport.domain.repository.CommonPriorityHostRepository
import br.com.calnolio.sdk.android.transport.domain.request.AdvancedHttp
import br.com.calnolio.sdk.android.transport.domain.request.Http
import br.com.calnolio.sdk.android.transport.domain.request.contract.HttpContract

internal object CaptureComponent {

  /**
   * by lazy uses the synchronized mode by default, so concurrent first access creates each value
   * only once.
   */
  val captureParser: CaptureParser by lazy { CaptureParser() }

  /**
   * Both transports receive this same instance, so any state it holds is shared between them.
   */
  val connectionManager: ConnectionManager by lazy { ConnectionManager(CommonPriorityHostRepository(EndpointType.CAPTURE), ConnectionData()) }

  val captureAdvancedHttp: HttpContract by lazy { AdvancedHttp(connectionManager) }
  val captureBasicHttp: HttpContract by lazy { Http(connectionManager) }

  val captureAdvancedRepository: CaptureRepository by lazy { CaptureRepository(captureAdvancedHttp, captureParser) }
  val captureBasicRepository: CaptureRepository by lazy { CaptureRepository(captureBasicHttp, captureParser) }
}
