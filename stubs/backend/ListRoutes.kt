// Stand-in for the app's backend server, which cannot be had here: other members' profiles and
// the actions on them (charms, basket, block, fake), the home content, the users lists, the
// searches, the news and the threads.
package backend

/**
 * The 402 rule: a man (sex 0) without an active subscription gets "subscription needed" on the
 * threads list, a thread's messages (read and post), the visits lists and the ninja mode; women
 * and subscribed men do not.
 */
fun Call.needSubscription() {
    if (me.sex == 0 && !me.sub.active) throw ApiError(402, "A subscription is needed to use this feature")
}

/** A page of list items that reference their users, with those users (and hashtags if asked) included. */
fun Call.refList(items: List<Pair<Member, Map<String, Any?>>>, type: String, defaultLimit: Int): Reply {
    val (slice, next) = page(items, defaultLimit)
    val fields = userFields() ?: setOf("basic")
    val users = slice.map { it.first }
    return api(slice.map { (u, a) -> res(u.id, type, a, obj("user" to obj("data" to ref(u.id, "user")))) },
        users.map { render.user(it, me, fields) } + if ("hashtags" in fields) render.hashtagsOf(users, me) else emptyList(), next)
}

fun Call.userList(users: List<Member>, defaultLimit: Int): Reply {
    val (slice, next) = page(users, defaultLimit)
    val fields = userFields()
    val tags = fields == null || "hashtags" in fields || q("include")?.contains("hashtags") == true
    return api(slice.map { render.user(it, me, fields) }, if (tags) render.hashtagsOf(slice, me) else emptyList(), next)
}

fun Call.distanceTo(u: Member, lat: Double?, lng: Double?): Double? =
    if (lat != null && lng != null && u.hasPosition) distanceKm(lat, lng, u.lat!!, u.lng!!) else null

/** Nearest first when positions are known, then same region, same country, then popularity. */
fun Call.byCloseness(users: List<Member>): List<Member> = users.sortedWith(
    compareBy<Member> { distanceTo(it, me.lat, me.lng) ?: Double.MAX_VALUE }
        .thenBy { it.regionId != me.regionId }.thenBy { it.country != me.country }.thenByDescending { it.points })

/** Texts of a member that the magic search looks into. */
fun Call.texts(u: Member): List<String> = listOfNotNull(u.pseudo, u.title, u.city) + u.hashtags.mapNotNull { state.hashtags[it] } +
    u.profile.flatMap { (k, v) -> (if (v is List<*>) v.map { it.toString() } else listOf(v.toString())).map { state.values(k, u.sex)[it] ?: it } }

fun Call.search(): Reply {
    val scalars = linkedMapOf<String, String>()
    val lists = linkedMapOf<String, MutableList<String>>()
    val ranges = linkedMapOf<String, Pair<Int?, Int?>>()
    for ((k, v) in query) {
        val m = Regex("^(.+)\\[(\\w*)]$").matchEntire(k)
        when {
            m == null -> scalars[k] = v
            m.groupValues[2] == "min" || m.groupValues[2] == "max" -> {
                val r = ranges[m.groupValues[1]] ?: (null to null)
                ranges[m.groupValues[1]] = if (m.groupValues[2] == "min") v.toIntOrNull() to r.second else r.first to v.toIntOrNull()
            }
            m.groupValues[2].all { it.isDigit() } -> lists.getOrPut(m.groupValues[1]) { mutableListOf() }.add(v)
        }
    }
    val lat = query.lastOrNull { it.first == "geo[lat]" }?.second?.toDoubleOrNull() ?: me.lat
    val lng = query.lastOrNull { it.first == "geo[lng]" }?.second?.toDoubleOrNull() ?: me.lng
    val distance = ranges.remove("distance")
    if ((distance != null || q("by") == "distance") && (lat == null || lng == null))
        return api(emptyList<Any>())
    for (k in listOf("by", "include")) scalars.remove(k)
    var users = state.visibleTo(me)
    for ((k, r) in ranges.filterKeys { it == "age" || it in state.fields }) users = users.filter { u ->
        val n = if (k == "age") u.age else u.profile[k]?.toString()?.toIntOrNull()
        n != null && (r.first == null || n >= r.first!!) && (r.second == null || n <= r.second!!)
    }
    val wanted = scalars.mapValues { listOf(it.value) } + lists
    for ((k, vs) in wanted) {
        if (vs.all { it.isEmpty() }) continue
        users = users.filter { u ->
            when (k) {
                "country" -> u.country in vs
                "region", "region_id" -> u.regionId in vs
                "subregion" -> u.subregion in vs
                "city" -> vs.any { plain(it) == plain(u.city) }
                "zip" -> vs.any { u.zip?.startsWith(it) == true }
                "pseudo" -> vs.any { plain(u.pseudo).contains(plain(it)) }
                "university" -> vs.any { v ->
                    val label = state.geo.keySet().flatMap { state.universities(it) }.firstOrNull { it.str("id") == v }?.str("label") ?: v
                    plain(u.profile["university"]?.toString()) == plain(label)
                }
                !in state.fields -> true
                else -> {
                    val have = u.profile[k]?.let { if (it is List<*>) it.map { x -> x.toString() } else listOf(it.toString()) } ?: emptyList()
                    if (state.values(k, u.sex).isNotEmpty()) have.any { it in vs } else vs.any { v -> have.any { plain(it).contains(plain(v)) } }
                }
            }
        }
    }
    if (distance != null) users = users.filter { u ->
        distanceTo(u, lat, lng)?.let { d -> (distance.first == null || d >= distance.first!!) && (distance.second == null || d <= distance.second!!) } == true
    }
    users = if (q("by") == "distance") users.sortedBy { distanceTo(it, lat, lng) ?: Double.MAX_VALUE }
    else users.sortedWith(compareByDescending<Member> { it.online }.thenByDescending { it.lastSeen }.thenByDescending { it.points })
    return userList(users, 20)
}

