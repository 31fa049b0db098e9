// Stand-in for the app's REST server (api_endpoint_miviro) and SMS server (api_endpoint_sms), which
// cannot be had: one loopback HTTP server answering both from in-memory data loaded from seed.json.
package apistub

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.cos
import kotlin.math.roundToInt

class Site(val id: Int, val label: String, val icon: String, val respondUrl: String)

class Account(val id: String, val email: String, val password: String, val firstName: String,
              val lastName: String, val permissions: JsonNode)

class Reply(val id: String, val reviewId: String, val text: String, val status: String, val user: String)

class Review(val id: String, val locationId: String, val siteId: Int, val reviewer: String, val rating: Int,
             val body: String, val time: LocalDateTime, val images: Int, val publishable: Boolean,
             var published: Boolean, var reply: Reply?)

object ApiServer {
    private const val PAGE_SIZE = 10
    private const val RUNNING = "apistub.ApiServer.stop"
    private val json = ObjectMapper()
    private var server: HttpServer? = null
    private var port = 8089
    private var nextId = 1
    private var companyId = ""
    private val sites = ArrayList<Site>()
    private val accounts = ArrayList<Account>()
    private val locations = ArrayList<ObjectNode>()
    private val reviewList = ArrayList<Review>()
    private val tokens = HashMap<String, Account>()
    private val replyLog = ArrayList<Reply>()
    private val requestLog = ArrayList<Map<String, String>>()
    private val textLog = ArrayList<Map<String, String>>()
    private val feedbackLog = ArrayList<Map<String, String>>()
    private val devices = LinkedHashSet<String>()

    /** Serves on 127.0.0.1:[port]; a running server is reused, one from another class loader is replaced. */
    @JvmStatic @Synchronized
    fun start(port: Int = 8089) {
        if (server != null) return
        (System.getProperties()[RUNNING] as? Runnable)?.run()
        this.port = port
        if (accounts.isEmpty()) reset()
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        System.getProperties()[RUNNING] = Runnable { stop() }
    }

    @JvmStatic
    fun stop() {
        // Not under the lock: HttpServer.stop waits for a handler that may be waiting for it.
        val http = synchronized(ApiServer::class.java) { server.also { server = null } } ?: return
        System.getProperties().remove(RUNNING)
        http.stop(0)
    }

    /** Back to the seed: seed data, no tokens, nothing recorded. */
    @JvmStatic @Synchronized
    fun reset() {
        val seed = json.readTree(ApiServer::class.java.getResource("/seed.json"))
        val company = seed["company"]
        companyId = company["id"].asText()
        sites.clear(); accounts.clear(); locations.clear(); reviewList.clear(); tokens.clear()
        replyLog.clear(); requestLog.clear(); textLog.clear(); feedbackLog.clear(); devices.clear()
        company["sites"].forEach { sites += Site(it["id"].asInt(), it["label"].asText(), it["icon"].asText(), it["respond_url"].asText()) }
        seed["users"].forEach {
            accounts += Account(it["id"].asText(), it["email"].asText(), it["password"].asText(),
                it["first_name"].asText(), it["last_name"].asText(), it["permissions"])
        }
        seed["locations"].forEach { locations += it.deepCopy<ObjectNode>() }
        val now = LocalDateTime.now()
        seed["reviews"].forEach {
            var time = LocalTime.parse(it["time"].asText()).atDate(now.toLocalDate().minusDays(it["days_ago"].asLong()))
            if (time.isAfter(now)) time = time.minusDays(1)
            val reply = it["response"]?.let { r ->
                Reply(r["id"].asText(), it["id"].asText(), r["response"].asText(), r["status"].asText(), r["user"].asText())
            }
            reviewList += Review(it["id"].asText(), it["location_id"].asText(), it["site_id"].asInt(), it["reviewer"].asText(),
                it["rating"].asInt(), it["review"].asText(), time, it["images"].asInt(), it["publishable"].asBoolean(),
                it["published"].asBoolean(), reply)
        }
        nextId = (reviewList.map { it.id.toInt() } + reviewList.mapNotNull { it.reply?.id?.toInt() }).max() + 1
    }

