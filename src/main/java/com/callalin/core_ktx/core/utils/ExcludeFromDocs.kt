package com.callalin.core_ktx.core.utils

/**
 * Marks a public class that the public API documentation leaves out.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class ExcludeFromDocs
