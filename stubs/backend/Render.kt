// Stand-in for the app's backend server, which cannot be had here: the JSON objects it answers
// with (members, accounts, subscriptions, notification counters, threads, news), as the app's
// models parse them. Ids are strings; a member is seen through the eyes of the viewer.
package backend

fun obj(vararg p: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*p)

fun res(id: Any, type: String, attributes: Map<String, Any?>? = null, relationships: Map<String, Any?>? = null) =
    obj("id" to id.toString(), "type" to type, "attributes" to attributes, "relationships" to relationships)

fun ref(id: Any, type: String) = obj("id" to id.toString(), "type" to type)

class Render(private val s: State, private val base: String) {

    fun pictureUrl(p: Picture) = "${base}media/pictures/${p.id}.jpg"

    fun basic(u: Member, viewer: Member?) = obj(
        "id" to u.id, "pseudo" to u.pseudo, "age" to u.age, "cover" to u.cover?.let { pictureUrl(it) }, "sex" to u.sex,
        "dead" to u.dead, "in_contact" to (viewer != null && viewer.id != u.id && s.inContact(viewer, u)),
        "is_blocked" to (viewer?.blocked?.contains(u.id) == true), "online" to (u.online && !u.dead),
        "city" to u.city, "count_pics" to u.pictures.size, "timestamp" to u.lastSeen
    )

    /** A profile value as the profile screens read it: "text", ["text"], {"value","id"} or [{"value","id"}]. */
    fun profileValue(field: String, raw: Any, sex: Int): Any {
        val values = s.values(field, sex)
        val unit = s.setup(field)?.str("unit")
        fun one(x: String): Any = when {
            values.isNotEmpty() -> values[x]?.let { obj("value" to it, "id" to (x.toIntOrNull() ?: x)) } ?: x
            s.setup(field) != null -> obj("value" to listOfNotNull(x, unit).joinToString(" "), "id" to (x.toIntOrNull() ?: x))
            else -> x
        }
        return if (raw is List<*>) raw.map { one(it.toString()) } else one(raw.toString())
    }

    fun others(u: Member, viewer: Member?): Map<String, Any?> {
        val o = obj(
            "is_faked" to (viewer?.faked?.contains(u.id) == true),
            "in_basket" to (viewer != null && s.inBasket(viewer, u)),
            "can_mail" to (viewer != null && s.canMail(viewer, u)),
            "points" to u.points, "title" to u.title,
            "pics" to u.pictures.map { pictureUrl(it) }
        )
        // A member without Instagram is said to be disconnected: the app keeps a field it is not sent.
        o["instagram"] = obj("user_id" to u.id.toString(), "connected" to false)
        u.instagram?.let { name ->
            val pics = u.instagramPics.mapNotNull { s.pictures[it] }.map { obj("id" to it.id.toString(), "thumb" to pictureUrl(it), "high" to pictureUrl(it), "link" to false) }
            o["instagram"] = obj("user_id" to u.id.toString(), "connected" to true, "show_link" to true, "pictures" to pics,
                "infos" to obj("user_id" to "ig${u.id}", "user_name" to name, "full_name" to u.pseudo, "profile_picture" to pics.firstOrNull()?.get("thumb")))
        }
        if (viewer != null && viewer.id != u.id) cross(viewer, u)?.let { o["cross_infos"] = obj("lat" to it[0], "lng" to it[1], "count" to it[2].toInt()) }
        u.profile.forEach { (k, v) -> o[k] = profileValue(k, v, u.sex) }
        return o
    }

    /** Where and how often two members' tracks came within a kilometre of each other. */
    fun cross(a: Member, b: Member): DoubleArray? {
        val close = a.track.flatMap { p -> b.track.filter { q -> distanceKm(p[0], p[1], q[0], q[1]) < 1.0 } }
        return close.lastOrNull()?.let { doubleArrayOf(it[0], it[1], close.size.toDouble()) }
    }

    /** [fields] among basic, others, hashtags; null means all. */
    fun user(u: Member, viewer: Member?, fields: Set<String>? = null): MutableMap<String, Any?> {
        val all = fields == null
        val attrs = obj("basic" to basic(u, viewer))
        if (all || "others" in fields!!) attrs["others"] = others(u, viewer)
        val rels = if (all || "hashtags" in fields!!) obj("hashtags" to obj("data" to u.hashtags.map { ref(it, "hashtag") })) else null
        return res(u.id, "user", attrs, rels)
    }

    fun hashtag(id: String, viewer: Member?) = res(id, "hashtag", obj("label" to s.hashtags[id], "is_shared" to (viewer?.hashtags?.contains(id) == true)))