    /** Adds a review written now (the newest one) and returns it. */
    @JvmStatic @Synchronized
    fun addReview(rating: Int, body: String, reviewer: String = "New Reviewer", locationId: String = locations[0]["id"].asText(),
                  siteId: Int = sites[0].id, images: Int = 0): Review =
        Review("${nextId++}", locationId, siteId, reviewer, rating, body, LocalDateTime.now().withNano(0), images,
            true, false, null).also { reviewList += it }

    /** Signs [email] in without a request, as authenticate does, and returns the new token. */
    @JvmStatic @Synchronized
    fun tokenFor(email: String): String = login(accounts.first { it.email.equals(email, true) })

    /** Every token issued so far stops working (the server side of a session expiry). */
    @JvmStatic @Synchronized
    fun forgetTokens() = tokens.clear()

    @JvmStatic @Synchronized fun reviews(): List<Review> = newestFirst()
    @JvmStatic @Synchronized fun review(id: String): Review? = reviewList.firstOrNull { it.id == id }
    @JvmStatic @Synchronized fun replies(): List<Reply> = ArrayList(replyLog)
    @JvmStatic @Synchronized fun requests(): List<Map<String, String>> = ArrayList(requestLog)
    @JvmStatic @Synchronized fun textMessages(): List<Map<String, String>> = ArrayList(textLog)
    @JvmStatic @Synchronized fun feedbacks(): List<Map<String, String>> = ArrayList(feedbackLog)
    @JvmStatic @Synchronized fun deviceTokens(): List<String> = ArrayList(devices)

