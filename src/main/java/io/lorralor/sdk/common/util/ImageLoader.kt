/*
 * Chooses an image loading backend from whether Glide is on the classpath and hands out a new
 * loader for that backend on each get call.
 */
package io.lorralor.sdk.common.util

import android.content.Context
import android.widget.ImageView

import io.lorralor.sdk.common.util.imageLoader.DummyLoader
import io.lorralor.sdk.common.util.imageLoader.GlideLoader

interface ImageLoader {

    private enum class LoaderType {
        GLIDE,
        NONE
    }

    companion object {

        // Glide is used only when it is present on the classpath
        private val loaderType : LoaderType = if(isClassAvailable("com.bumptech.glide.Glide")) LoaderType.GLIDE else LoaderType.NONE

        fun get(context : Context) : ImageLoader = when (loaderType) {
                LoaderType.GLIDE -> GlideLoader(context)
                LoaderType.NONE -> DummyLoader(context)
            }

        private fun isClassAvailable(className: String): Boolean {
            return try {
                Class.forName(className)
                true
            } catch (e: Throwable) {
                false
            }
        }
    }

    /**
     * Every callback defaults to a no-op.
     */
    fun load(url : String?, imageView: ImageView, success:()->Unit = {}, failure:()->Unit = {}, complete:()->Unit = {})

    /**
     * Forwards to the full overload with three no-op callbacks.
     */
    fun load(url : String?, imageView: ImageView) = load(url ,imageView,  {}, {}, {})


}
