/*
 * Adds custom options to Glide's generated request API: a default profile-picture placeholder and
 * fixed pixel sizes for user images. Each @GlideOption static method becomes a chainable option
 * and only wraps a call on the options it receives.
 */
package com.zenneto.util.glide

import com.adopteunmec.androides.R
import com.bumptech.glide.annotation.GlideExtension
import com.bumptech.glide.annotation.GlideOption
import com.bumptech.glide.request.BaseRequestOptions

@GlideExtension
object MyGlideExtension {

    val thumbnail = 0.3f

    @GlideOption
    @JvmStatic
    fun aumPlaceholder(options: BaseRequestOptions<*>): BaseRequestOptions<*> {
        return options.placeholder(R.drawable.default_profile_picture)
    }

    @GlideOption
    @JvmStatic
    fun resizeUserCircle(options: BaseRequestOptions<*>, isThumbnail: Boolean): BaseRequestOptions<*> {
        // isThumbnail false requests 150x150 pixels; true requests the larger 300x300.
        return if (!isThumbnail)
            options.override(150, 150)
        else
            options.override(300, 300)
    }

    @GlideOption
    @JvmStatic
    fun resizeUser(options: BaseRequestOptions<*>): BaseRequestOptions<*> {
        return options.override(220, 300)
    }
}