fun listRoutes(): List<Route> = listOf(
    Route("GET", "users/{id}", true) {
        val u = other()
        if (u.id != me.id) state.visit(me, u)
        val tags = q("include")?.contains("hashtags") == true
        api(listOf(render.user(u, me, userFields())), if (tags) render.hashtagsOf(listOf(u), me) else emptyList())
    },
    Route("PUT", "contacts/{id}/blocked", true) { val u = other(); me.blocked.add(u.id); message("${u.pseudo} is blocked") },
    Route("DELETE", "contacts/{id}/blocked", true) { val u = other(); me.blocked.remove(u.id); message("${u.pseudo} is no longer blocked") },
    // A member reported as fake is blocked too, and unblocked when the report is withdrawn (as the app shows it).
    Route("PUT", "contacts/{id}/fake", true) { val u = other(); me.faked.add(u.id); me.blocked.add(u.id); message("Thank you, ${u.pseudo} was reported") },
    Route("DELETE", "contacts/{id}/fake", true) { val u = other(); me.faked.remove(u.id); me.blocked.remove(u.id); message("Your report of ${u.pseudo} was withdrawn") },

    Route("POST", "charms/{id}", true) {
        val u = other()
        if (me.sex != 0 || u.sex != 1) throw ApiError(403, "Charms go from men to women")
        if (state.blockedEither(me, u)) throw ApiError(403, "You cannot charm ${u.pseudo}")
        if (state.charms.any { it.from == me.id && it.to == u.id && it.status == "pending" }) throw ApiError(409, "You already charmed ${u.pseudo}")
        val stock = state.stock(me)
        when {
            stock > 0 -> me.sub.stock--
            stock == 0 && me.sub.extra > 0 -> me.sub.extra--
            stock == 0 -> throw ApiError(403, "You have no charm left for today")
        }
        state.sendCharm(me, u)
        message("Your charm was sent to ${u.pseudo}")
    },
    Route("PUT", "charms/{id}", true) {
        val u = other()
        val charm = state.charms.lastOrNull { it.from == u.id && it.to == me.id && it.status == "pending" } ?: throw ApiError(404, "No charm from ${u.pseudo} to answer")
        charm.status = "accepted"
        me.basket.putIfAbsent(u.id, now())
        state.addNews(u, 23, me)
        message("${u.pseudo} is now in your basket")
    },
    Route("DELETE", "charms/{id}", true) {
        val u = other()
        val charm = state.charms.lastOrNull { it.from == u.id && it.to == me.id && it.status == "pending" } ?: throw ApiError(404, "No charm from ${u.pseudo} to answer")
        charm.status = "refused"
        message("The charm of ${u.pseudo} was declined")
    },
    Route("PUT", "basket/{id}", true) {
        val u = other()
        if (me.sex != 1 || u.sex != 0) throw ApiError(403, "Women put men in their basket")
        if (state.blockedEither(me, u)) throw ApiError(403, "You cannot add ${u.pseudo} to your basket")
        state.putBasket(me, u)
        state.charms.filter { it.from == u.id && it.to == me.id && it.status == "pending" }.forEach { it.status = "accepted" }
        message("${u.pseudo} was added to your basket")
    },
    Route("DELETE", "basket/{id}", true) {
        val u = state.members[id()] ?: throw ApiError(404, "This member no longer exists")
        when {
            me.basket.remove(u.id) != null -> message("${u.pseudo} was removed from your basket")
            u.basket.remove(me.id) != null -> message("You left the basket of ${u.pseudo}")
            else -> throw ApiError(404, "${u.pseudo} is not in a basket with you")
        }
    },

    Route("GET", "autopromos", true) {
        api(state.seed.objs("autopromos").map { res(it.str("id")!!, "autopromo", obj("label" to it.str("label"), "picture" to abs(it.str("picture")))) })
    },
    Route("GET", "autopromos/{autopromo}", true) {
        val rule = state.seed.objs("autopromos").firstOrNull { it.str("id") == vars["autopromo"] }?.str("rule") ?: throw ApiError(404, "Not found")
        val users = state.visibleTo(me)
        userList(when (rule) {
            "new" -> users.sortedByDescending { it.registered }
            "online" -> users.filter { it.online }
            "popular" -> users.sortedByDescending { it.points }
            else -> byCloseness(users)
        }, 28)
    },
    Route("GET", "lab/latest", true) {
        val (posts, next) = page(state.seed.objs("lab"), 1)
        api(posts.map { res(it.str("id")!!, "post", obj("post_title" to it.str("post_title"), "post_url" to it.str("post_url"),
            "thumb_api" to abs(it.str("thumb_api")), "thumb_large" to abs(it.str("thumb_large")))) }, next = next)
    },
    Route("GET", "products", true) { userList(byCloseness(state.visibleTo(me)), 20) },
    Route("GET", "contacts", true) {
        userList(state.members.values.filter { it.id != me.id && !it.dead && state.inContact(me, it) }.sortedBy { plain(it.pseudo) }, 1000)
    },
    Route("GET", "carousel", true) {
        userList(state.charms.filter { it.to == me.id && it.status == "pending" }.sortedByDescending { it.time }
            .mapNotNull { state.members[it.from] }.filter { !it.dead && !state.blockedEither(me, it) }.distinct(), 28)
    },
    Route("GET", "visits", true) { needSubscription(); visits(0) },
    Route("GET", "visits/recent", true) { needSubscription(); visits(now() - 24 * 3600) },
    Route("GET", "basket", true) {
        val items = state.members.values.filter { !it.dead && it.id != me.id }
            .mapNotNull { u -> (me.basket[u.id] ?: u.basket[me.id])?.let { u to it } }.sortedByDescending { it.second }
        me.basketsSeen = now()
        refList(items.map { it.first to obj("timestamp" to it.second) }, "basket", 28)
    },
    Route("GET", "charms", true) {
        val items = state.charms.filter { it.to == me.id && it.status == "pending" }.sortedByDescending { it.time }
            .mapNotNull { c -> state.members[c.from]?.takeIf { !it.dead && !state.blockedEither(me, it) }?.let { it to c.time } }.distinctBy { it.first.id }
        refList(items.map { it.first to obj("timestamp" to it.second) }, "charm", 28)
    },

    Route("GET", "search", true) { search() },
    Route("GET", "geoloc", true) {
        if (!me.hasPosition) return@Route api(emptyList<Any>())
        val items = state.visibleTo(me).mapNotNull { u -> distanceTo(u, me.lat, me.lng)?.let { u to it } }.filter { it.second <= 100 }.sortedBy { it.second }
        refList(items.map { it.first to obj("distance" to Math.round(it.second * 10) / 10.0) }, "geoloc", 20)
    },
    Route("GET", "cross", true) {
        val items = state.visibleTo(me).mapNotNull { u -> render.cross(me, u)?.let { u to it } }.sortedByDescending { it.second[2] }
        refList(items.map { (u, c) -> u to obj("lat" to c[0], "lng" to c[1], "count" to c[2].toInt()) }, "cross", 20)
    },
    Route("GET", "loop", true) {
        val words = plain(q("q")).split(Regex("\\W+")).filter { it.length >= 3 }
        val items = state.visibleTo(me).map { u -> u to texts(u).filter { t -> words.any { plain(t).contains(it) } } }
            .filter { words.isEmpty() || it.second.isNotEmpty() }
            .sortedWith(compareByDescending<Pair<Member, List<String>>> { it.second.size }.thenByDescending { it.first.points })
        refList(items.map { (u, h) -> u to obj("highlighted_values" to h) }, "searchresult", 20)
    },
    Route("GET", "loop/samples", true) {
        api(emptyList<Any>(), meta = obj("examples" to state.seed.arr("loop_samples").map { it.asString }.take(q("page[limit]")?.toIntOrNull() ?: 30)))
    },
    Route("GET", "hashtags/{id}/users", true) {
        val tag = vars["id"]!!
        if (tag !in state.hashtags) throw ApiError(404, "This hashtag does not exist")
        userList(state.visibleTo(me).filter { tag in it.hashtags }.sortedByDescending { it.points }, 20)
    },

    Route("GET", "news", true) {
        val types = q("filter[type]")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }
        val mine = state.news.filter { n -> n.to == me.id && (types == null || n.type in types) && state.members[n.from]?.dead == false }.sortedByDescending { it.id }
        val (slice, next) = page(mine, 25)
        val data = slice.map { render.news(it, me) }
        slice.forEach { it.unread = false }
        api(data, slice.mapNotNull { state.members[it.from] }.map { render.user(it, me, setOf("basic")) }, next)
    },
    Route("GET", "threads", true) {
        needSubscription()
        val pseudo = q("pseudo")?.let { plain(it) }
        val wanted = listOf("new", "read", "replied").filter { q(it) == "1" }
        val items = state.conversations.filter { (it.a == me.id || it.b == me.id) && it.visible(me.id).isNotEmpty() }
            .filter { c -> val u = state.members[c.other(me.id)]!!; pseudo == null || plain(u.pseudo).contains(pseudo) }
            .filter { wanted.isEmpty() || render.status(it, me.id) in wanted }
            .sortedByDescending { it.visible(me.id).last().date * 1_000_000 + it.visible(me.id).last().id }
        val (slice, next) = page(items, 20)
        api(slice.map { render.thread(it, me) }, slice.map { render.user(state.members[it.other(me.id)]!!, me, setOf("basic")) }, next)
    },
    Route("GET", "threads/{id}", true) {
        needSubscription()
        messages(state.members[id()] ?: throw ApiError(404, "This member does not exist"), 25)
    },
    Route("POST", "threads/{id}", true) {
        needSubscription()
        val u = other()
        val type = f("type") ?: "mail"
        val content = f("content")?.trim().orEmpty()
        if (type != "mail" && type != "gif") throw ApiError(400, "Unknown message type")
        if (type == "mail" && content.length < 3) throw ApiError(400, "Your message is too short")
        if (type == "gif" && !Regex("^\\[giphy](.+)\\[/giphy]$").matches(content)) throw ApiError(400, "This gif is not valid")
        if (state.blockedEither(me, u)) throw ApiError(403, "You cannot write to ${u.pseudo}")
        if (!state.canMail(me, u)) throw ApiError(403, "You can write to ${u.pseudo} once she has put you in her basket")
        state.post(me, u, content, type)
        messages(u, 5)
    },
    Route("DELETE", "threads/{id}", true) {
        val c = state.conversation(me.id, id()) ?: throw ApiError(404, "There is no conversation with this member")
        c.messages.lastOrNull()?.let { c.hiddenUpTo[me.id] = it.id; c.readUpTo[me.id] = it.id }
        message("The conversation was deleted")
    },
)

fun Call.visits(since: Long): Reply {
    val items = state.visits.filter { it.to == me.id && it.time >= since }.sortedByDescending { it.time }
        .mapNotNull { v -> state.members[v.from]?.takeIf { !it.dead && !state.blockedEither(me, it) }?.let { it to v.time } }.distinctBy { it.first.id }
    me.visitsSeen = now()
    return refList(items.map { it.first to obj("timestamp" to it.second) }, "visit", 28)
}

/** A thread's messages, newest first, with meta.thread; reading marks them read. */
fun Call.messages(u: Member, defaultLimit: Int): Reply {
    val c = state.conversation(me.id, u.id)
    val (slice, next) = page(c?.visible(me.id)?.reversed() ?: emptyList(), defaultLimit)
    val meta = obj("thread" to obj("status" to (c?.let { render.status(it, me.id) } ?: "read"),
        "remote_status" to c?.let { render.remoteStatus(it, me.id) }, "user" to obj("basic" to render.basic(u, me))))
    c?.messages?.lastOrNull()?.let { c.readUpTo[me.id] = maxOf(c.readUpTo[me.id] ?: 0, it.id) }
    return api(slice.map { render.message(it) }, next = next, meta = meta)
}
