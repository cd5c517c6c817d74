/*
 * Talks to a JSON HTTP gateway for accounts, billing, coaching, messaging and rooms, and keeps the
 * signed-in session in a UserSessionStore. Each public suspend call moves to Dispatchers.IO,
 * builds a JSONObject body, sends it through the private request method, and turns the reply into
 * typed values with the top-level mappers lower in the file. request attaches the stored session's
 * bearer token, turns failures other than a stale session into TorvaLiaAccountException with a
 * message chosen by accountError, and clears the stored session on a 401. Every read and write of
 * the store goes through one lock shared by all instances. refresh and chooseCoach also compare
 * the session they sent with the one stored afterwards, so a late reply cannot overwrite a newer
 * login.
 */
package com.torvalia.app.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable fields of its own; all session state lives in the store, so several instances
 * built from the same context see the same saved session.
 */
class TorvaLiaAccountClient(context: Context) {
    /**
     * Each client gets its own store object, but every access to it is wrapped in the companion's
     * sessionBookkeepingLock, which serializes store use across all clients.
     */
    private val sessionStore = UserSessionStore(context)

    /**
     * Recomputed on every read, so it follows gatewayBaseUrl rather than a value cached at
     * construction.
     */
    val isServiceConfigured: Boolean get() = gatewayBaseUrl() != null
    /**
     * Reads under the shared lock so a read cannot interleave with a save or clear running on
     * another thread.
     */
    fun getSavedSession(): TorvaLiaUserSession? = synchronized(sessionBookkeepingLock) { sessionStore.read() }
    /**
     * The JvmName is needed because the property's default JVM getter would be getSavedSession(),
     * which would clash with the function of the same name above.
     */
    @get:JvmName("savedSessionValue") val savedSession: TorvaLiaUserSession? get() = getSavedSession()

    /**
     * Name, phone and coach code are trimmed but the password is sent exactly as typed; role
     * defaults to "athlete" and coachCode to an empty string.
     */
    suspend fun register(
        displayName: String,
        phone: String,
        password: String,
        role: String = "athlete",
        coachCode: String = ""
    ): TorvaLiaUserSession = withContext(Dispatchers.IO) {
        // On success authenticate also persists the new session before returning it.
        authenticate(
            "/v1/auth/register",
            JSONObject()
                .put("displayName", displayName.trim())
                .put("phone", phone.trim())
                .put("password", password)
                .put("role", role)
                .put("coachCode", coachCode.trim())
        )
    }

    /**
     * Shares authenticate with register, so a successful login replaces any stored session.
     */
    suspend fun login(phone: String, password: String): TorvaLiaUserSession = withContext(Dispatchers.IO) {
        authenticate(
            "/v1/auth/login",
            JSONObject().put("phone", phone.trim()).put("password", password)
        )
    }

    /**
     * Sent without a bearer token; the returned challenge id is what confirmPasswordReset needs
     * afterwards.
     */
    suspend fun requestPasswordReset(phone: String): TorvaLiaPasswordResetChallenge = withContext(Dispatchers.IO) {
        val response = request(
            "/v1/auth/password-reset/request",
            "POST",
            JSONObject().put("phone", phone.trim()),
            authenticated = false
        )
        // This parse runs outside request's error handling. A response without challengeId throws
        // JSONException, not TorvaLiaAccountException.
        TorvaLiaPasswordResetChallenge(response.getString("challengeId"))
    }

    /**
     * Returns the raw server reply and saves no session, so the user must still call login with
     * the new password.
     */
    suspend fun confirmPasswordReset(
        phone: String, challengeId: String, code: String, newPassword: String
    ): JSONObject = withContext(Dispatchers.IO) {
        request(
            "/v1/auth/password-reset/confirm",
            "POST",
            JSONObject()
                .put("phone", phone.trim())
                .put("challengeId", challengeId)
                .put("code", code.trim())
                .put("newPassword", newPassword),
            authenticated = false
        )
    }

    /**
     * Refreshes the cached account and returns it together with usage counters and billing; it
     * throws a 401-coded TorvaLiaAccountException when no session is stored.
     */
    suspend fun refresh(): TorvaLiaAccountStatus = withContext(Dispatchers.IO) {
        val session = getSavedSession()
            ?: throw TorvaLiaAccountException("برای ادامه وارد حساب شوید.", 401)
        // Passing the session as captured makes request use this exact token, and lets a 401 tell
        // whether the stored session has since been replaced.
        val response = request("/v1/account/me", "GET", null, authenticated = true, captured = session)
        // The "account" and "usage" objects are required here; a reply missing either makes
        // getJSONObject throw.
        val account = response.getJSONObject("account").toAccount()
        val usageJson = response.getJSONObject("usage")
        // The store is read again under the lock because another login or logout may have run
        // while the request was in flight; accountRefreshUpdate then throws
        // StaleAccountSessionException if the token or account id no longer match.
        synchronized(sessionBookkeepingLock) {
            val latest = sessionStore.read()
            // When save reports false, the refresh fails even though the server answered.
            if (!sessionStore.save(accountRefreshUpdate(session, latest, account))) {
                throw TorvaLiaAccountException("ذخیره امن حساب روی گوشی انجام نشد.")
            }
        }
        // Billing is optional in this reply; when it is absent, a default TorvaLiaBilling() is
        // used.
        TorvaLiaAccountStatus(
            account = account,
            usage = TorvaLiaAccountUsage(
                used = usageJson.getInt("used"),
                limit = usageJson.getInt("limit"),
                remaining = usageJson.getInt("remaining")
            ),
            billing = response.optJSONObject("billing")?.toBilling() ?: TorvaLiaBilling()
        )
    }

    /**
     * Sends the password plus the literal confirmation "DELETE", which the request body carries
     * for the server to check.
     */
    suspend fun deleteOwnAccount(password: String) {
        withContext(Dispatchers.IO) {
            request(
                path = "/v1/account/me",
                method = "DELETE",
                body = JSONObject().put("password", password).put("confirmation", "DELETE"),
                authenticated = true
            )
            // Runs only after request returned, so a failed deletion leaves the local session in
            // place, except for a 401, which request itself clears.
            synchronized(sessionBookkeepingLock) { sessionStore.clear() }
        }
    }

