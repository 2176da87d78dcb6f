package com.zenneto.data.model

import com.google.gson.Gson

class Gif {

    var id: String? = null
        private set

    companion object {
        // Only the id is used: it names the gif on the gif host.
        fun fromJson(json: String): Gif {
            return Gson().fromJson(json, Gif::class.java)
        }
    }
}
