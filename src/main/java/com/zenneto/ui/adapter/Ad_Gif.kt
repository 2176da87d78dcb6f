package com.zenneto.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.data.model.Gif
import com.zenneto.util.glide.GlideApp

/**
 * The gifs offered in a conversation, in a row; a tap on one hands its id to the listener, which
 * sends it.
 */
class Ad_Gif(private var mDataset: List<Gif>) : RecyclerView.Adapter<Ad_Gif.ViewHolder>() {

    private var mListener: OnActionListener? = null

    interface OnActionListener {
        fun onGifClick(gifId: String)
    }

    fun setListener(listener: OnActionListener) {
        mListener = listener
    }

    /**
     * Only swaps the list reference; the caller notifies the adapter.
     */
    fun update(dataset: List<Gif>) {
        mDataset = dataset
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_gif_choice, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mDataset[position])
    }

    override fun getItemCount(): Int = mDataset.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(gif: Gif) {
            // Same address as the gifs shown in the conversation.
            GlideApp.with(AumApp.context)
                    .load(AumApp.getString(R.string.giphy_url, gif.id))
                    .aumPlaceholder()
                    .into(itemView.findViewById<ImageView>(R.id.item_picture))

            itemView.setOnClickListener {
                gif.id?.let { id -> mListener?.onGifClick(id) }
            }
        }
    }
}