    /**
     * Uses the caller's session token; the server reply names the created user under "user", not
     * "account".
     */
    suspend fun createAthleteForGym(phone: String, displayName: String): TorvaLiaGymAthleteCreation =
        withContext(Dispatchers.IO) {
            val response = request(
                "/v1/gym/athletes",
                "POST",
                JSONObject().put("phone", phone.trim()).put("displayName", displayName.trim()),
                authenticated = true
            )
            // When the server omits passwordSetupRequired it is taken as true, and a fixed message
            // is used when "message" is missing.
            TorvaLiaGymAthleteCreation(
                athlete = response.getJSONObject("user").toAccount(),
                passwordSetupRequired = response.optBoolean("passwordSetupRequired", true),
                message = response.optString("message", "ورزشکار باید از بازیابی رمز برای ساخت رمز استفاده کند.")
            )
        }

    /**
     * Needs no login, so it works before a session exists.
     */
    suspend fun fetchPublicBilling(): TorvaLiaBilling = withContext(Dispatchers.IO) {
        // Accepts billing either nested under "billing" or as the top-level object itself.
        val response = request("/v1/billing", "GET", null, authenticated = false)
        (response.optJSONObject("billing") ?: response).toBilling()
    }

    /**
     * An empty list is still sent as an empty "charges" array; the result splits the charge ids
     * into accepted and rejected sets.
     */
    suspend fun settleCreditCharges(charges: List<TorvaLiaCreditCharge>): TorvaLiaCreditChargeResult =
        withContext(Dispatchers.IO) {
            // Each charge is serialized by TorvaLiaCreditCharge.toJson, keeping the input order.
            val items = JSONArray()
            charges.forEach { items.put(it.toJson()) }
            request(
                "/v1/credits/charges",
                "POST",
                JSONObject().put("charges", items),
                authenticated = true
            ).toCreditChargeResult()
        }

    /**
     * Returns false when no session is stored, otherwise whatever save reports; the token and
     * expiry are kept and only the account is replaced.
     */
    fun updateCachedAccount(account: TorvaLiaAccount): Boolean = synchronized(sessionBookkeepingLock) {
        val session = sessionStore.read() ?: return false
        sessionStore.save(session.copy(account = account))
    }

    /**
     * An empty JSON object is sent so the POST carries a body and a JSON content type.
     */
    suspend fun startRewardedAd(): TorvaLiaRewardedAdOffer = withContext(Dispatchers.IO) {
        // The offer is read from the required "reward" object; a later completeRewardedAd call
        // sends its id back.
        val response = request(
            "/v1/rewards/ad/start", "POST",
            JSONObject(),
            authenticated = true
        )
        response.getJSONObject("reward").toRewardedAdOffer()
    }

    /**
     * The reply carries both the settled reward and the updated account.
     */
    suspend fun completeRewardedAd(rewardId: String): TorvaLiaRewardedAdResult = withContext(Dispatchers.IO) {
        val rewardBody = JSONObject().put("rewardId", rewardId)
        request("/v1/rewards/ad/complete", "POST", rewardBody, authenticated = true).toRewardedAdResult()
    }

    /**
     * The payload is sent as given and the raw reply is returned, with no local session change.
     */
    suspend fun syncWorkoutData(payload: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        request("/v1/account/sync", "POST", payload, authenticated = true)
    }

    /**
     * Returns the server's stored copy of the account data as raw JSON for the caller to
     * interpret.
     */
    suspend fun fetchSyncedAccountData(): JSONObject = withContext(Dispatchers.IO) {
        request("/v1/account/data", "GET", null, authenticated = true)
    }

    /**
     * Needs the same literal "DELETE" confirmation as account deletion, but leaves the local
     * session untouched.
     */
    suspend fun deleteSyncedData(): JSONObject = withContext(Dispatchers.IO) {
        request(
            "/v1/account/data",
            "DELETE",
            JSONObject().put("confirmation", "DELETE"),
            authenticated = true
        )
    }

    /**
     * Returns the raw reply; an error status becomes a TorvaLiaAccountException whose message
     * comes from accountError.
     */
    suspend fun fetchAssignedCoachRoutine(): JSONObject = withContext(Dispatchers.IO) {
        request("/v1/account/coach-routine", "GET", null, authenticated = true)
    }

    /**
     * Makes two calls in sequence; if the second fails, the first reply is discarded.
     */
    suspend fun fetchCoachPanel(): TorvaLiaCoachPanel = withContext(Dispatchers.IO) {
        // "coach" and "earnings" must both be present in this reply, or getJSONObject throws.
        val me = request("/v1/coach/me", "GET", null, authenticated = true)
        val athletesResponse = request("/v1/coach/athletes", "GET", null, authenticated = true)
        // A missing "athletes" array becomes an empty list through the nullable receiver of
        // toCoachAthletes.
        val athletes = athletesResponse.optJSONArray("athletes").toCoachAthletes()
        // athleteCount prefers the server's number and falls back to the size of the returned
        // list; for example, 3 athletes and no "athleteCount" gives 3.
        TorvaLiaCoachPanel(
            coach = me.getJSONObject("coach").toAccount(),
            athleteCount = me.optInt("athleteCount", athletes.size),
            earnings = me.getJSONObject("earnings").toCoachEarnings(),
            athletes = athletes
        )
    }

    /**
     * The id is form-encoded before it goes into the path, so characters such as "/" or "?" cannot
     * change which endpoint is hit.
     */
    suspend fun fetchCoachAthlete(athleteId: String): TorvaLiaCoachAthleteDetail = withContext(Dispatchers.IO) {
        // URLEncoder applies form encoding, so a space becomes "+" rather than "%20".
        val encodedAthlete = URLEncoder.encode(athleteId, StandardCharsets.UTF_8.name())
        request("/v1/coach/athletes/$encodedAthlete", "GET", null, authenticated = true).toCoachAthleteDetail()
    }

    suspend fun saveCoachRoutine(athleteId: String, payload: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val encodedAthlete = URLEncoder.encode(athleteId, StandardCharsets.UTF_8.name())
        request("/v1/coach/athletes/$encodedAthlete/routine", "PUT", payload, authenticated = true)
    }

