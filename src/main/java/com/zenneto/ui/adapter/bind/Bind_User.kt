/*
 * Fills a user row in a list from a User, and wires its clicks to either an Ad_Users or an Ad_Home
 * listener. Both listener overloads first call the view-only bind, which sets the picture, texts,
 * online marker, extra-info block and button visibility, then attach click handlers. The type
 * number decides which of the charm and thread buttons is shown and which gets a handler. Each
 * view is looked up again on every call, so rows without the buttons are handled by null checks.
 */
package com.zenneto.ui.adapter.bind

import android.os.Build
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.data.model.user.User
import com.zenneto.ui.adapter.Ad_Home
import com.zenneto.ui.adapter.Ad_Users
import com.zenneto.ui.customView.TextViewCustomFont
import com.zenneto.util.glide.GlideApp
import com.zenneto.util.glide.MyGlideExtension

object Bind_User
{
    /**
     * Bind method with :
     * @param listener
     * @param user
     * @param position
     * @param withDistance
     * @param withCross
     */
    fun bind(
        type: Int,
        itemView: View,
        listener: Ad_Users.OnActionListener,
        user: User?,
        position: Int,
        withDistance: Boolean,
        withCross: Boolean
    )
    {
        // The row's content and button visibility are set before any handler is attached.
        bind(type, itemView, user, position, withDistance, withCross)

        // Layouts without either button, or a null user, get no button handlers at all.
        if (itemView.findViewById<ImageButton>(R.id.item_charm) != null &&
            itemView.findViewById<ImageButton>(R.id.item_thread) != null &&
            user != null
        )
        {
            // 11 uses the thread button, 12 the charm button
            when (type)
            {
                // For any type other than 11 or 12, neither button gets a handler here.
                11 -> itemView.findViewById<ImageButton>(R.id.item_thread).setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View)
                    {
                        listener.toThread(user.id)
                    }
                })

