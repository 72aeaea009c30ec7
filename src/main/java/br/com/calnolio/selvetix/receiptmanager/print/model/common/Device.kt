package br.com.calnolio.selvetix.receiptmanager.print.model.common

/** The device a receipt is printed on: its serial and the SDK version. */
data class Device(val serial: String, val version: String)