    /**
     * Public listing with no token; it returns an empty list when "coaches" is missing.
     */
    suspend fun fetchPublicCoaches(): List<TorvaLiaPublicCoach> = withContext(Dispatchers.IO) {
        val response = request("/v1/public/coaches", "GET", null, authenticated = false)
        // The early return leaves the whole withContext block with the empty list.
        val array = response.optJSONArray("coaches") ?: return@withContext emptyList()
        buildList {
            for (index in 0 until array.length()) {
                array.optJSONObject(index)?.let { add(it.toPublicCoach()) }
            }
        }
    }

    /**
     * Same encoding and mapping as after a review is submitted, so both return the same detail
     * shape.
     */
    suspend fun fetchPublicCoach(coachId: String): TorvaLiaCoachPublicDetail = withContext(Dispatchers.IO) {
        val encodedCoach = URLEncoder.encode(coachId, StandardCharsets.UTF_8.name())
        request("/v1/public/coaches/$encodedCoach", "GET", null, authenticated = false).toCoachDetail()
    }

    /**
     * The coach id is trimmed before sending, and the updated account from the server is returned
     * to the caller.
     */
    suspend fun chooseCoach(coachId: String): TorvaLiaAccount = withContext(Dispatchers.IO) {
        val selectedCoach = coachId.trim()
        // A null session here still reaches request, which then reads the store itself and throws
        // a 401-coded error if it is empty.
        val session = getSavedSession()
        val account = request(
            "/v1/account/coach",
            "POST",
            JSONObject().put("coachId", selectedCoach),
            authenticated = true,
            captured = session
        ).getJSONObject("account").toAccount()
        // The cache is updated only while the session that sent the request is still stored, and
        // its result is ignored. The server's account is returned even when no session was updated.
        synchronized(sessionBookkeepingLock) {
            val latest = sessionStore.read()
            if (session != null && latest != null && sameAccountSession(session, latest)) {
                sessionStore.save(latest.copy(account = account))
            }
        }
        account
    }

    /**
     * The rating is sent as given; when the detail is read back, toCoachDetail clamps each review
     * rating into 1..5.
     */
    suspend fun submitCoachReview(coachId: String, rating: Int, title: String, body: String): TorvaLiaCoachPublicDetail =
        withContext(Dispatchers.IO) {
            val encodedCoach = URLEncoder.encode(coachId, StandardCharsets.UTF_8.name())
            request(
                "/v1/public/coaches/$encodedCoach/reviews",
                "POST",
                JSONObject().put("rating", rating).put("title", title.trim()).put("body", body.trim()),
                authenticated = true
            ).toCoachDetail()
        }

    /**
     * An empty or blank query is still sent as "q=" with an empty value, and the server decides
     * what that lists.
     */
    suspend fun searchMessageUsers(query: String = ""): List<TorvaLiaMessagingUser> = withContext(Dispatchers.IO) {
        // Trimming happens before encoding, so "  ana " is sent as "ana".
        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val array = request(
            "/v1/messages/users?q=$encodedQuery", "GET", null, authenticated = true
        ).optJSONArray("users") ?: return@withContext emptyList()
        buildList {
            for (index in 0 until array.length()) array.optJSONObject(index)?.let { add(it.toMessagingUser()) }
        }
    }

    /**
     * Entries that are not JSON objects are skipped rather than failing the whole list.
     */
    suspend fun listDirectThreads(): List<TorvaLiaDirectThread> = withContext(Dispatchers.IO) {
        val array = request(
            "/v1/messages/direct", "GET", null, authenticated = true
        ).optJSONArray("threads") ?: return@withContext emptyList()
        buildList {
            for (index in 0 until array.length()) array.optJSONObject(index)?.let { add(it.toDirectThread()) }
        }
    }

    /**
     * Opens or returns the direct thread with the given user; the empty body keeps the request a
     * JSON POST.
     */
    suspend fun openDirectThread(userId: String): TorvaLiaDirectThreadDetail = withContext(Dispatchers.IO) {
        val encodedUser = URLEncoder.encode(userId, StandardCharsets.UTF_8.name())
        request("/v1/messages/direct/users/$encodedUser", "POST", JSONObject(), authenticated = true)
            .toDirectThreadDetail()
    }

    /**
     * The thread id goes through the same form encoding as the other path parameters.
     */
    suspend fun getDirectThread(threadId: String): TorvaLiaDirectThreadDetail = withContext(Dispatchers.IO) {
        val encodedThread = URLEncoder.encode(threadId, StandardCharsets.UTF_8.name())
        request("/v1/messages/direct/$encodedThread", "GET", null, authenticated = true).toDirectThreadDetail()
    }

    /**
     * Posts to the same path that getDirectThread reads, and returns the refreshed thread detail.
     */
    suspend fun sendDirectMessage(threadId: String, body: String): TorvaLiaDirectThreadDetail =
        withContext(Dispatchers.IO) {
            val encodedThread = URLEncoder.encode(threadId, StandardCharsets.UTF_8.name())
            request(
                "/v1/messages/direct/$encodedThread",
                "POST",
                JSONObject().put("body", body.trim()),
                authenticated = true
            ).toDirectThreadDetail()
        }

    /**
     * Same query handling as searchMessageUsers; an empty query is sent as "q=".
     */
    suspend fun listRooms(query: String = ""): List<TorvaLiaRoomSummary> = withContext(Dispatchers.IO) {
        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val array = request("/v1/rooms?q=$encodedQuery", "GET", null, authenticated = true).optJSONArray("rooms")
            ?: return@withContext emptyList()
        buildList {
            for (index in 0 until array.length()) array.optJSONObject(index)?.let { add(it.toRoomSummary()) }
        }
    }

    /**
     * Name and description are trimmed, and the reply must contain a "room" object for
     * toRoomDetail.
     */
    suspend fun createRoom(name: String, description: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        request(
            "/v1/rooms", "POST",
            JSONObject().put("name", name.trim()).put("description", description.trim()), authenticated = true
        ).toRoomDetail()
    }

    /**
     * The reply's permission flags decide what the caller may show; they default to false when
     * absent.
     */
    suspend fun getRoom(roomId: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        request("/v1/rooms/$encodedRoom", "GET", null, authenticated = true).toRoomDetail()
    }

    /**
     * Sends an empty body; the reply is the room detail, which includes the caller's resulting
     * membership status.
     */
    suspend fun requestRoomJoin(roomId: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        request("/v1/rooms/$encodedRoom/join", "POST", JSONObject(), authenticated = true).toRoomDetail()
    }