                12 -> itemView.findViewById<ImageButton>(R.id.item_charm).setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View)
                    {
                        listener.charm(user)
                    }
                })
            }
        }

        // Tapping anywhere on the row opens the profile. The picture view is passed with it, and
        // its transitionName was set in the view-only bind. With a null user the tap does nothing.
        itemView.findViewById<ConstraintLayout>(R.id.layout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View)
            {
                user?.let {
                    listener.toProfileOther(it, itemView.findViewById<ImageView>(R.id.item_picture))
                }
            }
        })
    }

    // Same flow as the Ad_Users overload, but this one has defaults. A caller may omit both flags,
    // which then shows no extra info.
    fun bind(
        type: Int,
        itemView: View,
        listener: Ad_Home.OnActionListener,
        user: User?,
        position: Int,
        withDistance: Boolean = false,
        withCross: Boolean = false
    )
    {
        bind(type, itemView, user, position, withDistance, withCross)

        if (itemView.findViewById<ImageButton>(R.id.item_charm) != null &&
            itemView.findViewById<ImageButton>(R.id.item_thread) != null &&
            user != null
        )
        {
            // 11 uses the thread button, 12 the charm button
            when (type)
            {
                11 -> itemView.findViewById<ImageButton>(R.id.item_thread).setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View)
                    {
                        listener.toThread(user.id)
                    }
                })

                12 -> itemView.findViewById<ImageButton>(R.id.item_charm).setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View)
                    {
                        listener.charm(user)
                    }
                })
            }
        }

        itemView.findViewById<ConstraintLayout>(R.id.layout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View)
            {
                user?.let {
                    listener.toProfileOther(it, itemView.findViewById<ImageView>(R.id.item_picture))
                }
            }
        })
    }


    /**
     * Bind method with :
     * @param itemView
     * @param user
     * @param position
     * @param withDistance
     * @param withCross
     */
    fun bind(
        type: Int,
        itemView: View,
        user: User?,
        position: Int,
        withDistance: Boolean,
        withCross: Boolean
    )
    {
        // Each flag needs both the caller's request and a positive value. For example,
        // withDistance true with geoloc_distance 0 gives false.
        val boolWithDistance: Boolean = withDistance && user?.more != null && user.more!!.geoloc_distance > 0
        val boolWithCross: Boolean = withCross && user?.more != null && user.more!!.cross_count > 0
        // True when neither distance nor cross count will be shown. This lets the online marker
        // appear.
        val boolWithoutInfos: Boolean = !boolWithDistance && ! boolWithCross

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The name includes the user id so the profile screen can match this picture for the
            // shared-element transition. A null user gives the text "null".
            itemView.findViewById<ImageView>(R.id.item_picture).transitionName =
                AumApp.getString(com.adopteunmec.androides.R.string.animation_profile_picture_id, user?.id.toString())
        }

        // The "/full" suffix is appended to the cover address, which is then loaded at thumbnail
        // and placeholder settings by Glide.
        val picture: String = user?.summary?.cover.toString() + "/full"
        val pseudo: String = user?.summary?.pseudo.toString()

        GlideApp.with(AumApp.context)
            .load(picture)
            .thumbnail(MyGlideExtension.thumbnail)
            .aumPlaceholder()
            .resizeUser()
            .into(itemView.findViewById<ImageView>(R.id.item_picture))

        itemView.findViewById<TextViewCustomFont>(R.id.item_pseudo).text = pseudo

        // The age/city text is written only when the age is known; a recycled row is emptied first.
        itemView.findViewById<TextViewCustomFont>(R.id.item_age_city).text = null
        // The age is both the plural quantity and the formatted argument. The city is added after
        // it.
        user?.summary?.age?.let {
            itemView.findViewById<TextViewCustomFont>(R.id.item_age_city).text =
                AumApp.getString(com.adopteunmec.androides.R.string.search_age_city, AumApp.getQuantityString(com.adopteunmec.androides.R.plurals.age, user.summary?.age?: 0, user.summary?.age), user.summary?.city)
        }

        // The online marker appears only when no extra info is shown or the cross count is shown,
        // never next to a distance. Otherwise it is hidden, as a recycled row may show it.
        if ((boolWithoutInfos || boolWithCross) && user != null && user.summary != null && user.summary!!.online)
        {
            itemView.findViewById<View>(R.id.item_online).visibility = View.VISIBLE
        }
        else
        {
            itemView.findViewById<View>(R.id.item_online).visibility = View.GONE
        }

        // Since && binds tighter than ||, this reads as distance or (cross and more not null).
        // boolWithCross already implies more is not null.
        if (boolWithDistance || boolWithCross && user?.more != null)
        {
            itemView.findViewById<LinearLayout>(R.id.item_more_infos_bloc).visibility = View.VISIBLE
            // When both flags hold, distance wins and the cross count is not shown.
            if (boolWithDistance)
            {
                itemView.findViewById<TextView>(R.id.item_more_infos).text =
                    if (user!!.more!!.geoloc_distance <= 0.3f)
                        AumApp.getString(com.adopteunmec.androides.R.string.search_distance_min, 300.toString())
                    else if (user.more!!.geoloc_distance < 1f)
                        AumApp.getString(com.adopteunmec.androides.R.string.search_distance_m, (user.more!!.geoloc_distance * 1000).toInt().toString())
                    else
                        AumApp.getString(com.adopteunmec.androides.R.string.search_distance_km, user.more!!.geoloc_distance)
            }
            else if (boolWithCross)
            {
                // The count is passed both as the plural quantity and as the format argument.
                val count: Int = user!!.more!!.cross_count
                itemView.findViewById<TextView>(R.id.item_more_infos).text =
                    AumApp.getQuantityString(
                        if (user.summary != null && user.summary!!.sex == 0) com.adopteunmec.androides.R.plurals.cross_boy else com.adopteunmec.androides.R.plurals.cross_girl,
                        count, count
                    )
            }
        }
        else
        {
            itemView.findViewById<LinearLayout>(R.id.item_more_infos_bloc).visibility = View.GONE
        }

        // Rows lacking either button stop here, so only the views above are updated.
        if (itemView.findViewById<ImageButton>(R.id.item_charm) == null ||
            itemView.findViewById<ImageButton>(R.id.item_thread) == null)  return

        // For types other than 11 and 12, both buttons keep whatever visibility they already had.
        when (type)
        {
            11 ->
            {
                itemView.findViewById<ImageButton>(R.id.item_charm).visibility = View.GONE
                itemView.findViewById<ImageButton>(R.id.item_thread).visibility = View.VISIBLE
            }

            12 ->
            {
                itemView.findViewById<ImageButton>(R.id.item_charm).visibility = View.VISIBLE
                itemView.findViewById<ImageButton>(R.id.item_thread).visibility = View.GONE
            }
        }
    }
}
