package com.galnelor.back.utils.gson

/**
 * Annotation that tells SerializableAsNullConverter to write the field
 * even when its value is null.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class SerializeNull