    private fun login(account: Account) = UUID.randomUUID().toString().also { tokens[it] = account }

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val params = listOfNotNull(ex.requestURI.rawQuery, body).flatMap { it.split('&') }.filter { it.isNotEmpty() }
                .associate { val kv = it.split('=', limit = 2); dec(kv[0]) to dec(kv.getOrElse(1) { "" }) }
            val (status, answer) = try {
                synchronized(ApiServer::class.java) { route(ex.requestMethod, ex.requestURI.path, params) }
            } catch (e: Exception) {
                500 to error(e.toString())
            }
            val bytes = answer as? ByteArray ?: json.writeValueAsBytes(answer)
            ex.responseHeaders.add("Content-Type", if (answer is ByteArray) "image/png" else "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    /** The images that answers link to (site icons, reviewer pictures, review photos): a square in a colour of its own. */
    private fun picture(path: String): ByteArray {
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB)
        image.setRGB(0, 0, 48, 48, IntArray(48 * 48) { path.hashCode() }, 0, 48)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
    private fun error(message: String) = mapOf("error" to message)
    private fun url(path: String) = if (path.startsWith("/")) "http://127.0.0.1:$port$path" else path
    private fun answer(status: String, message: String, user: String) =
        200 to mapOf("idResponse" to "${nextId++}", "response" to message, "status" to status, "user" to user)

    private fun route(method: String, path: String, p: Map<String, String>): Pair<Int, Any> {
        if (method == "GET" && path.startsWith("/static/")) return 200 to picture(path)
        when ("$method $path") {
            "POST /api/user/authenticate" -> {
                val account = accounts.firstOrNull { it.email.equals(p["email"], true) && it.password == p["password"] }
                    ?: return 400 to error("Invalid email or password")
                return 200 to mapOf("token" to login(account))
            }
            "GET /api/company/locations" -> {
                val lat = p["latitude"]?.toDoubleOrNull() ?: return 400 to error("latitude required")
                val lon = p["longitude"]?.toDoubleOrNull() ?: return 400 to error("longitude required")
                val nearest = locations.minBy {
                    val dLat = it["latitude"].asDouble() - lat
                    val dLon = (it["longitude"].asDouble() - lon) * cos(Math.toRadians(lat))
                    dLat * dLat + dLon * dLon
                }
                return 200 to mapOf("data" to listOf(locationJson(nearest)))
            }
            "POST /api/company/feedback" -> {
                if (p["rating"]?.toIntOrNull() !in 1..5) return 400 to error("rating 1 to 5 required")
                feedbackLog += p
                return answer("success", "Feedback received", p["reviewer"] ?: "")
            }
            "POST /sms/api/TextMessages" -> {
                listOf("phoneNumber", "customerName", "locationId", "company", "type").firstOrNull { p[it].isNullOrBlank() }
                    ?.let { return 400 to error("$it required") }
                val message = p + ("id" to "${nextId++}")
                textLog += message
                return 200 to listOf("company", "customerName", "id", "locationId", "phoneNumber", "type").associateWith { message[it] }
            }
        }
        if (!path.startsWith("/api/user")) return 404 to error("Not found: $method $path")
        val user = p["token"]?.let { tokens[it] } ?: return 401 to error("Invalid or expired token")
        val userName = "${user.firstName} ${user.lastName}"
        val action = Regex("/api/user/reviews/([^/]+)/(response|publish)").matchEntire(path)
        if (action != null) {
            val review = review(action.groupValues[1]) ?: return 404 to error("No review ${action.groupValues[1]}")
            if (method == "POST" && action.groupValues[2] == "response") {
                val text = p["response"]?.takeIf { it.isNotBlank() } ?: return 400 to error("response required")
                val status = if (user.permissions["response_management"]["approve"].asBoolean()) "approved" else "pending"
                val reply = Reply("${nextId++}", review.id, text, status, userName)
                review.reply = reply
                replyLog += reply
                return 200 to mapOf("idResponse" to reply.id, "response" to reply.text, "status" to reply.status, "user" to reply.user)
            }
            if (method == "PUT" && action.groupValues[2] == "publish") {
                review.published = p["published"]?.toBooleanStrictOrNull() ?: return 400 to error("published required")
                return answer("success", if (review.published) "Review published" else "Review unpublished", userName)
            }
        }
        return when ("$method $path") {
            "GET /api/user" -> 200 to mapOf("data" to mapOf("id" to user.id, "type" to "users", "attributes" to mapOf(
                "first_name" to user.firstName, "last_name" to user.lastName, "email" to user.email,
                "permissions" to user.permissions)))
            "GET /api/user/companyInfo" -> 200 to mapOf("id" to companyId,
                "sites" to sites.map { mapOf("id" to it.id, "label" to it.label, "icon" to url(it.icon)) })
            "GET /api/user/reviews" -> 200 to reviewPage(p)
            // The aggregate is company-wide whatever location_id asks for: the app keeps one aggregate.
            "GET /api/user/locations/ratings" -> 200 to mapOf("data" to scope(p["location_id"]).map { locationJson(it) },
                "aggregate" to mapOf("overall_stats" to stats(reviewList),
                    "overall_site_stats" to sites.associate { s ->
                        val sr = reviewList.filter { it.siteId == s.id }
                        s.label to mapOf("reviews" to sr.size, "rating" to average(sr), "historical_average" to average(sr))
                    }))
            "GET /api/user/locations/review/sources" -> {
                val rs = inScope(p["location_id"])
                200 to sites.map { s -> s.label to rs.count { it.siteId == s.id } }.filter { it.second > 0 }
                    .map { mapOf("name" to it.first, "num" to (it.second * 100.0 / rs.size).roundToInt()) }
            }
            "GET /api/user/locations/review/sentiment" -> {
                val rs = inScope(p["location_id"])
                200 to mapOf("negative" to rs.count { it.rating < 3 }, "neutral" to rs.count { it.rating == 3 },
                    "positive" to rs.count { it.rating > 3 }, "total" to rs.size)
            }
            "POST /api/user/request/quick/send" -> {
                requestLog += p - "token"
                answer("success", "Review request sent to ${p["email"]}", userName)
            }
            "POST /api/user/register/app" -> {
                devices += p["device_token"] ?: return 400 to error("device_token required")
                200 to mapOf("success" to true)
            }
            "POST /api/user/unregister/app" -> {
                devices -= p["device_token"] ?: return 400 to error("device_token required")
                answer("success", "Device unregistered", userName)
            }
            else -> 404 to error("Not found: $method $path")
        }
    }

    private fun newestFirst() = reviewList.sortedWith(compareByDescending<Review> { it.time }.thenByDescending { it.id.toInt() })

    private fun profileId(r: Review) = "${r.locationId}${r.siteId}"

    /** An empty location id, or "1" (the app's id for all locations), means every location. */
    private fun scope(locationId: String?) =
        locations.filter { locationId.isNullOrEmpty() || locationId == "1" || it["id"].asText() == locationId }.sortedBy { it["rank"].asInt() }

    private fun inScope(locationId: String?): List<Review> {
        val ids = scope(locationId).map { it["id"].asText() }
        return reviewList.filter { it.locationId in ids }
    }

    private fun average(rs: List<Review>) = if (rs.isEmpty()) 0.0 else (rs.map { it.rating }.average() * 100).roundToInt() / 100.0

    private fun stats(rs: List<Review>) = mapOf("rating" to average(rs), "reviews" to rs.size)

    private fun locationJson(location: ObjectNode): Map<String, Any> {
        val id = location["id"].asText()
        val rs = reviewList.filter { it.locationId == id }
        val perSite = LinkedHashMap<String, Any>()
        sites.forEach { s ->
            val sr = rs.filter { it.siteId == s.id }
            perSite[s.label] = mapOf("review_count" to sr.size, "url" to url("/profiles/$id${s.id}"), "average_rating" to average(sr))
        }
        perSite["total"] = mapOf("review_count" to rs.size, "url" to url("/locations/$id"), "average_rating" to average(rs))
        val attributes = location.deepCopy().apply { remove("id") }
            .setAll<ObjectNode>(json.valueToTree<ObjectNode>(mapOf("aggregate" to stats(rs), "per_site" to perSite)))
        return mapOf("id" to id, "type" to "locations", "attributes" to attributes)
    }

    private fun reviewPage(p: Map<String, String>): Map<String, Any> {
        fun list(key: String) = p[key]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
        val siteIds = list("sites")
        val ratings = list("ratings")
        val include = list("include") ?: emptyList()
        val all = newestFirst().filter { r ->
            (siteIds == null || "${r.siteId}" in siteIds) &&
                (p["filter[0]"] != "no_response" || r.reply == null) &&
                (ratings == null || "${r.rating}" in ratings)
        }
        val limit = p["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: PAGE_SIZE
        val page = p["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val items = all.drop((page - 1) * limit).take(limit)
        val included = ArrayList<Any>()
        if ("location" in include) items.map { it.locationId }.distinct().forEach { id ->
            val l = locations.first { it["id"].asText() == id }
            included += mapOf("type" to "location", "id" to id,
                "attributes" to mapOf("name" to l["name"].asText(), "city" to l["city"].asText(), "state" to l["state"].asText()))
        }
        if ("profile" in include) items.distinctBy { profileId(it) }.forEach { r ->
            val s = sites.first { it.id == r.siteId }
            included += mapOf("type" to "profiles", "id" to profileId(r),
                "attributes" to mapOf("site" to mapOf("icon" to url(s.icon), "name" to s.label, "logo" to url(s.icon))))
        }
        return mapOf("data" to items.map { reviewJson(it) }, "included" to included,
            "meta" to mapOf("pagination" to mapOf("current_page" to page, "total_pages" to maxOf(1, (all.size + limit - 1) / limit))))
    }

    private fun reviewJson(r: Review): Map<String, Any> {
        val respondUrl = sites.first { it.id == r.siteId }.respondUrl.replace("{id}", r.id)
        return mapOf("id" to r.id, "type" to "reviews", "attributes" to mapOf(
            "review" to r.body, "reviewer" to r.reviewer, "rating" to r.rating,
            "respond_url" to url(respondUrl),
            "user_profile_image" to url("/static/reviewers/${r.id}.png"),
            "share_url" to url("/share/reviews/${r.id}"),
            "review_date" to r.time.format(DateTimeFormatter.ISO_LOCAL_DATE),
            "review_time" to r.time.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
            "images" to (1..r.images).map {
                mapOf("thumb" to url("/static/reviews/${r.id}/$it-thumb.jpg"), "large" to url("/static/reviews/${r.id}/$it.jpg"))
            },
            "published" to r.published, "publishable" to r.publishable,
            "response" to (r.reply?.let { mapOf("id" to it.id, "response" to it.text, "status" to it.status, "user" to it.user) } ?: false)),
            "relationships" to mapOf(
                "location" to mapOf("data" to mapOf("type" to "location", "id" to r.locationId)),
                "profile" to mapOf("data" to mapOf("type" to "profiles", "id" to profileId(r)))))
    }
}
