/*
 * Sends authenticated HTTP requests for the app's AI features to a gateway server and turns the
 * replies into JSON objects, audio bytes or localized exceptions. Every public call runs on
 * Dispatchers.IO and goes through execute. execute takes the base URL and the stored session
 * token, shrinks and re-encodes any embedded images in the request body, then sends it. Non-2xx
 * replies go through parseGatewayError, and 2xx replies through decodeJsonBody or readAudio. The
 * session store is cleared on any 401, and the usage store is updated only by the responses-style
 * calls.
 */
package com.torvalia.app.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no connection state between calls: each request opens and disconnects its own
 * HttpURLConnection, so instances can be shared across coroutines as far as this class is
 * concerned.
 */
internal class OpenAiDirectHttpClient(context: Context) {
    /**
     * Read on every request for the bearer token, and cleared by execute whenever the gateway
     * answers 401.
     */
    private val sessionStore = UserSessionStore(context)

    /**
     * Receives the decoded body of postResponses, postProfileOnboarding and postResponsesBody
     * only; the planner, chat, lab, proposal and speech calls record nothing here.
     */
    private val usageStore = OpenAiUsageStore(context)

    /**
     * Needs both a gateway base URL and a stored session; execute enforces the same two conditions
     * and throws, with status 401 for a missing session.
     */
    fun isConfigured(): Boolean = gatewayBaseUrl() != null && sessionStore.read() != null

    suspend fun postResponses(body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val response = execute(RESPONSES_PATH, "POST", body.toString(), ResponseType.JSON)
        val responses = decodeJsonBody(response.text, "output_text", "پاسخ سرور قابل خواندن نبود.")
        usageStore.addResponseUsage(responses)
        // A non-JSON body was already wrapped under output_text by decodeJsonBody, so this branch
        // only handles JSON lacking both keys, e.g. {"foo":1} becomes
        // {"output_text":"{\"foo\":1}"}.
        if (responses.has("output_text") || responses.has("output")) {
            responses
        } else {
            JSONObject().put("output_text", responses.toString())
        }
    }

    suspend fun postProfileOnboarding(input: String): JSONObject = withContext(Dispatchers.IO) {
        // Built here rather than by the caller, with a fixed 900-token output cap and low
        // reasoning effort.
        val payload = JSONObject()
            .put("input", input)
            .put("max_output_tokens", 900)
            .put("reasoning", JSONObject().put("effort", "low"))
        val response = execute(PROFILE_ONBOARDING_PATH, "POST", payload.toString(), ResponseType.JSON)
        val body = decodeJsonBody(response.text, "output_text", "پاسخ ساخت پروفایل خوانده نشد.")
        usageStore.addResponseUsage(body)
        if (body.has("output_text") || body.has("output")) body else JSONObject().put("output_text", body.toString())
    }

    suspend fun postWorkoutPlanner(body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val response = execute(WORKOUT_PLANNER_PATH, "POST", body.toString(), ResponseType.JSON)
        // The second argument names the key a plain-text reply is stored under, so each endpoint's
        // callers find free text where they expect it (message, results, summary, proposal).
        decodeJsonBody(response.text, "output_text", "پاسخ برنامه‌ریز هوشمند سرور قابل خواندن نبود.")
    }

    suspend fun postWorkoutPlannerChat(body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val response = execute(WORKOUT_PLANNER_CHAT_PATH, "POST", body.toString(), ResponseType.JSON)
        decodeJsonBody(response.text, "message", "پاسخ گفت‌وگوی برنامه‌ریز خوانده نشد.")
    }

    suspend fun postFoodPlannerChat(body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val response = execute(FOOD_PLANNER_CHAT_PATH, "POST", body.toString(), ResponseType.JSON)
        decodeJsonBody(response.text, "message", "پاسخ گفت‌وگوی برنامه غذایی خوانده نشد.")
    }

    suspend fun postLabReportExtract(body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val response = execute(LAB_REPORT_EXTRACT_PATH, "POST", body.toString(), ResponseType.JSON)
        decodeJsonBody(response.text, "results", "پاسخ استخراج آزمایش خوانده نشد.")
    }

    suspend fun postAssistantChat(body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        val response = execute(ASSISTANT_CHAT_PATH, "POST", body.toString(), ResponseType.JSON)
        decodeJsonBody(response.text, "summary", "پاسخ گفت‌وگوی هوشمند سرور قابل خواندن نبود.")
    }

