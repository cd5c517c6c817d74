/*
 * Stand-in of the app's backend gateway, for tests and the start harness: a plain HTTP server on
 * 127.0.0.1 (ephemeral port) that serves the account, billing, coach, marketplace, messaging, room
 * and profile endpoints TorvaLiaAccountClient calls, with its state in memory (BackendState.kt), and
 * the AI endpoints OpenAiDirectHttpClient calls (AiRoutes.kt).
 * New accounts have no credit, and no endpoint grants any; only tests may, through grantCredit.
 */
package com.torvalia.stubs.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ApiError(val status: Int, val code: String) : RuntimeException(code)

internal fun fail(status: Int, code: String): Nothing = throw ApiError(status, code)

internal class Call(
    val params: Map<String, String>,
    val query: Map<String, String>,
    val body: JSONObject,
    val token: String?,
    val user: StubAccount?,
    val now: Long,
) {
    val me: StubAccount get() = user ?: fail(401, "user_unauthorized")
    fun param(name: String): String = params.getValue(name)
}

internal class Route(val method: String, path: String, val auth: Boolean, val handle: (Call) -> JSONObject) {
    private val segments = path.trim('/').split('/')

    fun match(parts: List<String>): Map<String, String>? {
        if (parts.size != segments.size) return null
        val params = mutableMapOf<String, String>()
        segments.forEachIndexed { index, segment ->
            if (segment.startsWith("{")) params[segment.trim('{', '}')] = parts[index]
            else if (segment != parts[index]) return null
        }
        return params
    }
}

class BackendStub private constructor(private val clock: () -> Long, val tls: SSLContext? = null) {
    private val state = BackendState(clock())
    private val routes = mutableListOf<Route>()
    private val random = SecureRandom()
    private val server = InetSocketAddress(InetAddress.getLoopbackAddress(), 0).let { address ->
        if (tls == null) HttpServer.create(address, 0) else HttpsServer.create(address, 0).apply { httpsConfigurator = HttpsConfigurator(tls) }
    }
    // Delivery name (models/…, answer-packs/…) to its latest manifest, and download name to file bytes.
    private val deliveries = mutableMapOf<String, JSONObject>()
    private val downloads = mutableMapOf<String, ByteArray>()
    // Assistant proposal id to its account id and the proposal, until the app confirms it.
    private val proposals = mutableMapOf<String, Pair<String, JSONObject>>()

    val baseUrl: String get() = "${if (tls == null) "http" else "https"}://${server.address.address.hostAddress}:${server.address.port}"

