/*
 * An exception type that carries only a message for Exception.
 */
package com.galnelor.back.model.exception

class InternetException(message: String) : Exception(message)
