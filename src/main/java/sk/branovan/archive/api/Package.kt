/*
 * Lets callers name the parsed result by type parameter, which becomes a Gson TypeToken's generic
 * Type.
 */
package sk.branovan.archive.api

import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

inline fun <reified T> type(): Type =
    object : TypeToken<T>() {}.type

inline fun <reified T> Network.makeCall(url: String): T? =
    makeCall(url, type<T>())