    suspend fun confirmAssistantProposal(proposalId: String): JSONObject = withContext(Dispatchers.IO) {
        val response = execute(
            ASSISTANT_PROPOSAL_CONFIRM_PATH,
            "POST",
            JSONObject()
                .put("proposalId", proposalId)
                .put("currentVersion", JSONObject.NULL)
                .toString(),
            ResponseType.JSON
        )
        decodeJsonBody(response.text, "proposal", "تأیید پیشنهاد سرور قابل خواندن نبود.")
    }

    suspend fun postSpeech(body: JSONObject): ByteArray = withContext(Dispatchers.IO) {
        // Returns only the audio bytes; the text field of the response stays empty for this type.
        execute(SPEECH_PATH, "POST", body.toString(), ResponseType.AUDIO).bytes
    }

    suspend fun checkConnection(): AiServiceConnection = withContext(Dispatchers.IO) {
        // Skips the network entirely when nothing is configured.
        if (!isConfigured()) return@withContext AiServiceConnection.UNCONFIGURED
        runCatching { execute(ACCOUNT_PATH, "GET", null, ResponseType.JSON) }
            .fold(
                onSuccess = {
                    if (it.text.isBlank()) AiServiceConnection.NOT_READY else AiServiceConnection.CONNECTED
                },
                onFailure = { error ->
                    if ((error as? OpenAiDirectException)?.httpStatus == 401) {
                        AiServiceConnection.NOT_READY
                    } else {
                        AiServiceConnection.UNAVAILABLE
                    }
                }
            )
    }