    init {
        accountRoutes()
        coachRoutes()
        messagingRoutes()
        roomRoutes()
        deliveryRoutes()
        aiRoutes(proposals)
        server.createContext("/") { exchange -> respond(exchange) }
        server.createContext("/downloads/") { exchange ->
            val bytes = synchronized(state) { downloads[exchange.requestURI.path.removePrefix("/downloads/")] }
            exchange.responseHeaders.set("Content-Type", "application/octet-stream")
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1L)
            exchange.responseBody.use { body -> bytes?.let(body::write) }
        }
    }

    fun stop() = server.stop(0)

    /**
     * For tests only: credit bought on the web shop (which this stand-in does not serve) for the
     * account with [phone]. Returns the new balance.
     */
    fun grantCredit(phone: String, rials: Long): Long = synchronized(state) {
        require(rials > 0)
        val account = requireNotNull(state.byPhone(normalizePhone(phone) ?: phone)) { "no account with phone $phone" }
        account.creditBalanceRials += rials
        state.payments += Payment(newId(), account.id, rials, clock())
        account.creditBalanceRials
    }

    /** For tests: each watched ad is worth [rials] of credit from now on (none by default). */
    fun payForAds(rials: Long) = synchronized(state) { state.rewardedAdRials = rials }

    /** For tests: a gym account, which the operator sets up (registration makes athletes and coaches only). */
    fun addGym(displayName: String, phone: String, password: String): Unit = synchronized(state) {
        state.addAccount(phoneOf(phone), displayNameOf(displayName), "gym", passwordOf(password), null, clock())
    }

    /** For tests: the last password-reset code texted to [phone], or null if none was sent. */
    fun passwordResetCode(phone: String): String? = synchronized(state) { state.sentResetCodes[normalizePhone(phone) ?: phone] }

    /**
     * For tests: [manifest] becomes the latest offline model, its url pointing at [file] on this
     * server. The size and checksum fields are the test's to set.
     */
    fun publishModel(manifest: JSONObject, file: ByteArray) = publish("models/parsbert-intent-fa", "url", manifest, file)

    /** For tests: as [publishModel], for the answer pack (its downloadUrl). */
    fun publishAnswerPack(manifest: JSONObject, file: ByteArray) =
        publish("answer-packs/parsbert-intent-fa-answers", "downloadUrl", manifest, file)

    private fun publish(name: String, urlField: String, manifest: JSONObject, file: ByteArray) = synchronized(state) {
        val download = "${name.replace('/', '-')}-${downloads.size + 1}"
        downloads[download] = file
        deliveries[name] = JSONObject(manifest.toString()).put(urlField, "$baseUrl/downloads/$download")
    }

    internal fun route(method: String, path: String, auth: Boolean = true, handle: (Call) -> JSONObject) {
        routes += Route(method, path, auth, handle)
    }

    private fun respond(exchange: HttpExchange) {
        val (status, reply) = try {
            synchronized(state) { 200 to dispatch(exchange) }
        } catch (error: ApiError) {
            error.status to JSONObject().put("error", JSONObject().put("code", error.code))
        } catch (_: JSONException) {
            400 to JSONObject().put("error", JSONObject().put("code", "invalid_request"))
        } catch (_: Exception) {
            500 to JSONObject().put("error", JSONObject().put("code", "server_error"))
        }
        val audio = reply.opt(AUDIO_BODY) as? ByteArray
        val bytes = audio ?: reply.toString().toByteArray(UTF_8)
        exchange.responseHeaders.set("Content-Type", if (audio != null) "audio/mpeg" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun dispatch(exchange: HttpExchange): JSONObject {
        val parts = exchange.requestURI.rawPath.trim('/').split('/').map { URLDecoder.decode(it, UTF_8) }
        val matches = routes.mapNotNull { route -> route.match(parts)?.let { route to it } }
        if (matches.isEmpty()) fail(404, "not_found")
        val (route, params) = matches.firstOrNull { it.first.method == exchange.requestMethod } ?: fail(405, "method_not_allowed")
        val text = exchange.requestBody.readBytes().toString(UTF_8)
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), UTF_8)
        }
        val now = clock()
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val user = if (route.auth) {
            val session = token?.let(state.sessions::get)?.takeIf { it.expiresAt > now } ?: fail(401, "user_unauthorized")
            state.accounts[session.accountId] ?: fail(401, "user_unauthorized")
        } else null
        return route.handle(Call(params, query, body, token, user, now))
    }

    private fun sessionJson(account: StubAccount, now: Long): JSONObject {
        val bytes = ByteArray(32).also(random::nextBytes)
        val token = "pg_" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
        val session = Session(account.id, now + SESSION_MS)
        state.sessions[token] = session
        account.lastLoginAt = now
        return JSONObject().put("token", token).put("account", state.accountJson(account)).put("expiresAt", session.expiresAt)
    }

    // The model and answer-pack manifests; the app sends its versions as query parameters.
    private fun deliveryRoutes() {
        for (name in listOf("models/parsbert-intent-fa", "answer-packs/parsbert-intent-fa-answers")) {
            route("GET", "/v1/$name/latest", auth = false) { deliveries[name] ?: fail(404, "not_found") }
        }
    }

    private fun accountRoutes() {
        route("POST", "/v1/auth/register", auth = false) { call ->
            val phone = phoneOf(call.body.optString("phone"))
            val password = passwordOf(call.body.optString("password"))
            val displayName = displayNameOf(call.body.optString("displayName"))
            val role = call.body.optString("role", "athlete")
            if (role != "athlete" && role != "coach") fail(400, "invalid_role")
            val coachCode = call.body.optString("coachCode").trim()
            val coach = if (role == "athlete" && coachCode.isNotEmpty()) {
                state.coaches().firstOrNull { it.coachCode.equals(coachCode, ignoreCase = true) } ?: fail(400, "invalid_coach_code")
            } else null
            if (state.byPhone(phone) != null) fail(409, "phone_in_use")
            sessionJson(state.addAccount(phone, displayName, role, password, coach, call.now), call.now)
        }
        route("POST", "/v1/auth/login", auth = false) { call ->
            val account = state.byPhone(phoneOf(call.body.optString("phone")))
            if (account?.password == null || account.password != call.body.optString("password")) fail(401, "invalid_credentials")
            sessionJson(account, call.now)
        }
        route("POST", "/v1/auth/logout") { call ->
            call.token?.let(state.sessions::remove)
            JSONObject().put("loggedOut", true)
        }
        route("POST", "/v1/auth/password-reset/request", auth = false) { call ->
            val phone = phoneOf(call.body.optString("phone"))
            val code = (random.nextInt(900_000) + 100_000).toString()
            val challenge = ResetChallenge(newId(), phone, code, call.now + RESET_CODE_MS)
            state.resetChallenges[challenge.id] = challenge
            // The answer is the same whether or not the phone has an account; only an account gets the text.
            if (state.byPhone(phone) != null) state.sentResetCodes[phone] = code
            JSONObject().put("challengeId", challenge.id).put("expiresAt", challenge.expiresAt)
        }
        route("POST", "/v1/auth/password-reset/confirm", auth = false) { call ->
            val phone = phoneOf(call.body.optString("phone"))
            val challenge = state.resetChallenges[call.body.optString("challengeId")]
            val account = state.byPhone(phone)
            if (challenge == null || challenge.used || challenge.phone != phone || challenge.expiresAt < call.now ||
                challenge.code != call.body.optString("code") || account == null
            ) fail(400, "invalid_reset_code")
            account.password = passwordOf(call.body.optString("newPassword"))
            challenge.used = true
            state.sessions.values.removeIf { it.accountId == account.id }
            JSONObject().put("passwordReset", true)
        }
        route("GET", "/v1/account/me") { call ->
            JSONObject()
                .put("account", state.accountJson(call.me))
                .put("usage", state.usageJson(call.me, call.now))
                .put("billing", state.billingJson())
        }
        route("DELETE", "/v1/account/me") { call ->
            if (call.body.optString("confirmation") != "DELETE") fail(400, "invalid_request")
            if (call.me.password == null || call.me.password != call.body.optString("password")) fail(403, "invalid_credentials")
            state.deleteAccount(call.me)
            JSONObject().put("deleted", true)
        }
        route("POST", "/v1/gym/athletes") { call ->
            if (call.me.role != "gym") fail(403, "invalid_role")
            val phone = phoneOf(call.body.optString("phone"))
            val displayName = displayNameOf(call.body.optString("displayName"))
            if (state.byPhone(phone) != null) fail(409, "phone_in_use")
            // The athlete has no password yet and sets one through password reset.
            val athlete = state.addAccount(phone, displayName, "athlete", null, null, call.now)
            JSONObject().put("user", state.accountJson(athlete)).put("passwordSetupRequired", true)
        }
        route("GET", "/v1/billing", auth = false) { JSONObject().put("billing", state.billingJson()) }
        route("POST", "/v1/credits/charges", handle = ::settleCharges)
        route("POST", "/v1/account/credit-charges", handle = ::settleCharges)
        route("POST", "/v1/rewards/ad/start") { call ->
            val today = state.adRewards.values.filter { it.accountId == call.me.id && dayOf(it.startedAt) == dayOf(call.now) }
            if (today.any { !it.granted && call.now < it.startedAt + AD_WATCH_MS }) fail(409, "ad_reward_in_progress")
            if (today.count { it.granted } >= AD_DAILY_LIMIT) fail(429, "ad_reward_daily_limit")
            val reward = AdReward(newId(), call.me.id, state.rewardedAdRials, call.now)
            state.adRewards[reward.id] = reward
            JSONObject().put("reward", rewardJson(reward))
        }
        route("POST", "/v1/rewards/ad/complete") { call ->
            val reward = state.adRewards[call.body.optString("rewardId")]?.takeIf { it.accountId == call.me.id }
                ?: fail(404, "ad_reward_not_found")
            when {
                reward.granted -> fail(409, "ad_reward_already_granted")
                call.now > reward.expiresAt -> fail(410, "ad_reward_expired")
                call.now < reward.startedAt + AD_WATCH_MS -> fail(409, "ad_watch_incomplete")
            }
            reward.granted = true
            call.me.creditBalanceRials += reward.amountRials
            JSONObject().put("reward", rewardJson(reward)).put("account", state.accountJson(call.me))
        }
        route("POST", "/v1/account/sync") { call ->
            val payload = call.body
            val me = call.me
            if (me.syncedDataDeleted && !payload.optBoolean("restoreAfterRemoteDelete")) fail(409, "sync_restore_confirmation_required")
            // Each category the payload lists replaces that section of what is stored.
            val categories = payload.optJSONArray("syncCategories")?.let { array -> (0 until array.length()).map(array::optString) }
                ?: SYNC_SECTIONS.keys
            val stored = me.syncedData ?: JSONObject()
            SYNC_SECTIONS.filterKeys { it in categories }.values.forEach { key -> stored.put(key, payload.opt(key) ?: JSONObject.NULL) }
            stored.put("schemaVersion", payload.opt("schemaVersion")).put("syncedAtEpochMs", payload.opt("syncedAtEpochMs"))
            me.syncedData = stored
            me.syncedAt = call.now
            me.syncedDataDeleted = false
            val journal = payload.optJSONObject("wellnessJournal")
            JSONObject()
                .put("workoutCount", payload.optJSONArray("workoutHistory")?.length() ?: 0)
                .put("weightCount", journal?.optJSONArray("bodyWeightEntries")?.length() ?: 0)
                .put("measurementCount", journal?.optJSONArray("measurementEntries")?.length() ?: 0)
                .put("photoUploadCount", payload.optJSONArray("progressPhotos")?.length() ?: 0)
                .put("syncedAt", call.now)
        }
        route("GET", "/v1/account/data") { call ->
            val data = call.me.syncedData ?: fail(404, "account_data_not_found")
            JSONObject().put("data", data).put("updatedAt", call.me.syncedAt)
        }
        route("DELETE", "/v1/account/data") { call ->
            if (call.body.optString("confirmation") != "DELETE") fail(400, "invalid_request")
            call.me.syncedData = null
            call.me.syncedDataDeleted = true
            JSONObject().put("deleted", true)
        }
        route("GET", "/v1/account/coach-routine") { call ->
            JSONObject().put("routine", call.me.coachRoutine ?: JSONObject.NULL)
        }
        route("GET", "/v1/users/{userId}/profile") { call -> profileJson(call.param("userId"), null) }
        route("GET", "/v1/public/users/{userId}", auth = false) { call -> profileJson(call.param("userId"), null) }
        route("GET", "/v1/users/{userId}/shared-data") { call -> profileJson(call.param("userId"), call.me) }
        route("GET", "/v1/shared/users/{userId}") { call -> profileJson(call.param("userId"), call.me) }
    }

    private fun settleCharges(call: Call): JSONObject {
        val me = call.me
        val charges = call.body.optJSONArray("charges") ?: fail(400, "invalid_request")
        val accepted = JSONArray()
        val rejected = JSONArray()
        for (index in 0 until charges.length()) {
            val charge = charges.optJSONObject(index) ?: continue
            val id = charge.optString("id").trim()
            if (id.isEmpty()) continue
            // The server's own price is charged, once per charge id; a charge the balance cannot cover is rejected.
            val price = when (charge.optString("kind")) {
                "day" -> OFFLINE_DAY_RIALS
                "exercise" -> OFFLINE_EXERCISE_RIALS
                else -> null
            }
            if (id !in me.settledChargeIds && price != null && me.creditBalanceRials >= price) {
                me.creditBalanceRials -= price
                me.settledChargeIds += id
            }
            (if (id in me.settledChargeIds) accepted else rejected).put(JSONObject().put("id", id))
        }
        return JSONObject().put("accepted", accepted).put("rejected", rejected).put("account", state.accountJson(me))
    }

    private fun rewardJson(reward: AdReward): JSONObject = JSONObject()
        .put("id", reward.id)
        .put("amountRials", reward.amountRials)
        .put("startedAt", reward.startedAt)
        .put("expiresAt", reward.expiresAt)
        .put("watchDurationMs", AD_WATCH_MS)

    private fun profileJson(userId: String, viewer: StubAccount?): JSONObject {
        val owner = state.accounts[userId] ?: fail(404, "user_not_found")
        return JSONObject().put("user", state.messagingUserJson(owner)).put("data", state.sharedDataJson(owner, viewer))
    }

    private fun coachOf(call: Call): StubAccount = call.me.takeIf { it.role == "coach" } ?: fail(403, "coach_required")

    private fun athleteOf(call: Call): StubAccount = call.me.takeIf { it.role == "athlete" } ?: fail(403, "athlete_required")

    private fun publicCoach(coachId: String): StubAccount =
        state.accounts[coachId.trim()]?.takeIf { it.role == "coach" } ?: fail(404, "coach_not_found")

    private fun coachRoutes() {
        route("GET", "/v1/coach/me") { call ->
            val coach = coachOf(call)
            JSONObject()
                .put("coach", state.accountJson(coach))
                .put("athleteCount", state.athletesOf(coach).size)
                .put("earnings", state.earningsJson(coach, call.now))
        }
        route("GET", "/v1/coach/athletes") { call ->
            val coach = coachOf(call)
            JSONObject().put("athletes", JSONArray(state.athletesOf(coach).map { state.coachAthleteJson(it, coach) }))
        }
        route("GET", "/v1/coach/athletes/{athleteId}") { call ->
            val coach = coachOf(call)
            val athlete = coachAthlete(coach, call.param("athleteId"))
            JSONObject()
                .put("athlete", state.coachAthleteJson(athlete, coach))
                .put("routine", athlete.coachRoutine ?: JSONObject.NULL)
                .put("workoutData", state.sharedDataJson(athlete, coach))
        }
        route("PUT", "/v1/coach/athletes/{athleteId}/routine") { call -> sendProgram(call) }
        route("PATCH", "/v1/coach/athletes/{athleteId}/routine") { call ->
            if (call.body.optString("confirmation") != "SEND_PROGRAM") fail(400, "invalid_request")
            JSONObject().put("routine", sendProgram(call))
        }
        route("GET", "/v1/public/coaches", auth = false) { call ->
            val query = call.query["q"].orEmpty().trim()
            JSONObject().put(
                "coaches",
                JSONArray(state.coaches().filter { it.displayName.contains(query, ignoreCase = true) }.map(state::publicCoachJson)),
            )
        }
        route("GET", "/v1/public/coaches/{coachId}", auth = false) { call -> state.coachDetailJson(publicCoach(call.param("coachId"))) }
        route("POST", "/v1/public/coaches/{coachId}/reviews", handle = ::submitReview)
        route("POST", "/v1/coaches/{coachId}/reviews", handle = ::submitReview)
        route("POST", "/v1/account/coach", handle = ::chooseCoach)
        route("PUT", "/v1/account/coach", handle = ::chooseCoach)
    }

    private fun coachAthlete(coach: StubAccount, athleteId: String): StubAccount =
        state.accounts[athleteId]?.takeIf { coach.id in it.coachIds } ?: fail(404, "athlete_not_found")

    private fun sendProgram(call: Call): JSONObject {
        val coach = coachOf(call)
        val athlete = coachAthlete(coach, call.param("athleteId"))
        val routine = JSONObject(call.body.toString())
        routine.remove("confirmation")
        if (routine.optJSONArray("days") == null) fail(400, "invalid_request")
        routine.put("coachId", coach.id).put("updatedAtEpochMs", call.now)
        athlete.coachRoutine = routine
        coach.programDeliveryCount++
        return routine
    }

    private fun submitReview(call: Call): JSONObject {
        val me = athleteOf(call)
        val coach = publicCoach(call.param("coachId"))
        if (coach.id !in me.coachIds) fail(403, "coach_review_not_allowed")
        val rating = call.body.optInt("rating", 0)
        val title = call.body.optString("title").trim()
        val body = call.body.optString("body").trim()
        if (rating !in 1..5 || title.length !in 2..120 || body.length !in 2..2000) fail(400, "invalid_coach_review")
        // One review per athlete and coach; a second one replaces the first.
        val review = state.reviews.firstOrNull { it.coachId == coach.id && it.authorId == me.id }
            ?: CoachReview(newId(), coach.id, me.id, call.now).also { state.reviews += it }
        review.rating = rating
        review.title = title
        review.body = body
        review.updatedAt = call.now
        return state.coachDetailJson(coach)
    }

    private fun chooseCoach(call: Call): JSONObject {
        val me = athleteOf(call)
        val coach = publicCoach(call.body.optString("coachId"))
        if (coach.id !in me.coachIds) me.coachIds += coach.id
        return JSONObject().put("account", state.accountJson(me))
    }

    private fun messagingRoutes() {
        route("GET", "/v1/messages/users") { call ->
            val query = call.query["q"].orEmpty().trim()
            val users = state.accounts.values.filter { it.id != call.me.id && it.displayName.contains(query, ignoreCase = true) }.take(50)
            JSONObject().put("users", JSONArray(users.map(state::messagingUserJson)))
        }
        route("GET", "/v1/messages/direct") { call ->
            val threads = state.threads.values.filter { call.me.id in it.userIds }.sortedByDescending { it.updatedAt }
            JSONObject().put("threads", JSONArray(threads.map { state.threadJson(it, call.me) }))
        }
        route("POST", "/v1/messages/direct/users/{userId}") { call -> openThread(call, call.param("userId")) }
        route("POST", "/v1/messages/direct") { call -> openThread(call, call.body.optString("userId")) }
        route("GET", "/v1/messages/direct/{threadId}") { call -> state.threadDetailJson(threadOf(call), call.me) }
        route("POST", "/v1/messages/direct/{threadId}", handle = ::sendDirectMessage)
        route("POST", "/v1/messages/direct/{threadId}/messages", handle = ::sendDirectMessage)
    }

    private fun openThread(call: Call, userId: String): JSONObject {
        if (userId == call.me.id) fail(400, "cannot_message_self")
        val other = state.accounts[userId] ?: fail(404, "user_not_found")
        val users = setOf(call.me.id, other.id)
        val thread = state.threads.values.firstOrNull { it.userIds == users }
            ?: DirectThread(newId(), users, call.now).also { state.threads[it.id] = it }
        return state.threadDetailJson(thread, call.me)
    }

    private fun threadOf(call: Call): DirectThread =
        state.threads[call.param("threadId")]?.takeIf { call.me.id in it.userIds } ?: fail(404, "thread_not_found")

    private fun sendDirectMessage(call: Call): JSONObject {
        val thread = threadOf(call)
        thread.messages += Message(newId(), call.me.id, messageBodyOf(call.body), call.now)
        thread.updatedAt = call.now
        return state.threadDetailJson(thread, call.me)
    }

    private fun roomRoutes() {
        route("GET", "/v1/rooms") { call ->
            val query = call.query["q"].orEmpty().trim()
            val rooms = state.rooms.values.filter {
                it.name.contains(query, ignoreCase = true) || it.description.contains(query, ignoreCase = true)
            }
            JSONObject().put("rooms", JSONArray(rooms.map { state.roomSummaryJson(it, call.me) }))
        }
        route("POST", "/v1/rooms") { call ->
            val coach = coachOf(call)
            val name = call.body.optString("name").trim()
            val description = call.body.optString("description").trim()
            if (name.length !in 2..80 || description.length > 1000) fail(400, "invalid_room")
            val room = Room(newId(), coach.id, name, description, call.now)
            room.members[coach.id] = RoomMember("active", call.now)
            state.rooms[room.id] = room
            state.roomDetailJson(room, coach)
        }
        route("GET", "/v1/rooms/{roomId}") { call -> state.roomDetailJson(roomOf(call), call.me) }
        route("POST", "/v1/rooms/{roomId}/join", handle = ::joinRoom)
        route("POST", "/v1/rooms/{roomId}/request", handle = ::joinRoom)
        route("POST", "/v1/rooms/{roomId}/invites/{userId}") { call -> inviteToRoom(call, call.param("userId")) }
        route("POST", "/v1/rooms/{roomId}/invite") { call -> inviteToRoom(call, call.body.optString("userId")) }
        route("POST", "/v1/rooms/{roomId}/requests/{userId}", handle = ::decideRoomMember)
        route("PATCH", "/v1/rooms/{roomId}/members/{userId}", handle = ::decideRoomMember)
        route("DELETE", "/v1/rooms/{roomId}/members/{userId}") { call ->
            val room = ownedRoom(call)
            val userId = call.param("userId")
            if (userId == room.ownerId) fail(400, "invalid_request")
            room.members.remove(userId) ?: fail(404, "room_member_not_found")
            room.updatedAt = call.now
            state.roomDetailJson(room, call.me)
        }
        route("POST", "/v1/rooms/{roomId}/messages") { call ->
            val room = roomOf(call)
            if (room.members[call.me.id]?.status != "active") fail(403, "room_member_required")
            room.messages += Message(newId(), call.me.id, messageBodyOf(call.body), call.now)
            room.updatedAt = call.now
            state.roomDetailJson(room, call.me)
        }
    }

    private fun roomOf(call: Call): Room = state.rooms[call.param("roomId")] ?: fail(404, "room_not_found")

    private fun ownedRoom(call: Call): Room = roomOf(call).takeIf { it.ownerId == call.me.id } ?: fail(403, "room_admin_required")

    private fun activate(room: Room, member: RoomMember, now: Long) {
        if (state.activeMemberCount(room) >= ROOM_CAPACITY) fail(409, "room_full")
        member.status = "active"
        member.updatedAt = now
        room.updatedAt = now
    }

    // A join request; for a user the owner has invited, it accepts the invite.
    private fun joinRoom(call: Call): JSONObject {
        val room = roomOf(call)
        val member = room.members[call.me.id]
        when (member?.status) {
            null -> {
                if (state.activeMemberCount(room) >= ROOM_CAPACITY) fail(409, "room_full")
                room.members[call.me.id] = RoomMember("pending", call.now)
                room.updatedAt = call.now
            }
            "invited" -> activate(room, member, call.now)
        }
        return state.roomDetailJson(room, call.me)
    }

    // An invite; for a user who has asked to join, it accepts the request.
    private fun inviteToRoom(call: Call, userId: String): JSONObject {
        val room = ownedRoom(call)
        val user = state.accounts[userId] ?: fail(404, "user_not_found")
        val member = room.members[user.id]
        when (member?.status) {
            null -> {
                room.members[user.id] = RoomMember("invited", call.now)
                room.updatedAt = call.now
            }
            "pending" -> activate(room, member, call.now)
        }
        return state.roomDetailJson(room, call.me)
    }

    // The owner accepts or rejects a join request; an invited user accepts or rejects the invite.
    private fun decideRoomMember(call: Call): JSONObject {
        val room = roomOf(call)
        val userId = call.param("userId")
        val isOwner = room.ownerId == call.me.id
        if (!isOwner && userId != call.me.id) fail(403, "room_admin_required")
        val member = room.members[userId]?.takeIf { it.status == (if (isOwner) "pending" else "invited") }
            ?: fail(404, "room_member_not_found")
        when (call.body.optString("decision")) {
            "accept" -> activate(room, member, call.now)
            "reject" -> {
                room.members.remove(userId)
                room.updatedAt = call.now
            }
            else -> fail(400, "invalid_request")
        }
        return state.roomDetailJson(room, call.me)
    }

    companion object {
        // Sync category id to the payload section it covers.
        private val SYNC_SECTIONS = mapOf(
            "workouts" to "workoutHistory",
            "wellness" to "wellnessJournal",
            "food_water" to "foodWaterLog",
            "profile" to "fitnessProfile",
            "progress_photos" to "progressPhotos",
        )

        /** Starts the stand-in on 127.0.0.1 with an ephemeral port; [clock] gives the server's time in epoch ms. */
        fun start(clock: () -> Long = System::currentTimeMillis): BackendStub = BackendStub(clock).also { it.server.start() }

        /**
         * As [start], over HTTPS with a self-signed certificate for 127.0.0.1 (made with the JDK's
         * keytool); clients trust it through [tls].
         */
        fun startHttps(clock: () -> Long = System::currentTimeMillis): BackendStub =
            BackendStub(clock, selfSignedTls()).also { it.server.start() }

        private fun selfSignedTls(): SSLContext {
            val store = File.createTempFile("backend-stub", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.path, "-storepass", "changeit",
            ).redirectErrorStream(true).start()
            check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) {
                "keytool failed: " + process.inputStream.bufferedReader().readText()
            }
            val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "changeit".toCharArray()) } }
            store.delete()
            val trusted = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", keys.getCertificate("stub")) }
            val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, "changeit".toCharArray()) }.keyManagers
            val trustManagers = TrustManagerFactory.getInstance("PKIX").apply { init(trusted) }.trustManagers
            return SSLContext.getInstance("TLS", "SunJSSE").apply { init(keyManagers, trustManagers, null) }
        }
    }
}

/** An Iranian mobile number as 09xxxxxxxxx (Persian digits and +98 accepted), or null. */
internal fun normalizePhone(raw: String): String? {
    val digits = raw.trim().map { if (it.isDigit()) '0' + it.digitToInt() else it }.joinToString("")
    return Regex("""(?:\+98|0098|0)?(9\d{9})""").matchEntire(digits)?.let { "0" + it.groupValues[1] }
}

private fun phoneOf(raw: String): String = normalizePhone(raw) ?: fail(400, "invalid_phone")

private fun passwordOf(raw: String): String = raw.takeIf { it.length in 10..128 } ?: fail(400, "invalid_password")

private fun displayNameOf(raw: String): String = raw.trim().takeIf { it.length in 2..60 } ?: fail(400, "invalid_display_name")

private fun messageBodyOf(body: JSONObject): String =
    body.optString("body").trim().takeIf { it.length in 1..2000 } ?: fail(400, "invalid_message")