    fun hashtagsOf(users: Collection<Member>, viewer: Member?) = users.flatMap { it.hashtags }.distinct().map { hashtag(it, viewer) }

    fun subscription(m: Member): Map<String, Any?> {
        val stock = s.stock(m)
        val active = m.sub.active
        return obj(
            "id" to m.id, "has_sub" to active, "name" to if (active) m.sub.name else null, "period" to "daily",
            "flashes_stock" to stock.toString(), "flashes_extra" to m.sub.extra,
            "charms" to if (stock < 0) -1 else if (active) m.sub.perDay else 3,
            "until" to if (active) m.sub.until else 0L, "code" to if (active) m.sub.code else null,
            "platform" to if (active) "googleplay" else null, "unpaid" to false
        )
    }

    fun account(m: Member): MutableMap<String, Any?> {
        val available = m.pictures.size >= 2
        val promoted = when {
            available && !m.smartchoice -> "smartchoicephoto" to "Let us choose your best picture"
            !m.hasPosition || m.refuseGeoloc -> "geolocation" to "See who is around you"
            else -> "magic_search" to "Try the magic search"
        }
        val near = if (m.hasPosition && !m.refuseGeoloc)
            s.visibleTo(m).count { it.hasPosition && distanceKm(m.lat!!, m.lng!!, it.lat!!, it.lng!!) <= 10 } else 0
        return res(m.id, "account", obj(
            "email" to m.email, "birthdate" to m.birthdate, "country" to m.country, "zip" to m.zip,
            "region" to m.region, "region_id" to m.regionId, "refuse_geoloc" to m.refuseGeoloc, "is_confirmed" to m.confirmed,
            "geoloc_event" to if (near > 0) "$near members less than 10 km away" else null,
            "subscription" to subscription(m),
            "promoted_feature" to obj("id" to 1, "label" to promoted.second, "feature" to promoted.first, "picture" to m.cover?.let { pictureUrl(it) }),
            "features" to obj("id" to m.id, "ninja" to (m.sex == 1 || m.sub.active), "loop" to true,
                "smartphoto" to obj("user_enabled" to m.smartchoice, "user_available" to available))
        ), obj("user" to obj("data" to user(m, m))))
    }

    fun counters(m: Member): Map<String, Any?> {
        val t = now()
        val mine = s.news.filter { it.to == m.id && it.unread }
        return obj(
            "mails" to s.conversations.count { c ->
                (c.a == m.id || c.b == m.id) && c.visible(m.id).any { it.from != m.id && it.id > (c.readUpTo[m.id] ?: 0) }
            },
            "user_news" to mine.groupingBy { it.type.toString() }.eachCount(),
            "visits" to s.visits.filter { it.to == m.id && it.time > m.visitsSeen }.map { it.from }.distinct().size,
            "baskets" to s.members.values.count { (it.basket[m.id] ?: 0) > m.basketsSeen },
            "charms" to s.charms.count { it.to == m.id && it.status == "pending" && s.members[it.from]?.dead == false },
            "ninja" to maxOf(0L, m.ninjaUntil - t)
        )
    }

    fun status(c: Conversation, me: Long): String {
        val last = c.visible(me).lastOrNull() ?: return "read"
        return when {
            last.from == me -> "replied"
            last.id > (c.readUpTo[me] ?: 0) -> "new"
            else -> "read"
        }
    }

    /** "read" once the other member has read my last message, "new" before; null if I wrote nothing. */
    fun remoteStatus(c: Conversation, me: Long): String? {
        val mine = c.messages.lastOrNull { it.from == me } ?: return null
        return if ((c.readUpTo[c.other(me)] ?: 0) >= mine.id) "read" else "new"
    }

    fun thread(c: Conversation, me: Member): Map<String, Any?> {
        val other = s.members[c.other(me.id)]!!
        val last = c.visible(me.id).lastOrNull()
        val title = if (last?.type == "gif") "GIF" else last?.content?.take(80)
        return res(other.id, "thread", obj("title" to title, "status" to status(c, me.id), "timestamp" to (last?.date ?: 0L)),
            obj("user" to obj("data" to user(other, me, setOf("basic")))))
    }

    fun message(m: Message) = res(m.id, "message", obj("from" to m.from.toString(), "content" to m.content, "type" to m.type, "date" to m.date))

    fun news(n: News, me: Member) = res(n.id, "news",
        obj("type" to n.type, "timestamp" to n.time, "isUnread" to n.unread, "picture" to n.picture?.let { obj("internal" to true, "url" to it) }),
        obj("from" to obj("data" to s.members[n.from]?.let { user(it, me, setOf("basic")) })))
}
