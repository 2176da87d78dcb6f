package com.zenneto.util.glide

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * The app's Glide module: Glide's annotation processor generates GlideApp and GlideOptions from
 * it, with the options of MyGlideExtension.
 */
@GlideModule
class AumGlideModule : AppGlideModule()