    /**
     * Both ids are encoded separately so each stays a single path segment.
     */
    suspend fun inviteRoomMember(roomId: String, userId: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        val encodedUser = URLEncoder.encode(userId, StandardCharsets.UTF_8.name())
        request("/v1/rooms/$encodedRoom/invites/$encodedUser", "POST", JSONObject(), authenticated = true)
            .toRoomDetail()
    }

    /**
     * The decision string is passed through unchanged; this client does not check its value.
     */
    suspend fun decideRoomMember(roomId: String, userId: String, decision: String): TorvaLiaRoomDetail =
        withContext(Dispatchers.IO) {
            val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
            val encodedUser = URLEncoder.encode(userId, StandardCharsets.UTF_8.name())
            request(
                "/v1/rooms/$encodedRoom/requests/$encodedUser",
                "POST",
                JSONObject().put("decision", decision),
                authenticated = true
            ).toRoomDetail()
        }

    /**
     * DELETE without a body, so no Content-Type header is set for this call.
     */
    suspend fun kickRoomMember(roomId: String, userId: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        val encodedUser = URLEncoder.encode(userId, StandardCharsets.UTF_8.name())
        request("/v1/rooms/$encodedRoom/members/$encodedUser", "DELETE", null, authenticated = true).toRoomDetail()
    }

    /**
     * The message body is trimmed before sending; server-side limits come back as error codes such
     * as "invalid_message".
     */
    suspend fun sendRoomMessage(roomId: String, body: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        request(
            "/v1/rooms/$encodedRoom/messages",
            "POST",
            JSONObject().put("body", body.trim()),
            authenticated = true
        ).toRoomDetail()
    }

    /**
     * Requires a login even though the data is about another user.
     */
    suspend fun fetchPublicProfile(userId: String): JSONObject = withContext(Dispatchers.IO) {
        val encodedUser = URLEncoder.encode(userId, StandardCharsets.UTF_8.name())
        request("/v1/users/$encodedUser/profile", "GET", null, authenticated = true)
    }

    /**
     * Returns the raw reply for the owner id given; what is shared is decided by the server.
     */
    suspend fun fetchSharedUserData(ownerId: String): JSONObject = withContext(Dispatchers.IO) {
        val encodedOwner = URLEncoder.encode(ownerId, StandardCharsets.UTF_8.name())
        request("/v1/users/$encodedOwner/shared-data", "GET", null, authenticated = true)
    }

    /**
     * Local logout happens even when the server call fails.
     */
    suspend fun logout() {
        withContext(Dispatchers.IO) {
            // Every Throwable from the remote call is swallowed, including a network error or an
            // expired token.
            try { request("/v1/auth/logout", "POST", JSONObject(), authenticated = true) } catch (_: Throwable) {}
            // Clearing after the swallowed call means the device always ends signed out.
            synchronized(sessionBookkeepingLock) { sessionStore.clear() }
        }
    }

    /**
     * Clears only the stored session, without telling the server.
     */
    fun clearLocalSession() {
        synchronized(sessionBookkeepingLock) { sessionStore.clear() }
    }

    /**
     * Used by register and login; the reply must contain "token", "account" and "expiresAt", or a
     * JSONException is thrown before anything is saved.
     */
    private fun authenticate(path: String, body: JSONObject): TorvaLiaUserSession {
        val response = request(path, "POST", body, authenticated = false)
        // These fields are parsed outside request, so a malformed success reply is not turned into
        // a TorvaLiaAccountException.
        val session = TorvaLiaUserSession(
            token = response.getString("token"),
            account = response.getJSONObject("account").toAccount(),
            expiresAt = response.getLong("expiresAt")
        )
        // A failed save throws after the server already accepted the credentials, so the caller
        // gets an error and no stored session.
        synchronized(sessionBookkeepingLock) {
            if (!sessionStore.save(session)) {
                throw TorvaLiaAccountException("ذخیره امن نشست حساب روی گوشی انجام نشد.")
            }
        }
        return session
    }

    /**
     * Performs one blocking HTTP exchange and returns the parsed 2xx body. authenticated makes a
     * missing session an error, syncAuthorization decides whether a token is attached at all, and
     * captured pins the token to a session read earlier.
     */
    private fun request(
        path: String,
        method: String,
        body: JSONObject?,
        authenticated: Boolean,
        syncAuthorization: Boolean = authenticated,
        captured: TorvaLiaUserSession? = null
    ): JSONObject {
        // A null base URL fails every call before any network use.
        val baseUrl = gatewayBaseUrl()
            ?: throw TorvaLiaAccountException("آدرس امن سرور WellO در نسخه برنامه تنظیم نشده است.")
        // captured wins over the store; when neither applies, for example on public calls where
        // syncAuthorization is false, no Authorization header is sent.
        val authorizationSession = if (syncAuthorization) captured ?: getSavedSession() else null
        // Fails fast with status 401 so callers can treat a missing session like a server
        // rejection.
        if (authenticated && authorizationSession == null) {
            throw TorvaLiaAccountException("برای ادامه وارد حساب شوید.", 401)
        }

        // The base URL and path are joined by plain concatenation, so path must start with "/".
        val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Connecting may take up to 15 seconds and each read may wait up to 30 seconds.
            connectTimeout = 15_000
            readTimeout = 30_000
            useCaches = false
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Cache-Control", "no-store")
            // The session token is sent as a Bearer credential; unauthenticated calls skip this
            // header.
            authorizationSession?.let { setRequestProperty("Authorization", "Bearer ${it.token}") }
            // doOutput is set only when a body exists, so GET and body-less DELETE requests stay
            // without an output stream.
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        return try {
            // Writing the body triggers the connection; the stream is closed before the status is
            // read.
            body?.let {
                connection.outputStream.use { output ->
                    output.write(it.toString().toByteArray(StandardCharsets.UTF_8))
                }
            }

            // Reading responseCode sends the request if it has not been sent and blocks until the
            // status line arrives.
            val status = connection.responseCode
            // Error statuses are read from errorStream, which may be null; orEmpty then gives ""
            // so accountError falls back to its status message.
            val responseText = (
                if (status in 200..299) connection.inputStream else connection.errorStream
                )?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() }.orEmpty()

            // Any status outside 200..299 throws; for example, a 404 with body
            // {"error":{"code":"room_not_found"}} gets the room-not-found message with status 404.
            if (status !in 200..299) {
                // Only authenticated calls clear the store on 401; a 401 on login or register is a
                // wrong-credentials reply and leaves any saved session alone.
                if (status == 401 && authenticated) {
                    synchronized(sessionBookkeepingLock) {
                        // A rejected session that has since been replaced must not wipe the newer one.
                        if (captured != null && !sameAccountSession(captured, sessionStore.read())) {
                            throw StaleAccountSessionException()
                        }
                        sessionStore.clear()
                    }
                }
                // The HTTP status is kept on the exception so callers can tell a 401 from other
                // failures.
                throw TorvaLiaAccountException(accountError(responseText, status), status)
            }
            // A 2xx reply that is empty or not a JSON object throws here and is reported through
            // the generic catch below.
            JSONObject(responseText)
        } catch (error: StaleAccountSessionException) {
            // Rethrown unchanged so callers can tell a superseded session apart from a normal
            // failure.
            throw error
        } catch (error: TorvaLiaAccountException) {
            // Keeps the server-derived message instead of replacing it with the generic one below.
            throw error
        } catch (_: Throwable) {
            // Network errors, malformed URLs, and unparsable JSON all end up here with one fixed
            // message and no status.
            throw TorvaLiaAccountException("ارتباط امن با سرور WellO برقرار نشد.")
        } finally {
            // Runs on every path, including the rethrows.
            connection.disconnect()
        }
    }

    /**
     * Private and static, so the lock is one object for the whole process rather than one per
     * client.
     */
    private companion object {
        /**
         * Guards each store read, save and clear, so the check-then-write sequences in refresh,
         * chooseCoach and the 401 handling happen atomically.
         */
        val sessionBookkeepingLock = Any()
    }
}

