/*
 * Typed readers over the loader's maps: each casts the stored value and yields null when the key
 * is absent or holds another type.
 */
@file:JvmName("XmlLoaderKt")

package br.com.calnolio.sdk.android.infrastructure.xml.loader

@Suppress("UNCHECKED_CAST")
fun Map<String, Any?>.getList(key: String): List<Map<String, String>>? =
    get(key) as? List<Map<String, String>>

fun Map<String, Any?>.getListOrEmpty(key: String): List<Map<String, String>> =
    getList(key = key) ?: emptyList()

/**
 * toInt throws NumberFormatException for non-numeric text such as "1.5".
 */
fun Map<String, Any>.getInt(key: String): Int? =
    (get(key) as? String)?.toInt()

fun Map<String, Any>.getString(key: String) =
    get(key) as? String

fun Map<String, Any>.getStringOrEmpty(key: String): String =
    getString(key = key) ?: ""

/**
 * toBoolean yields true only for "true" in any letter case, so "1" gives false.
 */
fun Map<String, Any>.getBoolean(key: String) =
    (get(key) as? String)?.toBoolean()

fun Map<String, Any>.getBooleanOrFalse(key: String) = getBoolean(key = key) ?: false
