/*
 * Text-only elements of the merchant part of the activation response. Each only names its tag, and
 * BasicTag does the reading and writing.
 */
package br.com.calnolio.sdk.android.activation.data.parser.activation.elements.unmarshal.merchant

import br.com.calnolio.sdk.android.activation.data.parser.activation.elements.common.BasicTag

class SakTag : BasicTag() { override val tag = "Sak" }
class CpnyNmTag : BasicTag() { override val tag = "CpnyNm" }
class IdCdTag : BasicTag() { override val tag = "IdCd" }
class MccTag : BasicTag() { override val tag = "Mcc" }
class AkTag : BasicTag() { override val tag = "Ak" }