/**
 * Built-in list of five packs; in each entry the second amount equals the first reduced by the
 * last number as a percent, for example 10,000,000 less 20% is 8,000,000.
 */
internal fun defaultTorvaLiaCreditPacks(): List<TorvaLiaCreditPack> = listOf(
    TorvaLiaCreditPack("pack_2m", 2_000_000L, 2_000_000L, 0.0),
    TorvaLiaCreditPack("pack_5m", 5_000_000L, 4_500_000L, 10.0),
    TorvaLiaCreditPack("pack_10m", 10_000_000L, 8_000_000L, 20.0),
    TorvaLiaCreditPack("pack_50m", 50_000_000L, 25_000_000L, 50.0),
    TorvaLiaCreditPack("pack_100m", 100_000_000L, 25_000_000L, 75.0)
)

/**
 * Builds the session to save after a refresh; it throws StaleAccountSessionException when the
 * stored session is gone, has another token or account id, or when the server returned a different
 * account.
 */
fun accountRefreshUpdate(
    requested: TorvaLiaUserSession,
    current: TorvaLiaUserSession?,
    refreshedAccount: TorvaLiaAccount
): TorvaLiaUserSession {
    // Checking refreshedAccount.id stops a reply for one user from being written into another
    // user's session.
    if (!sameAccountSession(requested, current) || refreshedAccount.id != requested.account.id) {
        throw StaleAccountSessionException()
    }
    // current cannot be null here because sameAccountSession returned true; its token and expiry
    // are kept and only the account changes.
    return requireNotNull(current).copy(account = refreshedAccount)
}

/**
 * Two sessions match only when both the token and the account id are equal; a null current never
 * matches.
 */
internal fun sameAccountSession(requested: TorvaLiaUserSession, current: TorvaLiaUserSession?): Boolean =
    current != null && current.token == requested.token && current.account.id == requested.account.id

/**
 * Accepts any 36 characters drawn from hex digits and "-", in any order; other input makes require
 * throw IllegalArgumentException.
 */
internal fun requirePublicId(value: String) {
    require(Regex("[0-9a-fA-F-]{36}").matches(value))
}

/**
 * Missing strings become "" except displayName and role, which get fixed defaults; negative follow
 * counts are raised to 0.
 */
internal fun JSONObject.toMessagingUser(): TorvaLiaMessagingUser = TorvaLiaMessagingUser(
    id = optString("id"),
    displayName = optString("displayName", "کاربر WellO"),
    role = optString("role", "athlete"),
    followerCount = optInt("followerCount", 0).coerceAtLeast(0),
    followingCount = optInt("followingCount", 0).coerceAtLeast(0),
    followedByMe = optBoolean("followedByMe", false)
)

/**
 * The sender object is optional, and a missing createdAt is 0.
 */
private fun JSONObject.toMessage(): TorvaLiaMessage = TorvaLiaMessage(
    id = optString("id"),
    senderId = optString("senderId"),
    sender = optJSONObject("sender")?.toMessagingUser(),
    body = optString("body"),
    createdAt = optLong("createdAt", 0L)
)

/**
 * Partner and last message stay null when absent, and timestamps default to 0.
 */
internal fun JSONObject.toDirectThread(): TorvaLiaDirectThread = TorvaLiaDirectThread(
    id = optString("id"),
    partner = optJSONObject("partner")?.toMessagingUser(),
    lastMessage = optJSONObject("lastMessage")?.toMessage(),
    createdAt = optLong("createdAt", 0L),
    updatedAt = optLong("updatedAt", 0L)
)

/**
 * Non-object entries in "messages" are skipped, and a missing array gives an empty list.
 */
internal fun JSONObject.toDirectThreadDetail(): TorvaLiaDirectThreadDetail {
    val messages = optJSONArray("messages")
    val mappedMessages = mutableListOf<TorvaLiaMessage>()
    if (messages != null) {
        for (index in 0 until messages.length()) {
            messages.optJSONObject(index)?.let { mappedMessages += it.toMessage() }
        }
    }
    // The "thread" object is required; without it getJSONObject throws.
    return TorvaLiaDirectThreadDetail(
        thread = getJSONObject("thread").toDirectThread(),
        partner = optJSONObject("partner")?.toMessagingUser(),
        messages = mappedMessages
    )
}

/**
 * membershipStatus defaults to "none", and both permission flags default to false, so missing
 * fields offer no actions.
 */
