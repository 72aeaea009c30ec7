package br.com.calnolio.sdk.android.owl.data.model

/**
 * The data a dynamic e-mail template is filled with.
 */
interface DynamicTemplateData
