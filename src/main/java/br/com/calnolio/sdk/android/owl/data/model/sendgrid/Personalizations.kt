/*
 * Gson-serialized recipient block that pairs the recipient addresses with the template data sent
 * under the dynamic_template_data key.
 */
package br.com.calnolio.sdk.android.owl.data.model.sendgrid

import br.com.calnolio.sdk.android.owl.data.model.DynamicTemplateData
import com.google.gson.annotations.SerializedName

internal data class Personalizations(
    val to: List<Email>,
    @SerializedName("dynamic_template_data")
    val dynamicTemplateData: DynamicTemplateData
)