internal fun JSONObject.toRoomSummary(): TorvaLiaRoomSummary = TorvaLiaRoomSummary(
    id = optString("id"),
    name = optString("name"),
    description = optString("description"),
    owner = optJSONObject("owner")?.toMessagingUser(),
    memberCount = optInt("memberCount", 0).coerceAtLeast(0),
    membershipStatus = optString("membershipStatus", "none"),
    createdAt = optLong("createdAt", 0L),
    updatedAt = optLong("updatedAt", 0L),
    canRequest = optBoolean("canRequest", false),
    canAcceptInvite = optBoolean("canAcceptInvite", false)
)

/**
 * A member with no status is treated as "pending".
 */
private fun JSONObject.toRoomMember(): TorvaLiaRoomMember = TorvaLiaRoomMember(
    userId = optString("userId"),
    status = optString("status", "pending"),
    user = optJSONObject("user")?.toMessagingUser(),
    createdAt = optLong("createdAt", 0L),
    updatedAt = optLong("updatedAt", 0L)
)

/**
 * Messages and members are mapped the same way as in toDirectThreadDetail, skipping non-object
 * entries.
 */
internal fun JSONObject.toRoomDetail(): TorvaLiaRoomDetail {
    val messages = optJSONArray("messages")
    val mappedMessages = mutableListOf<TorvaLiaMessage>()
    if (messages != null) {
        for (index in 0 until messages.length()) {
            messages.optJSONObject(index)?.let { mappedMessages += it.toMessage() }
        }
    }
    val members = optJSONArray("members")
    val mappedMembers = mutableListOf<TorvaLiaRoomMember>()
    if (members != null) {
        for (index in 0 until members.length()) {
            members.optJSONObject(index)?.let { mappedMembers += it.toRoomMember() }
        }
    }
    // isOwner, canViewMessages and canSend default to false, so a reply without them grants no
    // rights.
    return TorvaLiaRoomDetail(
        room = getJSONObject("room").toRoomSummary(),
        isOwner = optBoolean("isOwner", false),
        canViewMessages = optBoolean("canViewMessages", false),
        canSend = optBoolean("canSend", false),
        members = mappedMembers,
        messages = mappedMessages
    )
}

/**
 * Reviews that are not JSON objects are skipped, and a missing "reviews" array gives no reviews.
 */
internal fun JSONObject.toCoachDetail(): TorvaLiaCoachPublicDetail {
    val reviews = optJSONArray("reviews")
    val mappedReviews = mutableListOf<TorvaLiaCoachReview>()
    if (reviews != null) {
        for (index in 0 until reviews.length()) {
            // continue drops just this entry and goes on with the rest of the array.
            val review = reviews.optJSONObject(index) ?: continue
            mappedReviews += TorvaLiaCoachReview(
                id = review.optString("id"),
                authorId = review.optString("authorId"),
                authorName = review.optString("authorName", "کاربر WellO"),
                rating = review.optInt("rating").coerceIn(1, 5),
                title = review.optString("title"),
                body = review.optString("body"),
                verifiedClient = review.optBoolean("verifiedClient", false),
                createdAt = review.optLong("createdAt"),
                updatedAt = review.optLong("updatedAt")
            )
        }
    }
    // The "coach" object is required; reviews are optional.
    return TorvaLiaCoachPublicDetail(getJSONObject("coach").toPublicCoach(), mappedReviews)
}

/**
 * A missing profile is replaced by an empty JSONObject so every profile field falls back to its
 * default.
 */
internal fun JSONObject.toPublicCoach(): TorvaLiaPublicCoach {
    // With an empty profile, onlineAvailable and acceptingClients still come out true, and the
    // other flags and numbers come out false or 0.
    val profile = optJSONObject("profile") ?: JSONObject()
    val mappedProfile = TorvaLiaCoachPublicProfile(
        headline = profile.optString("headline"),
        bio = profile.optString("bio"),
        specialties = profile.optJSONArray("specialties").toStrings(),
        experienceYears = profile.optInt("experienceYears").coerceAtLeast(0),
        city = profile.optString("city"),
        languages = profile.optJSONArray("languages").toStrings(),
        credentials = profile.optJSONArray("credentials").toStrings(),
        education = profile.optString("education"),
        approach = profile.optString("approach"),
        onlineAvailable = profile.optBoolean("onlineAvailable", true),
        inPersonAvailable = profile.optBoolean("inPersonAvailable", false),
        monthlyPriceToman = profile.optLong("monthlyPriceToman").coerceAtLeast(0L),
        acceptingClients = profile.optBoolean("acceptingClients", true)
    )
    // optDouble returns NaN for a missing rating, which takeIf rejects, giving 0.0; a finite 6.2
    // is clamped to 5.0.
    return TorvaLiaPublicCoach(
        id = optString("id"),
        displayName = optString("displayName"),
        profile = mappedProfile,
        ratingAverage = optDouble("ratingAverage").takeIf(Double::isFinite)
            ?.coerceIn(0.0, 5.0) ?: 0.0,
        reviewCount = optInt("reviewCount").coerceAtLeast(0),
        athleteCount = optInt("athleteCount").coerceAtLeast(0),
        programDeliveryCount = optInt("programDeliveryCount").coerceAtLeast(0)
    )
}

/**
 * Returns an empty list for a null array and keeps the original order of the entries that remain.
 */
private fun JSONArray?.toStrings(): List<String> {
    if (this == null) return emptyList()
    val mapped = mutableListOf<String>()
    for (index in 0 until length()) {
        // Blank entries are dropped, so ["yoga", " ", "boxing"] becomes ["yoga", "boxing"].
        optString(index).takeIf(String::isNotBlank)?.let(mapped::add)
    }
    return mapped
}

/**
 * Unlike the coach and billing mappers, these amounts are taken as sent with no clamping; missing
 * values become 0.
 */
