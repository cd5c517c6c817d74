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

class TorvaLiaAccountClient(context: Context) {
    private val sessionStore = UserSessionStore(context)

    /**
     * This is true when a gateway base URL is available. Without one, every request fails before
     * opening a connection.
     */
    val isServiceConfigured: Boolean get() = gatewayBaseUrl() != null
    fun getSavedSession(): TorvaLiaUserSession? = synchronized(sessionBookkeepingLock) { sessionStore.read() }

    suspend fun register(
        displayName: String,
        phone: String,
        password: String,
        role: String = "athlete",
        coachCode: String = ""
    ): TorvaLiaUserSession = withContext(Dispatchers.IO) {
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

    suspend fun login(phone: String, password: String): TorvaLiaUserSession = withContext(Dispatchers.IO) {
        authenticate(
            "/v1/auth/login",
            JSONObject().put("phone", phone.trim()).put("password", password)
        )
    }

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

    suspend fun refresh(): TorvaLiaAccountStatus = withContext(Dispatchers.IO) {
        val session = getSavedSession()
            ?: throw TorvaLiaAccountException("برای ادامه وارد حساب شوید.", 401)
        // Passing the session read above ties a 401 to this exact session. If another sign-in
        // replaced it meanwhile, the request throws StaleAccountSessionException instead of
        // clearing the newer one.
        val response = request("/v1/account/me", "GET", null, authenticated = true, captured = session)
        val account = response.getJSONObject("account").toAccount()
        val usageJson = response.getJSONObject("usage")
        // The store is read again under the lock because the session may have changed during the
        // network call. accountRefreshUpdate gets both the session used for the request and the
        // latest one.
        synchronized(sessionBookkeepingLock) {
            val latest = sessionStore.read()
            if (!sessionStore.save(accountRefreshUpdate(session, latest, account))) {
                throw TorvaLiaAccountException("ذخیره امن حساب روی گوشی انجام نشد.")
            }
        }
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

    suspend fun deleteOwnAccount(password: String) {
        withContext(Dispatchers.IO) {
            request(
                path = "/v1/account/me",
                method = "DELETE",
                body = JSONObject().put("password", password).put("confirmation", "DELETE"),
                authenticated = true
            )
            // Local data is cleared only after the server accepts the DELETE. A failure throws
            // first and leaves the session in place, except on a 401, which request has already
            // cleared.
            synchronized(sessionBookkeepingLock) { sessionStore.clear() }
        }
    }

    suspend fun createAthleteForGym(phone: String, displayName: String): TorvaLiaGymAthleteCreation =
        withContext(Dispatchers.IO) {
            val response = request(
                "/v1/gym/athletes",
                "POST",
                JSONObject().put("phone", phone.trim()).put("displayName", displayName.trim()),
                authenticated = true
            )
            TorvaLiaGymAthleteCreation(
                account = response.getJSONObject("user").toAccount(),
                passwordSetupRequired = response.optBoolean("passwordSetupRequired", true),
                message = response.optString("message", "ورزشکار باید از بازیابی رمز برای ساخت رمز استفاده کند.")
            )
        }

    suspend fun fetchPublicBilling(): TorvaLiaBilling = withContext(Dispatchers.IO) {
        val response = request("/v1/billing", "GET", null, authenticated = false)
        (response.optJSONObject("billing") ?: response).toBilling()
    }

    suspend fun settleCreditCharges(charges: List<TorvaLiaCreditCharge>): TorvaLiaCreditChargeResult =
        withContext(Dispatchers.IO) {
            val items = JSONArray()
            // Charges are sent in the order given.
            charges.forEach { items.put(it.toJson()) }
            request(
                "/v1/credits/charges",
                "POST",
                JSONObject().put("charges", items),
                authenticated = true
            ).toCreditChargeResult()
        }

    /**
     * With no stored session this returns false and creates nothing. Only the account part of an
     * existing session is replaced.
     */
    fun updateCachedAccount(account: TorvaLiaAccount): Boolean = synchronized(sessionBookkeepingLock) {
        val session = sessionStore.read() ?: return false
        sessionStore.save(session.copy(account = account))
    }

    suspend fun startRewardedAd(): TorvaLiaRewardedAdOffer = withContext(Dispatchers.IO) {
        val response = request(
            "/v1/rewards/ad/start", "POST",
            JSONObject(),
            authenticated = true
        )
        response.getJSONObject("reward").toRewardedAdOffer()
    }

    suspend fun completeRewardedAd(rewardId: String): TorvaLiaRewardedAdResult = withContext(Dispatchers.IO) {
        val rewardBody = JSONObject().put("rewardId", rewardId)
        request("/v1/rewards/ad/complete", "POST", rewardBody, authenticated = true).toRewardedAdResult()
    }

    suspend fun syncWorkoutData(payload: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        request("/v1/account/sync", "POST", payload, authenticated = true)
    }

    suspend fun fetchSyncedAccountData(): JSONObject = withContext(Dispatchers.IO) {
        request("/v1/account/data", "GET", null, authenticated = true)
    }

    suspend fun deleteSyncedData(): JSONObject = withContext(Dispatchers.IO) {
        request(
            "/v1/account/data",
            "DELETE",
            JSONObject().put("confirmation", "DELETE"),
            authenticated = true
        )
    }

    suspend fun fetchAssignedCoachRoutine(): JSONObject = withContext(Dispatchers.IO) {
        request("/v1/account/coach-routine", "GET", null, authenticated = true)
    }

    suspend fun fetchCoachPanel(): TorvaLiaCoachPanel = withContext(Dispatchers.IO) {
        // The two calls run in sequence. If either fails, the whole panel fails and no partial
        // data is returned.
        val me = request("/v1/coach/me", "GET", null, authenticated = true)
        val athletesResponse = request("/v1/coach/athletes", "GET", null, authenticated = true)
        val athletes = athletesResponse.optJSONArray("athletes").toCoachAthletes()
        TorvaLiaCoachPanel(
            coach = me.getJSONObject("coach").toAccount(),
            athleteCount = me.optInt("athleteCount", athletes.size),
            earnings = me.getJSONObject("earnings").toCoachEarnings(),
            athletes = athletes
        )
    }

    suspend fun fetchCoachAthlete(athleteId: String): TorvaLiaCoachAthleteDetail = withContext(Dispatchers.IO) {
        // The ID is form-encoded, so characters such as '/' or '?' become %2F and %3F and cannot
        // add path segments or a query.
        val encodedAthlete = URLEncoder.encode(athleteId, StandardCharsets.UTF_8.name())
        request("/v1/coach/athletes/$encodedAthlete", "GET", null, authenticated = true).toCoachAthleteDetail()
    }

    suspend fun saveCoachRoutine(athleteId: String, payload: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val encodedAthlete = URLEncoder.encode(athleteId, StandardCharsets.UTF_8.name())
        request("/v1/coach/athletes/$encodedAthlete/routine", "PUT", payload, authenticated = true)
    }

    suspend fun fetchPublicCoaches(): List<TorvaLiaPublicCoach> = withContext(Dispatchers.IO) {
        val response = request("/v1/public/coaches", "GET", null, authenticated = false)
        // A missing "coaches" array gives an empty list. Entries that are not JSON objects are
        // skipped rather than failing the call.
        val array = response.optJSONArray("coaches") ?: return@withContext emptyList()
        buildList {
            for (index in 0 until array.length()) {
                array.optJSONObject(index)?.let { add(it.toPublicCoach()) }
            }
        }
    }

    suspend fun fetchPublicCoach(coachId: String): TorvaLiaCoachPublicDetail = withContext(Dispatchers.IO) {
        val encodedCoach = URLEncoder.encode(coachId, StandardCharsets.UTF_8.name())
        request("/v1/public/coaches/$encodedCoach", "GET", null, authenticated = false).toCoachPublicDetail()
    }

    suspend fun chooseCoach(coachId: String): TorvaLiaAccount = withContext(Dispatchers.IO) {
        val selectedCoach = coachId.trim()
        val account = request(
            "/v1/account/coach",
            "POST",
            JSONObject().put("coachId", selectedCoach),
            authenticated = true
        ).getJSONObject("account").toAccount()
        // The cache result is ignored. The server's account is returned even when no session was
        // stored to update.
        updateCachedAccount(account)
        account
    }

    suspend fun submitCoachReview(coachId: String, rating: Int, title: String, body: String): TorvaLiaCoachPublicDetail =
        withContext(Dispatchers.IO) {
            val encodedCoach = URLEncoder.encode(coachId, StandardCharsets.UTF_8.name())
            request(
                "/v1/public/coaches/$encodedCoach/reviews",
                "POST",
                JSONObject().put("rating", rating).put("title", title.trim()).put("body", body.trim()),
                authenticated = true
            ).toCoachPublicDetail()
        }

    suspend fun searchMessageUsers(query: String = ""): List<TorvaLiaMessagingUser> = withContext(Dispatchers.IO) {
        // An empty query still sends "q=", which becomes an empty search term.
        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val array = request(
            "/v1/messages/users?q=$encodedQuery", "GET", null, authenticated = true
        ).optJSONArray("users") ?: return@withContext emptyList()
        buildList {
            for (index in 0 until array.length()) array.optJSONObject(index)?.let { add(it.toMessagingUser()) }
        }
    }

    suspend fun listDirectThreads(): List<TorvaLiaDirectThread> = withContext(Dispatchers.IO) {
        val array = request(
            "/v1/messages/direct", "GET", null, authenticated = true
        ).optJSONArray("threads") ?: return@withContext emptyList()
        buildList {
            for (index in 0 until array.length()) array.optJSONObject(index)?.let { add(it.toDirectThread()) }
        }
    }

    suspend fun openDirectThread(userId: String): TorvaLiaDirectThreadDetail = withContext(Dispatchers.IO) {
        val encodedUser = URLEncoder.encode(userId, StandardCharsets.UTF_8.name())
        request("/v1/messages/direct/users/$encodedUser", "POST", JSONObject(), authenticated = true)
            .toDirectThreadDetail()
    }

    suspend fun getDirectThread(threadId: String): TorvaLiaDirectThreadDetail = withContext(Dispatchers.IO) {
        val encodedThread = URLEncoder.encode(threadId, StandardCharsets.UTF_8.name())
        request("/v1/messages/direct/$encodedThread", "GET", null, authenticated = true).toDirectThreadDetail()
    }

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

    suspend fun listRooms(query: String = ""): List<TorvaLiaRoomSummary> = withContext(Dispatchers.IO) {
        val encodedQuery = URLEncoder.encode(query.trim(), StandardCharsets.UTF_8.name())
        val array = request("/v1/rooms?q=$encodedQuery", "GET", null, authenticated = true).optJSONArray("rooms")
            ?: return@withContext emptyList()
        buildList {
            for (index in 0 until array.length()) array.optJSONObject(index)?.let { add(it.toRoomSummary()) }
        }
    }

    suspend fun createRoom(name: String, description: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        request(
            "/v1/rooms", "POST",
            JSONObject().put("name", name.trim()).put("description", description.trim()), authenticated = true
        ).toRoomDetail()
    }

    suspend fun getRoom(roomId: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        request("/v1/rooms/$encodedRoom", "GET", null, authenticated = true).toRoomDetail()
    }

    suspend fun requestRoomJoin(roomId: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        request("/v1/rooms/$encodedRoom/join", "POST", JSONObject(), authenticated = true).toRoomDetail()
    }

    suspend fun inviteRoomMember(roomId: String, userId: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        val encodedUser = URLEncoder.encode(userId, StandardCharsets.UTF_8.name())
        request("/v1/rooms/$encodedRoom/invites/$encodedUser", "POST", JSONObject(), authenticated = true)
            .toRoomDetail()
    }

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

    suspend fun kickRoomMember(roomId: String, userId: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        val encodedUser = URLEncoder.encode(userId, StandardCharsets.UTF_8.name())
        request("/v1/rooms/$encodedRoom/members/$encodedUser", "DELETE", null, authenticated = true).toRoomDetail()
    }

    suspend fun sendRoomMessage(roomId: String, body: String): TorvaLiaRoomDetail = withContext(Dispatchers.IO) {
        val encodedRoom = URLEncoder.encode(roomId, StandardCharsets.UTF_8.name())
        request(
            "/v1/rooms/$encodedRoom/messages",
            "POST",
            JSONObject().put("body", body.trim()),
            authenticated = true
        ).toRoomDetail()
    }

    suspend fun fetchPublicProfile(userId: String): JSONObject = withContext(Dispatchers.IO) {
        val encodedUser = URLEncoder.encode(userId, StandardCharsets.UTF_8.name())
        request("/v1/users/$encodedUser/profile", "GET", null, authenticated = true)
    }

    suspend fun fetchSharedUserData(ownerId: String): JSONObject = withContext(Dispatchers.IO) {
        val encodedOwner = URLEncoder.encode(ownerId, StandardCharsets.UTF_8.name())
        request("/v1/users/$encodedOwner/shared-data", "GET", null, authenticated = true)
    }

    suspend fun logout() {
        withContext(Dispatchers.IO) {
            // Every logout failure is swallowed, network ones included, so the local session is
            // cleared even offline.
            try { request("/v1/auth/logout", "POST", JSONObject(), authenticated = true) } catch (_: Throwable) {}
            synchronized(sessionBookkeepingLock) { sessionStore.clear() }
        }
    }

    fun clearLocalSession() {
        synchronized(sessionBookkeepingLock) { sessionStore.clear() }
    }

    private fun authenticate(path: String, body: JSONObject): TorvaLiaUserSession {
        val response = request(path, "POST", body, authenticated = false)
        // All three fields are parsed before anything is saved. A response missing token, account
        // or expiresAt throws and stores nothing.
        val session = TorvaLiaUserSession(
            token = response.getString("token"),
            account = response.getJSONObject("account").toAccount(),
            expiresAt = response.getLong("expiresAt")
        )
        synchronized(sessionBookkeepingLock) {
            // A failed save becomes an error even though the server has already issued the token,
            // so the caller never holds a session the device did not keep.
            if (!sessionStore.save(session)) {
                throw TorvaLiaAccountException("ذخیره امن نشست حساب روی گوشی انجام نشد.")
            }
        }
        return session
    }

    private fun request(
        path: String,
        method: String,
        body: JSONObject?,
        authenticated: Boolean,
        syncAuthorization: Boolean = authenticated,
        captured: TorvaLiaUserSession? = null
    ): JSONObject {
        val baseUrl = gatewayBaseUrl()
            ?: throw TorvaLiaAccountException("آدرس امن سرور WellO در نسخه برنامه تنظیم نشده است.")
        // An explicit captured session wins over the stored one. Refresh uses this so the token it
        // sends is the same session later compared on a 401. Unauthenticated calls send no token
        // even when a session is saved.
        val authorizationSession = if (syncAuthorization) captured ?: getSavedSession() else null
        if (authenticated && authorizationSession == null) {
            throw TorvaLiaAccountException("برای ادامه وارد حساب شوید.", 401)
        }

        val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            // Connecting may take up to 15 s, and each read may block for up to 30 s.
            connectTimeout = 15_000
            readTimeout = 30_000
            // Caching is turned off here and in the request header, so account responses are
            // always fetched fresh.
            useCaches = false
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Cache-Control", "no-store")
            authorizationSession?.let { setRequestProperty("Authorization", "Bearer ${it.token}") }
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        return try {
            // The body is written before responseCode is read, because reading the status is what
            // sends the request.
            body?.let {
                connection.outputStream.use { output ->
                    output.write(it.toString().toByteArray(StandardCharsets.UTF_8))
                }
            }

            val status = connection.responseCode
            // On an error status, errorStream can be null, so the text falls back to "" before
            // accountError reads it.
            val responseText = (
                if (status in 200..299) connection.inputStream else connection.errorStream
                )?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() }.orEmpty()

            if (status !in 200..299) {
                // A 401 wipes the stored session only for authenticated calls. When captured is
                // null, whatever session is stored at that moment is cleared.
                if (status == 401 && authenticated) {
                    synchronized(sessionBookkeepingLock) {
                        // A rejected session that has since been replaced must not wipe the newer one.
                        if (captured != null && !sameAccountSession(captured, sessionStore.read())) {
                            throw StaleAccountSessionException()
                        }
                        sessionStore.clear()
                    }
                }
                throw TorvaLiaAccountException(accountError(responseText, status), status)
            }
            JSONObject(responseText)
        } catch (error: StaleAccountSessionException) {
            throw error
        } catch (error: TorvaLiaAccountException) {
            throw error
        } catch (_: Throwable) {
            throw TorvaLiaAccountException("ارتباط امن با سرور WellO برقرار نشد.")
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        /**
         * The lock lives in the companion object, so every client instance takes the same monitor
         * for session reads, writes and clears, not just this one.
         */
        val sessionBookkeepingLock = Any()
    }
}