    private fun execute(
        path: String,
        method: String,
        body: String?,
        responseType: ResponseType
    ): GatewayResponse {
        val endpointBase = gatewayBaseUrl() ?: throw OpenAiDirectException(
            "آدرس امن سرور WellO در نسخه برنامه تنظیم نشده است."
        )
        val session = sessionStore.read()
            ?: throw OpenAiDirectException("برای استفاده از امکانات هوشمند وارد حساب شوید.", 401)
        // Normalization runs before the connection opens, so oversized or malformed bodies fail
        // without any network traffic.
        val requestBody = body?.let(::normalizeAiRequestBody)
        val connection = (URL("$endpointBase$path").openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = 15_000
            // Long read timeout to leave room for model generation; connect stays short at 15
            // seconds.
            readTimeout = 75_000
            // Together with the no-store header, keeps replies out of any HTTP cache.
            useCaches = false
            setRequestProperty("Authorization", "Bearer ${session.token}")
            setRequestProperty("Accept", "application/json")
            setRequestProperty("Cache-Control", "no-store")
            if (requestBody != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        return try {
            if (requestBody != null) {
                connection.outputStream.use { it.write(requestBody.toByteArray(Charsets.UTF_8)) }
            }
            // Reading responseCode sends the request and waits for the status line; errorStream
            // can be null, so raw falls back to an empty string.
            if (connection.responseCode !in 200..299) {
                val raw = connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                // The session is cleared before the error is thrown, so later isConfigured calls
                // see the logged-out state.
                if (connection.responseCode == 401) sessionStore.clear()
                throw parseGatewayError(
                    raw,
                    connection.responseCode,
                    connection.getHeaderField("X-Request-Id"),
                    connection.getHeaderField("Retry-After")?.toLongOrNull()
                )
            }
            when (responseType) {
                ResponseType.JSON -> GatewayResponse(
                    text = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                )
                ResponseType.AUDIO -> GatewayResponse(bytes = readAudio(connection))
            }
        } catch (error: OpenAiDirectException) {
            throw error
        } catch (error: Throwable) {
            // Any transport failure is reported as a generic connection error.
            throw OpenAiDirectException("ارتباط امن با سرور WellO برقرار نشد. اینترنت را بررسی کنید.")
        } finally {
            // Runs on success and on every failure path, after the body has been fully read into
            // memory.
            connection.disconnect()
        }
    }

    /**
     * Parses the body as a JSON object; a non-JSON body of up to 8000 characters
     * is wrapped under [textField] instead.
     */
    private fun decodeJsonBody(raw: String, textField: String, fallbackError: String): JSONObject {
        // A valid JSON object is returned as is; only text that fails to parse reaches the
        // fallback, e.g. "hello" becomes {"<textField>":"hello"}.
        runCatching { JSONObject(raw) }.getOrNull()?.let { return it }
        val text = raw.trim()
        // Empty bodies and long non-JSON bodies, such as an HTML error page over 8000 characters,
        // are both treated as unreadable.
        if (text.isEmpty() || text.length > 8000) throw OpenAiDirectException(fallbackError)
        return JSONObject().put(textField, text)
    }

    private fun readAudio(connection: HttpURLConnection): ByteArray {
        // A missing Content-Type becomes "" and fails the check; lowercasing with Locale.ROOT lets
        // "Audio/MPEG" pass.
        val contentType = connection.contentType.orEmpty().lowercase(Locale.ROOT)
        if (!contentType.startsWith("audio/")) {
            throw OpenAiDirectException("سرور پاسخ صوتی معتبر برنگرداند.")
        }
        // HttpURLConnection reports -1 when the length is unknown, so this early check only
        // rejects declared sizes; the loop below enforces the cap while streaming.
        val length = connection.contentLengthLong
        if (length > MAX_AUDIO_BYTES) {
            throw OpenAiDirectException("پاسخ صوتی سرور بیش از حد بزرگ است.")
        }
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        connection.inputStream.use { input ->
            while (true) {
                val count = input.read(buffer)
                if (count < 0) break
                output.write(buffer, 0, count)
                // Checked after every 8 KiB chunk, so at most one buffer beyond the 4 MiB cap is
                // held before failing.
                if (output.size() > MAX_AUDIO_BYTES) {
                    throw OpenAiDirectException("پاسخ صوتی سرور بیش از حد بزرگ است.")
                }
            }
        }
        if (output.size() == 0) throw OpenAiDirectException("سرور پاسخ صوتی خالی برگرداند.")
        return output.toByteArray()
    }

    private fun parseGatewayError(
        raw: String,
        status: Int,
        requestId: String?,
        retryAfterSeconds: Long?
    ): OpenAiDirectException {
        // Expects a body like {"error":{"code":...,"message":...}}; any other body leaves error
        // null.
        val error = runCatching { JSONObject(raw).optJSONObject("error") }.getOrNull()
        val rawCode = error?.optString("code").orEmpty()
        // Without a code the status is used, e.g. a bare 503 gives "http_503", which reaches the
        // else branch below.
        val code = rawCode.ifBlank { "http_$status" }
        // A server message is shown to the user only when it is non-blank and at most 240
        // characters; longer details are dropped entirely.
        val safeDetail = error?.optString("message").orEmpty().trim()
            .takeIf { it.isNotBlank() && it.length <= 240 }
        val message = when (code) {
            "assistant_unavailable" -> {
                "سرویس هوشمند موقتاً در دسترس نیست."
            }

            "rate_limited" -> {
                "محدودیت موقت استفاده از سرویس هوشمند فعال است؛ کمی بعد دوباره تلاش کنید."
            }

            "credit_balance_exhausted" -> {
                "اعتبار سرویس هوشمند حساب کافی نیست؛ ابتدا اعتبار تهیه کنید."
            }

            "daily_limit_reached" -> {
                "سقف روزانه استفاده از سرویس هوشمند پر شده است."
            }

            "assistant_request_invalid",
            "assistant_schema_invalid",
            "assistant_tools_invalid" -> {
                "ساختار داخلی درخواست سرویس هوشمند معتبر نیست${suffixOf(safeDetail)}"
            }

            "unauthorized", "user_unauthorized" -> {
                "نشست حساب شما معتبر نیست؛ دوباره وارد شوید."
            }

            "assistant_model_not_supported" -> {
                "مدل سرویس هوشمند روی سرور در دسترس نیست."
            }

            "invalid_openai_response" -> {
                "پاسخ سرویس هوشمند ناقص یا نامعتبر بود؛ دوباره تلاش کنید."
            }

            "openai_rate_limited" -> {
                "محدودیت موقت سرویس هوشمند فعال است؛ کمی بعد دوباره تلاش کنید."
            }

            "openai_forbidden" -> {
                "پروژه سرور اجازه استفاده از سرویس هوشمند را ندارد."
            }

            "openai_authentication" -> {
                "کلید اتصال سرویس هوشمند روی سرور معتبر نیست."
            }

            "openai_model_unavailable" -> {
                "مدل سرویس هوشمند روی سرور در دسترس نیست."
            }

            "openai_server_error" -> {
                "سرویس هوشمند خطای موقت برگرداند؛ کمی بعد دوباره تلاش کنید."
            }

            "upstream_timeout" -> {
                "پاسخ سرویس هوشمند بیش از حد طول کشید؛ دوباره تلاش کنید."
            }

            "openai_invalid_input" -> {
                "سرویس هوشمند ساختار درخواست را نپذیرفت${suffixOf(safeDetail)}"
            }

            "service_unavailable", "openai_unavailable" -> {
                "سرویس هوشمند موقتاً در دسترس نیست."
            }

            "payload_too_large" -> {
                "درخواست سرویس هوشمند بیش از حد بزرگ است؛ عکس‌ها یا متن را کوتاه‌تر کنید."
            }

            "unsupported_media_type" -> {
                "درخواست سرویس هوشمند باید با قالب JSON ارسال شود."
            }

            "server_not_configured" -> {
                "سرویس هوشمند روی سرور تنظیم نشده است."
            }

            "invalid_request" -> {
                "درخواست سرویس هوشمند نامعتبر است${suffixOf(safeDetail)}"
            }

            "openai_request_rejected", "openai_http_error" -> {
                "سرویس هوشمند درخواست را نپذیرفت${suffixOf(safeDetail)}"
            }

            "openai_network_failure" -> {
                "ارتباط سرور با سرویس هوشمند برقرار نشد؛ اتصال شبکه را بررسی و دوباره تلاش کنید."
            }

            else -> safeDetail ?: "سرور WellO خطای $status برگرداند."
        }
        // Retry advice is added only for the two rate-limit codes with a positive Retry-After;
        // 100000 seconds is shown as 86400.
        val retryAdvice = if ((code == "rate_limited" || code == "openai_rate_limited") && retryAfterSeconds != null && retryAfterSeconds > 0) {
            " زمان پیشنهادی تلاش دوباره: حدود ${retryAfterSeconds.coerceAtMost(86_400)} ثانیه دیگر."
        } else ""
        // A non-blank X-Request-Id is appended for support, and also kept in the exception
        // alongside status, code and retry delay.
        val requestAdvice = requestId?.trim()?.takeIf(String::isNotEmpty)?.let { " شناسه پیگیری: $it" }.orEmpty()
        return OpenAiDirectException(
            "$message$retryAdvice$requestAdvice",
            status,
            code,
            requestId,
            retryAfterSeconds
        )
    }

    /**
     * null gives "." to end the sentence; "bad field" gives ": bad field".
     */
    private fun suffixOf(detail: String?): String = detail?.let { ": $it" } ?: "."

    private fun normalizeAiRequestBody(body: String): String {
        // The 12 MiB pre-check leaves room for raw base64 photos that re-encoding then shrinks;
        // the 4 MiB cap applies to what is actually sent.
        if (body.toByteArray(Charsets.UTF_8).size > MAX_CLIENT_PRE_NORMALIZATION_BODY_BYTES) {
            throw OpenAiDirectException("درخواست سرویس هوشمند بیش از حد بزرگ است؛ عکس‌ها یا متن را کوتاه‌تر کنید.")
        }
        val json = runCatching { JSONObject(body) }
            .getOrElse { throw OpenAiDirectException("بدنه درخواست سرویس هوشمند JSON معتبر نیست.") }
        // Rewrites image data inside json in place, so the size check below measures the
        // re-encoded images.
        normalizeAiImages(json)
        return json.toString().also { normalized ->
            if (normalized.toByteArray(Charsets.UTF_8).size > MAX_CLIENT_BODY_BYTES) {
                throw OpenAiDirectException("درخواست سرویس هوشمند بیش از حد بزرگ است؛ عکس‌ها یا متن را کوتاه‌تر کنید.")
            }
        }
    }

    private fun normalizeAiImages(value: Any?) {
        when (value) {
            is JSONObject -> {
                // Keys are copied into a list first so the loop does not walk the live key set
                // while put replaces values.
                for (key in value.keys().asSequence().toList()) {
                    val child = value.opt(key)
                    when {
                        // Every element of an images array must be a non-blank base64 string;
                        // elements are replaced, not recursed into.
                        key == "images" && child is JSONArray -> {
                            for (index in 0 until child.length()) {
                                val encoded = child.optString(index, "").trim()
                                if (encoded.isBlank()) {
                                    throw OpenAiDirectException("عکس انتخاب‌شده خالی است.")
                                }
                                child.put(index, normalizeBase64Jpeg(encoded))
                            }
                        }
                        // Only data URLs are rewritten; an ordinary http image_url string is left
                        // untouched. "data:image/png;base64,AAAA" becomes a JPEG data URL built
                        // from the bytes after the first comma.
                        key == "image_url" && child is String && child.startsWith("data:image/") -> {
                            val comma = child.indexOf(',')
                            // A comma at index 0 or missing (-1) means there is no header or no
                            // payload to split.
                            if (comma <= 0) throw OpenAiDirectException("قالب عکس انتخاب‌شده معتبر نیست.")
                            value.put(key, "data:image/jpeg;base64,${normalizeBase64Jpeg(child.substring(comma + 1))}")
                        }
                        else -> normalizeAiImages(child)
                    }
                }
            }
            is JSONArray -> {
                for (index in 0 until value.length()) {
                    normalizeAiImages(value.opt(index))
                }
            }
        }
    }

    private fun normalizeBase64Jpeg(encoded: String): String {
        val bytes = runCatching {
            // Base64.decode throws IllegalArgumentException on bad input, which is turned into the
            // user-facing JPEG error.
            Base64.decode(encoded, Base64.DEFAULT)
        }.getOrElse { throw OpenAiDirectException("عکس انتخاب‌شده داده JPEG معتبر ندارد.") }
        if (bytes.isEmpty() || bytes.size > MAX_CLIENT_IMAGE_INPUT_BYTES) {
            throw OpenAiDirectException("عکس انتخاب‌شده بیش از حد بزرگ یا خالی است.")
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // With inJustDecodeBounds only the dimensions are read; outWidth and outHeight stay
        // non-positive when the bytes are not a decodable image.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw OpenAiDirectException("عکس انتخاب‌شده قابل خواندن نیست؛ یک عکس معمولی JPEG یا PNG انتخاب کنید.")
        }
        val sampleSize = run {
            var size = 1
            // Doubles until the longer side divided by size is at most 2048, e.g. 5000x3000 gives
            // 2, then 4 (1250), so decoding uses about a sixteenth of the pixels.
            while (maxOf(bounds.outWidth, bounds.outHeight) / size > 2048) size *= 2
            size
        }
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        var source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: throw OpenAiDirectException("عکس انتخاب‌شده قابل خواندن نیست؛ یک عکس معمولی JPEG یا PNG انتخاب کنید.")
        try {
            // Rounds use maxSide 1024, 798, 622, 485, then 480 as the 0.78 factor hits the 480
            // floor.
            var maxSide = 1024
            // Each round shrinks the current bitmap further until one JPEG quality fits the size cap.
            repeat(5) {
                val scaled = if (maxOf(source.width, source.height) <= maxSide) {
                    source
                } else {
                    // For a 1250x750 bitmap the ratio is 0.8192, giving 1024x614; dimensions are
                    // floored and kept at least 1.
                    val ratio = maxSide.toFloat() / maxOf(source.width, source.height)
                    Bitmap.createScaledBitmap(
                        source,
                        (source.width * ratio).toInt().coerceAtLeast(1),
                        (source.height * ratio).toInt().coerceAtLeast(1),
                        true
                    )
                }
                // createScaledBitmap can return the same instance when no resize is needed, so
                // recycling only happens for a distinct new bitmap.
                if (scaled !== source) {
                    source.recycle()
                    source = scaled
                }
                // Tries decreasing qualities at the current size before shrinking further; the
                // first encoding of at most 640 KiB wins.
                listOf(80, 68, 55, 45).forEach { quality ->
                    val output = ByteArrayOutputStream()
                    if (source.compress(Bitmap.CompressFormat.JPEG, quality, output) &&
                        output.size() <= MAX_NORMALIZED_IMAGE_BYTES
                    ) {
                        // A non-local return from the inline forEach; the finally block still
                        // recycles the bitmap. NO_WRAP keeps the base64 free of line breaks.
                        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
                    }
                }
                maxSide = (maxSide * 0.78f).toInt().coerceAtLeast(480)
            }
        } finally {
            if (!source.isRecycled) source.recycle()
        }
        // Reached only after all 5 sizes times 4 qualities exceeded 640 KiB or failed to compress.
        throw OpenAiDirectException("عکس انتخاب‌شده بیش از حد بزرگ است؛ عکس دیگری انتخاب کنید.")
    }

    // Assistant contract requests go to the dedicated endpoint with a reduced payload.
    internal fun postResponsesBody(body: JSONObject): JSONObject {
        // The toString round trip copies the body so removing model and adding store does not
        // change the caller's object.
        val payload = JSONObject(body.toString())
        payload.remove("model")
        payload.put("store", false)
        val endpoint: String
        // The contract path sends a fresh object, so store=false and any field other than input,
        // proMode, max_output_tokens and reasoning are not sent there.
        val requestBody = if (payload.has("assistantContract")) {
            endpoint = "/v1/assistant-chat"
            JSONObject()
                .put("schemaVersion", 7)
                .put("assistantContract", payload.getString("assistantContract"))
                .put("assistantContractVersion", OpenAiDirectContracts.ASSISTANT_CONTRACT_VERSION)
                .put("input", payload.get("input")).also { scoped ->
                    if (payload.has("proMode")) scoped.put("proMode", payload.optBoolean("proMode", false))
                    // opt returns null for an absent key, so optional fields are copied only when
                    // present.
                    payload.opt("max_output_tokens")?.let { scoped.put("max_output_tokens", it) }
                    payload.optJSONObject("reasoning")?.let { scoped.put("reasoning", it) }
                }
        } else {
            // Same path value as RESPONSES_PATH; like the assistant path above, it is a literal
            // and does not follow changes to the constants.
            endpoint = "/v1/openai/responses"
            payload
        }
        // Unlike the suspend methods, this runs on whatever thread calls it.
        val response = execute(endpoint, "POST", requestBody.toString(), OpenAiDirectHttpClient.ResponseType.JSON)
        val raw = decodeJsonBody(response.text, "output_text", "پاسخ سرویس هوشمند سرور قابل خواندن نبود.")
        usageStore.addResponseUsage(raw)
        return if (raw.has("output_text") || raw.has("output")) {
            raw
        } else {
            JSONObject().put("output_text", raw.toString())
        }
    }

    /**
     * Only one field is filled per response type; the other keeps its empty default.
     */
    private data class GatewayResponse(
        val text: String = "",
        val bytes: ByteArray = ByteArray(0)
    )

    /**
     * Chooses in execute between reading a UTF-8 text body and streaming audio through readAudio.
     */
    private enum class ResponseType { JSON, AUDIO }

    private companion object {
        private const val RESPONSES_PATH = "/v1/openai/responses"
        private const val PROFILE_ONBOARDING_PATH = "/v1/profile-onboarding"
        private const val WORKOUT_PLANNER_PATH = "/v1/workout-planner"
        private const val WORKOUT_PLANNER_CHAT_PATH = "/v1/workout-planner-chat"
        private const val FOOD_PLANNER_CHAT_PATH = "/v1/food-planner-chat"
        private const val LAB_REPORT_EXTRACT_PATH = "/v1/lab-report-extract"
        private const val SPEECH_PATH = "/v1/coach-speech"
        private const val ASSISTANT_CHAT_PATH = "/v1/assistant-chat"
        private const val ASSISTANT_PROPOSAL_CONFIRM_PATH = "/v1/assistant-proposals/confirm"
        private const val ACCOUNT_PATH = "/v1/account/me"

        /**
         * 4 MiB (4,194,304 bytes) for the normalized request body, the same figure as the audio
         * cap.
         */
        private const val MAX_CLIENT_BODY_BYTES = 4 * 1_048_576
        private const val MAX_AUDIO_BYTES = 4 * 1_048_576
        /**
         * 12 MiB for the body before images are re-encoded, and 8 MiB for a single decoded source
         * image.
         */
        private const val MAX_CLIENT_PRE_NORMALIZATION_BODY_BYTES = 12 * 1_048_576
        private const val MAX_CLIENT_IMAGE_INPUT_BYTES = 8 * 1_048_576
        /**
         * 640 KiB (655,360 bytes) per re-encoded JPEG, before base64 grows it by about a third.
         */
        private const val MAX_NORMALIZED_IMAGE_BYTES = 640 * 1024
    }
}