internal fun JSONObject.toCoachEarnings(): TorvaLiaCoachEarnings {
    val monthly = optJSONArray("monthlyIncome")
    val monthlyIncome = mutableListOf<TorvaLiaCoachMonthlyIncome>()
    if (monthly != null) {
        for (index in 0 until monthly.length()) {
            monthly.optJSONObject(index)?.let {
                monthlyIncome += TorvaLiaCoachMonthlyIncome(
                    month = it.optString("month"),
                    incomeToman = it.optLong("incomeToman", 0L)
                )
            }
        }
    }
    val recent = optJSONArray("recentCommissions")
    val recentCommissions = mutableListOf<TorvaLiaCoachCommission>()
    if (recent != null) {
        for (index in 0 until recent.length()) {
            recent.optJSONObject(index)?.let {
                recentCommissions += TorvaLiaCoachCommission(
                    id = it.optString("id"),
                    athleteName = it.optString("athleteName"),
                    athletePhone = it.optString("athletePhone"),
                    grossToman = it.optLong("grossToman", 0L),
                    commissionToman = it.optLong("commissionToman", 0L),
                    commissionRatePercent = it.optDouble("commissionRatePercent", 0.0),
                    paidAt = it.optLong("paidAt", 0L)
                )
            }
        }
    }
    // Both lists are built above; non-object entries in either array are skipped.
    return TorvaLiaCoachEarnings(
        commissionRatePercent = optDouble("commissionRatePercent", 0.0),
        referredAthleteCount = optInt("referredAthleteCount", 0),
        payingAthleteCount = optInt("payingAthleteCount", 0),
        conversionRatePercent = optDouble("conversionRatePercent", 0.0),
        grossReferredRevenueToman = optLong("grossReferredRevenueToman", 0L),
        confirmedIncomeToman = optLong("confirmedIncomeToman", 0L),
        currentMonthIncomeToman = optLong("currentMonthIncomeToman", 0L),
        pendingIncomeToman = optLong("pendingIncomeToman", 0L),
        pendingPaymentCount = optInt("pendingPaymentCount", 0),
        monthlyIncome = monthlyIncome,
        recentCommissions = recentCommissions
    )
}

/**
 * A null receiver gives an empty list, which lets fetchCoachPanel pass optJSONArray's result
 * directly.
 */
internal fun JSONArray?.toCoachAthletes(): List<TorvaLiaCoachAthlete> {
    if (this == null) return emptyList()
    val mapped = mutableListOf<TorvaLiaCoachAthlete>()
    for (index in 0 until length()) {
        optJSONObject(index)?.let { mapped += it.toCoachAthlete() }
    }
    return mapped
}

/**
 * lastLoginAt is null when the key is absent or JSON null, so a real 0 timestamp stays distinct
 * from "never".
 */
internal fun JSONObject.toCoachAthlete(): TorvaLiaCoachAthlete = TorvaLiaCoachAthlete(
    id = optString("id"),
    displayName = optString("displayName"),
    phone = optString("phone"),
    creditBalanceRials = optLong("creditBalanceRials", 0L),
    lastLoginAt = if (has("lastLoginAt") && !isNull("lastLoginAt")) optLong("lastLoginAt") else null,
    accountStatus = optString("accountStatus", "active"),
    isReferred = optBoolean("isReferred", false),
    confirmedCoachIncomeToman = optLong("confirmedCoachIncomeToman", 0L),
    pendingCoachIncomeToman = optLong("pendingCoachIncomeToman", 0L)
)

/**
 * Shared loop for mapping object entries with a receiver lambda; toBilling uses it for credit
 * packs.
 */
private fun <T> JSONArray?.mapObjects(transform: JSONObject.() -> T): List<T> {
    if (this == null) return emptyList()
    val mapped = mutableListOf<T>()
    for (index in 0 until length()) {
        optJSONObject(index)?.let { mapped += it.transform() }
    }
    return mapped
}

/**
 * The argument is handed to configuredTorvaLiaBaseUrl; a null result marks the service as
 * unconfigured for isServiceConfigured and request.
 */
fun gatewayBaseUrl(): String? = configuredTorvaLiaBaseUrl("https://gateway.torvalia.example")

/**
 * Chooses the message shown to the user from the HTTP status and the "error.code" field of the
 * reply body.
 */
fun accountError(raw: String, status: Int): String {
    // Statuses 301, 302 and 308 get a fixed message before the body is examined.
    if (status == 301 || status == 302 || status == 308) {
        return "آدرس اتصال تغییر کرده است. برنامه را به‌روز کنید و دوباره تلاش کنید."
    }
    // An empty or non-JSON body, or one without "error", yields "" through runCatching instead of
    // throwing.
    val code = runCatching { JSONObject(raw).optJSONObject("error")?.optString("code").orEmpty() }.getOrDefault("")
    // Unknown or empty codes fall to the last branch, so a 500 with body "{}" becomes the generic
    // message containing 500.
    return when (code) {
        "invalid_phone" -> "شماره موبایل معتبر ایرانی وارد کنید."
        "invalid_password" -> "رمز عبور باید حداقل ۱۰ نویسه باشد."
        "invalid_display_name" -> "نام نمایشی باید بین ۲ تا ۶۰ نویسه باشد."
        "invalid_message" -> "پیام نمی‌تواند خالی یا بیشتر از ۲۰۰۰ نویسه باشد."
        "invalid_coach_profile" -> "اطلاعات صفحه عمومی مربی معتبر نیست."
        "invalid_coach_review" -> "امتیاز، عنوان یا متن نظر کامل و معتبر نیست."
        "invalid_coach_code" -> "کد معرفی مربی معتبر نیست."
        "invalid_credentials" -> "شماره موبایل یا رمز عبور درست نیست."
        "invalid_role" -> "نوع حساب باید ورزشکار یا مربی باشد."
        "coach_not_found" -> "صفحه این مربی پیدا نشد."
        "coach_not_available" -> "این مربی اکنون پذیرش ورزشکار جدید ندارد."
        "coach_review_not_allowed" -> "فقط ورزشکار متصل به این مربی می‌تواند نظر تأییدشده ثبت کند."
        "phone_in_use" -> "با این شماره موبایل قبلاً حساب ساخته شده است."
        "coach_required" -> "فقط حساب مربی می‌تواند اتاق بسازد."
        "athlete_required" -> "انتخاب مربی و ثبت نظر فقط برای حساب ورزشکار فعال است."
        "room_not_found" -> "این اتاق پیدا نشد."
        "room_full" -> "ظرفیت این اتاق تکمیل شده است."
        "cannot_message_self" -> "نمی‌توانید با خودتان گفت‌وگو بسازید."
        "thread_not_found" -> "این گفت‌وگو پیدا نشد یا دسترسی آن را ندارید."
        "credit_balance_exhausted" -> "اعتبار ریالی مصرفی شما کافی نیست؛ ابتدا اعتبار تهیه کنید."
        "registration_disabled" -> "ساخت حساب جدید فعلاً بسته است."
        "registration_role_disabled" -> "ثبت‌نام مربی فعلاً فعال نیست."
        "room_admin_required" -> "فقط مربی سازنده اتاق می‌تواند اعضا را مدیریت کند."
        "user_unauthorized" -> "برای ادامه وارد حساب شوید."
        "room_member_required" -> "برای ارسال پیام باید عضو فعال اتاق باشید."
        "account_data_not_found" -> "هنوز داده‌ای روی سرور برای این حساب وجود ندارد."
        "rate_limited" -> "تلاش‌های زیادی انجام شده است؛ کمی بعد دوباره امتحان کنید."
        "ad_reward_in_progress" -> "یک تبلیغ در حال پخش است؛ پس از پایان آن اعتبار را دریافت کنید."
        "ad_reward_already_granted" -> "اعتبار این تبلیغ قبلاً ثبت شده است."
        "ad_reward_expired" -> "زمان دریافت اعتبار این تبلیغ تمام شده است."
        "ad_reward_daily_limit" -> "سقف روزانه تماشای تبلیغ و دریافت اعتبار پر شده است."
        "ad_watch_incomplete" -> "برای دریافت اعتبار، تبلیغ را کامل تماشا کنید."
        "workout_sync_too_large" -> "داده‌های همگام‌سازی بزرگ است؛ تعداد عکس‌ها را کم کنید یا عکس‌های بزرگ‌تر را حذف کنید."
        "sync_restore_confirmation_required" -> "داده‌های ابری قبلاً حذف شده‌اند. برای برگرداندن نسخه\u0654 همین گوشی، همگام‌سازی دستی را از تنظیمات اجرا کنید."
        "room_member_not_found" -> "عضو یا درخواست عضویت پیدا نشد."
        else -> "سرور WellO خطای $status برگرداند."
    }
}

