/*
 * Pairs a raw response string with an output value of any type.
 */
package app.contacts

class ApiResult(val response: String, val output: Any)
