package com.zenneto.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.data.model.user.instagram.User_InstagramPicture
import com.zenneto.ui.customView.SquareWidthLayout
import com.zenneto.util.glide.GlideApp

class Ad_InstagramPicturesSquareWidth(private val mDataset: List<User_InstagramPicture>) : RecyclerView.Adapter<Ad_InstagramPicturesSquareWidth.ViewHolder>() {

    private val OTHER_WIDTH = 1
    private var PICTURE_WIDTH = 0

    private var mListener: OnActionListener? = null

    interface OnActionListener {
        fun instagramClickToInsta()
        fun instagramClick(index: Int)
    }

    fun setListener(listener: OnActionListener) {
        mListener = listener
    }

    override fun getItemViewType(position: Int): Int {

        // Items flagged as link use the "more" layout and get no thumbnail. Every other item is a
        // picture. This value picks the layout in onCreateViewHolder.
        return if (!mDataset[position].link)
            PICTURE_WIDTH
        else // link
            OTHER_WIDTH
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Ad_InstagramPicturesSquareWidth.ViewHolder {

        var vh: Ad_InstagramPicturesSquareWidth.ViewHolder

        if (viewType == PICTURE_WIDTH) {

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_instagram_square_width_picture, parent, false)

            vh = ViewHolder(v)

        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_instagram_square_width_more, parent, false)

            vh = ViewHolder(v)

        }

        return vh
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: Ad_InstagramPicturesSquareWidth.ViewHolder, position: Int) {

        holder.bind(mDataset[holder.layoutPosition], holder.layoutPosition)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        return mDataset.size
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(picture: User_InstagramPicture, position: Int) {

            // The type is read again from the position, so it matches the layout inflated for this
            // holder only while the list is unchanged since creation.
            if (getItemViewType(position) == PICTURE_WIDTH) {

                // A layout without item_picture skips the thumbnail load.
                if (itemView.findViewById<ImageView>(com.zenneto.R.id.item_picture) != null) {
                    GlideApp.with(AumApp.context)
                            .load(picture.thumb)
                            .into(itemView.findViewById<ImageView>(com.zenneto.R.id.item_picture)!!)
                }

                // The listener is checked at bind time. Rows bound before setListener get no click
                // handler until they are bound again.
                if (mListener != null) {
                    // The index passed is the position in mDataset, so link items are counted too.
                    itemView.findViewById<SquareWidthLayout>(com.zenneto.R.id.layout).setOnClickListener { mListener!!.instagramClick(position) }
                }


            } else if (getItemViewType(position) == OTHER_WIDTH) {

                if (mListener != null) {
                    itemView.findViewById<SquareWidthLayout>(com.zenneto.R.id.layout).setOnClickListener { mListener!!.instagramClickToInsta() }
                }
            }
        }
    }

}