/**
 * id, startedAt and expiresAt are required; watchDurationMs defaults to 15000 and is raised to at
 * least 1000, so 200 becomes 1000.
 */
internal fun JSONObject.toRewardedAdOffer(): TorvaLiaRewardedAdOffer =
    TorvaLiaRewardedAdOffer(
        rewardId = getString("id"),
        amountRials = optLong("amountRials", 0L).coerceAtLeast(0L),
        startedAt = getLong("startedAt"),
        expiresAt = getLong("expiresAt"),
        watchDurationMs = optLong("watchDurationMs", 15_000L).coerceAtLeast(1_000L)
    )

/**
 * Missing or malformed parts fall back to defaults, so every field of TorvaLiaBilling has a value.
 */
internal fun JSONObject.toBilling(): TorvaLiaBilling {
    val packs = optJSONArray("creditPacks")
    val mappedPacks = packs.mapObjects {
        TorvaLiaCreditPack(
            id = optString("id"),
            creditRials = optLong("creditRials", 0L).coerceAtLeast(0L),
            priceRials = optLong("priceRials", 0L).coerceAtLeast(0L),
            discountPercent = optDouble("discountPercent", 0.0).coerceIn(0.0, 100.0)
        )
    }
    // Each key of "commands" becomes one map entry; a missing "commands" object gives an empty map
    // through orEmpty.
    val mappedCommands = optJSONObject("commands")?.let { commands ->
        buildMap {
            val keys = commands.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Keys whose value is not a JSON object are skipped, and all amounts are raised to
                // at least 0.
                commands.optJSONObject(key)?.let { command ->
                    put(
                        key,
                        TorvaLiaAiCommandPrice(
                            chargeRials = command.optLong("chargeRials", 0L).coerceAtLeast(0L),
                            customerPriceUsd = command.optDouble(
                                "customerPriceUsd",
                                0.0
                            ).coerceAtLeast(0.0),
                            proChargeRials = command.optLong("proChargeRials", 0L).coerceAtLeast(0L)
                        )
                    )
                }
            }
        }
    }.orEmpty()
    // Offline prices default to 500000 per day and 500 per exercise when the server omits them.
    return TorvaLiaBilling(
        offlinePricing = TorvaLiaOfflinePricing(
            dayRials = optLong("offlineDayRials", 500_000L).coerceAtLeast(0L),
            exerciseRials = optLong("offlineExerciseRials", 500L).coerceAtLeast(0L)
        ),
        creditPacks = mappedPacks,
        rewardedAdRials = optLong("rewardedAdRials", 0L).coerceAtLeast(0L),
        commandPrices = mappedCommands,
        updatedAt = if (has("updatedAt") && !isNull("updatedAt")) optLong("updatedAt") else null
    )
}

/**
 * Collects the non-blank "id" of each object entry into a set, so duplicate ids appear once and a
 * null array gives an empty set.
 */
internal fun JSONArray?.toChargeIds(): Set<String> = buildSet {
    if (this@toChargeIds == null) return@buildSet
    for (index in 0 until length()) {
        // Non-object entries and blank ids are dropped through the null chain and takeIf.
        optJSONObject(index)?.optString("id").orEmpty().takeIf(String::isNotBlank)?.let(::add)
    }
}

/**
 * Writes the four charge fields under the names the charges endpoint receives.
 */
internal fun TorvaLiaCreditCharge.toJson(): JSONObject = JSONObject()
    .put("id", id)
    .put("kind", kind)
    .put("createdAt", createdAt)
    .put("amountRials", amountRials)

/**
 * accepted and rejected may be missing and then give empty sets, but "account" is required.
 */
internal fun JSONObject.toCreditChargeResult(): TorvaLiaCreditChargeResult = TorvaLiaCreditChargeResult(
    acceptedIds = optJSONArray("accepted").toChargeIds(),
    rejectedIds = optJSONArray("rejected").toChargeIds(),
    account = getJSONObject("account").toAccount(),
)

/**
 * Both "reward" and "account" are required, so a partial reply throws JSONException.
 */
internal fun JSONObject.toRewardedAdResult(): TorvaLiaRewardedAdResult = TorvaLiaRewardedAdResult(
    reward = getJSONObject("reward").toRewardedAdOffer(),
    account = getJSONObject("account").toAccount(),
)

/**
 * routine and workoutData stay null when absent; only "athlete" is required.
 */
internal fun JSONObject.toCoachAthleteDetail(): TorvaLiaCoachAthleteDetail = TorvaLiaCoachAthleteDetail(
    athlete = getJSONObject("athlete").toCoachAthlete(),
    routine = optJSONObject("routine"),
    workoutData = optJSONObject("workoutData"),
)
