// Stands in for the app backend REST API (core/network FitnessAiApi and AiGatewayApi): accounts with
// PBKDF2-hashed passwords, e-mailed registration codes kept in [mailbox], bearer sessions, Google
// sign-in with the ID tokens GoogleAccounts issues, payments that stay unpaid, and the AI endpoints,
// answered by AiStandIn from the request. Users are FREE; only test code makes one PRO (setTariff) or
// a payment SUCCEEDED (setPaymentStatus). The app is pointed here by the system property
// "fintrainer.api.base.url" = baseUrl.
package com.lannera.aitrainer.stubs

import com.lannera.aitrainer.BuildConfig
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDateTime
import java.time.format.DateTimeParseException
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Keeps every account, bearer session, pending code, payment and workout analysis in in-memory
 * maps, with users keyed by lower-cased e-mail, and route handles each request under the instance
 * lock by dispatching on method and trailing-slash-trimmed path. Login, verify and Google sign-in
 * all end in authResponse, which stores a random 30-day token that sessionUser later resolves for
 * the profile, password-change, payment and AI endpoints. AI endpoints also require an unexpired
 * Pro tariff and a body user_id equal to the session's user id; otherwise they throw HttpError. A
 * workout analysis is stored under its request id, so a repeat for the same workout and completion
 * time returns the stored reply until it is confirmed.
 */
class BackendStandIn(
    /** The Google OAuth client id the app asks ID tokens for. */
    private val googleClientId: String = BuildConfig.GOOGLE_WEB_CLIENT_ID,
) : StubServer("backend-stand-in") {

    /** Mail the backend sent, for a run or test to read the codes from. */
    class Mailbox {
        data class Mail(val to: String, val subject: String, val text: String, val sentAt: Instant)

        private val mails = CopyOnWriteArrayList<Mail>()

        internal fun send(to: String, subject: String, text: String) {
            mails += Mail(to, subject, text, Instant.now())
        }

        fun inbox(to: String): List<Mail> = mails.filter { it.to.equals(to, ignoreCase = true) }

        /** The six-digit code in the latest mail to [to]. */
        fun lastCode(to: String): String? = inbox(to).lastOrNull()?.let { Regex("\\b\\d{6}\\b").find(it.text)?.value }
    }

    private class User(
        val id: String,
        val email: String,
        var passwordHash: String?,
        val authProvider: String,
        val emailVerifiedAt: Instant,
    ) {
        var lastLoginAt: Instant? = null
        var tariff = "free"
        var proExpiresAt: Instant? = null
    }

    private class PendingCode(val code: String, val expiresAt: Instant, var attempts: Int = 0)
    private class Product(val code: String, val months: Int, val price: Int, val name: String)
    private class Payment(val id: String, val userId: String, val product: Product, var status: String, val createdAt: Instant)
    private class Analysis(val requestId: String, val userId: String, val workoutId: String, val completedAt: Instant, val reply: Map<String, Any?>) {
        var confirmed = false
    }

    val mailbox = Mailbox()
    private val random = SecureRandom()
    private val users = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, Pair<String, Instant>>()
    private val codes = mutableMapOf<String, PendingCode>()
    private val payments = mutableMapOf<String, Payment>()
    private val analyses = mutableMapOf<String, Analysis>()
    private val products = listOf(
        Product("pro_1m", 1, 399, "Pro — 1 месяц"),
        Product("pro_3m", 3, 999, "Pro — 3 месяца"),
        Product("pro_12m", 12, 2990, "Pro — 12 месяцев"),
    )

    /** Test code only: sets a user's tariff ("pro" or "free") and the Pro expiry. */
    @Synchronized
    fun setTariff(email: String, tariff: String, proExpiresAt: Instant? = null) {
        val user = users[email.lowercase()] ?: error("No user $email")
        user.tariff = tariff.lowercase()
        user.proExpiresAt = proExpiresAt
    }

    /** Test code only: sets a payment's status; "succeeded" extends the payer's Pro by the product's months. */
    @Synchronized
    fun setPaymentStatus(paymentId: String, status: String) {
        val payment = payments[paymentId] ?: error("No payment $paymentId")
        payment.status = status.lowercase()
        if (payment.status == "succeeded") {
            val user = users.values.first { it.id == payment.userId }
            val from = listOfNotNull(user.proExpiresAt, Instant.now()).max()
            user.tariff = "pro"
            user.proExpiresAt = from.atZone(java.time.ZoneOffset.UTC).plusMonths(payment.product.months.toLong()).toInstant()
        }
    }

    /** What the checkout page does when the payer cancels. */
    @Synchronized
    fun cancelPayment(paymentId: String) {
        payments[paymentId]?.takeIf { it.status == "pending" }?.status = "canceled"
    }

    @Synchronized
    override fun route(request: StubRequest): StubResponse {
        val path = request.path.trimEnd('/')
        val method = request.method
        val paymentId = Regex("^/api/v1/payments/([^/]+)$").find(path)?.groupValues?.get(1)
        val checkout = Regex("^/checkout/([^/]+)(/cancel)?$").find(path)
        return when {
            method == "GET" && path == "/health" -> json(200, mapOf("status" to "ok"))
            method == "GET" && path == "/api/v1/version" -> json(200, mapOf("version" to "v1", "service" to "backend stand-in"))
            method == "POST" && path == "/api/v1/auth/login" -> login(request)
            method == "POST" && path == "/api/v1/auth/register/request-code" -> requestCode(request)
            method == "POST" && path == "/api/v1/auth/register/verify" -> verify(request)
            method == "POST" && path == "/api/v1/auth/google" -> google(request)
            method == "GET" && path == "/api/v1/auth/me" -> me(request)
            method == "POST" && path == "/api/v1/auth/password/forgot" -> forgot(request)
            method == "POST" && path == "/api/v1/auth/password/change" -> changePassword(request)
            method == "GET" && path == "/api/v1/payments/products" -> json(200, mapOf("products" to products.map(::productJson)))
            method == "POST" && path == "/api/v1/payments/create" -> createPayment(request)
            method == "GET" && paymentId != null -> paymentStatus(request, paymentId)
            method == "GET" && checkout != null && checkout.groupValues[2].isEmpty() -> checkoutPage(checkout.groupValues[1])
            method == "POST" && checkout != null && checkout.groupValues[2].isNotEmpty() ->
                cancelPayment(checkout.groupValues[1]).let { checkoutPage(checkout.groupValues[1]) }
            method == "POST" && path == "/api/v1/ai/workout/analyze" -> analyzeWorkout(request)
            method == "POST" && path == "/api/v1/ai/workout/analyze/confirm" -> confirmAnalysis(request)
            method == "POST" && path == "/api/v1/ai/workout/adapt-plan" -> aiCall(request) { user, body ->
                checkUser(user, body.str("user_id"))
                reply(AiStandIn.adaptPlan(body))
            }
            method == "POST" && path == "/api/v1/ai/measurements/analyze" -> aiCall(request) { user, body ->
                checkUser(user, body.str("user_id"))
                mapOf("status" to "done", "request_id" to UUID.randomUUID().toString(), "result" to AiStandIn.measurements(body))
            }
            method == "POST" && path == "/api/v1/ai/technique/analyze" -> analyzeTechnique(request)
            else -> json(404, mapOf("detail" to "Not Found"))
        }
    }

    // --- auth ---

    private fun login(request: StubRequest): StubResponse {
        val body = request.json()
        val user = users[body.str("email").orEmpty().trim().lowercase()]
            ?: return json(404, detail("user_not_found", "User not found"))
        if (!checkPassword(body.str("password").orEmpty(), user.passwordHash)) {
            return json(401, detail("invalid_credentials", "Invalid email or password"))
        }
        return json(200, authResponse(user))
    }

    private fun requestCode(request: StubRequest): StubResponse {
        val email = validEmail(request.json().str("email"))
        if (users[email]?.passwordHash != null) return json(409, detail("email_already_registered"))
        val code = (random.nextInt(900_000) + 100_000).toString()
        codes[email] = PendingCode(code, Instant.now().plus(10, ChronoUnit.MINUTES))
        mailbox.send(email, "Fin Trainer registration code", "Your registration code: $code. It is valid for 10 minutes.")
        return json(200, mapOf("message" to "Code sent"))
    }

    private fun verify(request: StubRequest): StubResponse {
        val body = request.json()
        val email = validEmail(body.str("email"))
        val pending = codes[email]?.takeIf { it.expiresAt.isAfter(Instant.now()) }
            ?: return json(400, detail("code_expired", "Request a new code"))
        if (pending.code != body.str("code")) {
            if (++pending.attempts >= 5) codes.remove(email)
            return json(400, detail("invalid_code", "Wrong code"))
        }
        val password = body.str("password").orEmpty()
        if (password.length < 8) return json(422, detail("password_too_short"))
        codes.remove(email)
        val existing = users[email]
        val user = if (existing != null) {
            existing.also { it.passwordHash = hash(password) }
        } else {
            User(UUID.randomUUID().toString(), email, hash(password), "email", Instant.now()).also { users[email] = it }
        }
        return json(200, authResponse(user))
    }

    private fun google(request: StubRequest): StubResponse {
        val claims = request.json().str("id_token")?.let { GoogleAccounts.verifyIdToken(it, googleClientId) }
            ?: return json(401, detail("invalid_google_token"))
        if (claims["email_verified"] != "true") return json(401, detail("google_email_not_verified"))
        val email = claims["email"].toString().lowercase()
        val user = users.getOrPut(email) { User(UUID.randomUUID().toString(), email, null, "google", Instant.now()) }
        return json(200, authResponse(user))
    }

    private fun me(request: StubRequest): StubResponse {
        val user = sessionUser(request) ?: return json(401, detail("not_authenticated"))
        return json(200, mapOf("user" to userJson(user), "subscription" to subscriptionJson(user)))
    }

    private fun forgot(request: StubRequest): StubResponse {
        val email = validEmail(request.json().str("email"))
        // The answer is the same whether the account exists, so it reveals nothing.
        if (users[email]?.passwordHash != null) {
            val code = (random.nextInt(900_000) + 100_000).toString()
            mailbox.send(email, "Fin Trainer password reset", "Your password reset code: $code.")
        }
        return json(200, mapOf("message" to "If the account exists, a reset e-mail was sent"))
    }

    private fun changePassword(request: StubRequest): StubResponse {
        val user = sessionUser(request) ?: return json(401, detail("not_authenticated"))
        val body = request.json()
        val current = body.str("current_password").orEmpty()
        val next = body.str("new_password").orEmpty()
        return when {
            !checkPassword(current, user.passwordHash) -> json(400, detail("current_password_invalid"))
            next.length < 8 -> json(422, detail("password_too_short"))
            next == current -> json(422, detail("new_password_same_as_old"))
            else -> {
                user.passwordHash = hash(next)
                json(200, mapOf("message" to "Password changed"))
            }
        }
    }

    private fun authResponse(user: User): Map<String, Any?> {
        user.lastLoginAt = Instant.now()
        val token = ByteArray(32).also(random::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }
        sessions[token] = user.id to Instant.now().plusSeconds(TOKEN_SECONDS)
        return mapOf(
            "access_token" to token, "token_type" to "Bearer", "expires_in" to TOKEN_SECONDS,
            "user" to userJson(user), "subscription" to subscriptionJson(user),
        )
    }

    private fun isPro(user: User) = user.tariff == "pro" && user.proExpiresAt?.isAfter(Instant.now()) != false

    private fun userJson(user: User) = mapOf(
        "id" to user.id, "email" to user.email, "tariff" to if (isPro(user)) "pro" else "free",
        "auth_provider" to user.authProvider, "is_blocked" to false,
        "email_verified_at" to user.emailVerifiedAt.toString(), "last_login_at" to user.lastLoginAt?.toString(),
    )

    private fun subscriptionJson(user: User) = mapOf(
        "tariff" to if (isPro(user)) "pro" else "free",
        "status" to when {
            isPro(user) -> "active"
            user.proExpiresAt != null -> "expired"
            else -> "inactive"
        },
        "pro_expires_at" to user.proExpiresAt?.toString(),
    )

    private fun sessionUser(request: StubRequest): User? {
        val (userId, expiresAt) = sessions[request.bearer() ?: return null] ?: return null
        if (expiresAt.isBefore(Instant.now())) return null
        return users.values.firstOrNull { it.id == userId }
    }

    private fun validEmail(raw: String?): String = raw.orEmpty().trim().lowercase()
        .takeIf { it.matches(Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) }
        ?: throw HttpError(422, detail("invalid_email"))

    private fun hash(password: String): String {
        val salt = ByteArray(16).also(random::nextBytes)
        return "pbkdf2_sha256$$ITERATIONS$" + Base64.getEncoder().encodeToString(salt) + "$" +
            Base64.getEncoder().encodeToString(pbkdf2(password, salt, ITERATIONS))
    }

    private fun checkPassword(password: String, stored: String?): Boolean {
        val parts = stored?.split('$')?.takeIf { it.size == 4 } ?: return false
        val expected = Base64.getDecoder().decode(parts[3])
        return java.security.MessageDigest.isEqual(expected, pbkdf2(password, Base64.getDecoder().decode(parts[2]), parts[1].toInt()))
    }

    private fun pbkdf2(password: String, salt: ByteArray, iterations: Int): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, iterations, 256)).encoded

    // --- payments ---

    private fun productJson(product: Product) = mapOf(
        "product_code" to product.code,
        "name" to product.name,
        "price" to mapOf("value" to "%d.00".format(product.price), "currency" to "RUB"),
        "discount_percent" to Math.round(100.0 - product.price * 100.0 / (product.months * products[0].price)).toInt(),
        "duration_months" to product.months,
    )

    private fun createPayment(request: StubRequest): StubResponse {
        val user = sessionUser(request) ?: return json(401, detail("not_authenticated"))
        val product = products.firstOrNull { it.code == request.json().str("product_code") }
            ?: return json(422, detail("unknown_product"))
        val payment = Payment(UUID.randomUUID().toString(), user.id, product, "pending", Instant.now())
        payments[payment.id] = payment
        return json(200, paymentJson(payment))
    }

    private fun paymentStatus(request: StubRequest, id: String): StubResponse {
        val user = sessionUser(request) ?: return json(401, detail("not_authenticated"))
        val payment = payments[id]?.takeIf { it.userId == user.id } ?: return json(404, detail("payment_not_found"))
        return json(200, paymentJson(payment))
    }

    private fun paymentJson(payment: Payment) = mapOf(
        "payment_id" to payment.id,
        "status" to payment.status,
        "product_code" to payment.product.code,
        "amount" to mapOf("value" to "%d.00".format(payment.product.price), "currency" to "RUB"),
        // The app accepts only https links; the page itself is served here as /checkout/{id}.
        "confirmation_url" to baseUrl.replaceFirst("http://", "https://") + "checkout/" + payment.id,
        "created_at" to payment.createdAt.toString(),
    )

    private fun checkoutPage(id: String): StubResponse {
        val payment = payments[id] ?: return json(404, detail("payment_not_found"))
        val html = "<html><body><h1>${payment.product.name}</h1><p>Status: ${payment.status}. " +
            "This checkout takes no payments.</p><form method=\"post\" action=\"/checkout/$id/cancel\">" +
            "<button>Cancel</button></form></body></html>"
        return StubResponse(200, html.toByteArray(), "text/html; charset=utf-8")
    }

    // --- AI ---

    private fun aiCall(request: StubRequest, answer: (User, com.google.gson.JsonObject) -> Map<String, Any?>): StubResponse {
        val user = aiUser(request)
        return json(200, answer(user, request.json()))
    }

    private fun aiUser(request: StubRequest): User {
        val user = sessionUser(request) ?: throw HttpError(401, detail("AUTH_REQUIRED"))
        if (!isPro(user)) throw HttpError(403, detail("PRO_REQUIRED"))
        return user
    }

    private fun checkUser(user: User, userId: String?) {
        if (userId != user.id) throw HttpError(422, detail("USER_ID_MISMATCH"))
    }

    private fun reply(result: Map<String, Any?>, requestId: String = UUID.randomUUID().toString()) = mapOf(
        "status" to "done", "request_id" to requestId, "provider" to "stand-in", "model" to AiStandIn.MODEL, "result" to result,
    )

    private fun analyzeWorkout(request: StubRequest): StubResponse {
        val user = aiUser(request)
        val workoutId = request.header("X-Fitness-Workout-Id")
            ?.takeIf { runCatching { UUID.fromString(it).toString() == it.lowercase() }.getOrDefault(false) }
            ?: return json(422, detail("INVALID_WORKOUT_ID"))
        val rawCompletedAt = request.header("X-Fitness-Workout-Completed-At") ?: return json(422, detail("INVALID_COMPLETED_AT"))
        val completedAt = try {
            Instant.parse(rawCompletedAt)
        } catch (_: DateTimeParseException) {
            val local = runCatching { LocalDateTime.parse(rawCompletedAt) }.getOrNull()
            return json(422, detail(if (local != null) "COMPLETED_AT_TIMEZONE_REQUIRED" else "INVALID_COMPLETED_AT"))
        }
        val now = Instant.now()
        if (completedAt.isAfter(now.plus(5, ChronoUnit.MINUTES))) return json(422, detail("COMPLETED_AT_IN_FUTURE"))
        if (!completedAt.isAfter(now.minus(6, ChronoUnit.HOURS))) return json(409, detail("WORKOUT_ANALYSIS_WINDOW_EXPIRED"))
        val body = request.json()
        checkUser(user, body.str("user_id"))
        val earlier = analyses.values.firstOrNull { it.userId == user.id && it.workoutId == workoutId }
        return when {
            earlier == null -> {
                val requestId = UUID.randomUUID().toString()
                val reply = reply(AiStandIn.analyzeWorkout(body), requestId)
                analyses[requestId] = Analysis(requestId, user.id, workoutId, completedAt, reply)
                json(200, reply)
            }
            earlier.completedAt != completedAt -> json(409, detail("WORKOUT_TIME_MISMATCH"))
            earlier.confirmed -> json(409, detail("WORKOUT_ANALYSIS_CONFIRMED"))
            // A repeated request for the same workout gets the same analysis back.
            else -> json(200, earlier.reply)
        }
    }

    private fun confirmAnalysis(request: StubRequest): StubResponse {
        val user = aiUser(request)
        val body = request.json()
        checkUser(user, body.str("user_id"))
        val analysis = analyses[body.str("request_id").orEmpty().lowercase()]?.takeIf { it.userId == user.id }
            ?: return json(404, detail("ANALYSIS_NOT_FOUND"))
        if (analysis.workoutId != body.str("workout_id")?.lowercase()) return json(422, detail("INVALID_WORKOUT_ID"))
        analysis.confirmed = true
        return json(200, mapOf("status" to "confirmed", "request_id" to analysis.requestId, "workout_id" to analysis.workoutId))
    }

    private fun analyzeTechnique(request: StubRequest): StubResponse {
        val user = aiUser(request)
        val parts = request.multipart()
        checkUser(user, parts["user_id"]?.text)
        val file = parts["file"]?.takeIf { it.bytes.isNotEmpty() } ?: return json(422, detail("FILE_REQUIRED"))
        if (file.bytes.size > 50 * 1024 * 1024) return json(413, detail("FILE_TOO_LARGE"))
        val mediaType = parts["media_type"]?.text.orEmpty()
        val kind = file.contentType.orEmpty().substringBefore('/')
        if (kind !in setOf("image", "video")) return json(415, detail("UNSUPPORTED_MEDIA_TYPE"))
        if ((mediaType == "photo") != (kind == "image") || mediaType !in setOf("photo", "video")) {
            return json(422, detail("MEDIA_TYPE_MISMATCH"))
        }
        val result = AiStandIn.technique(
            language = parts["language"]?.text ?: "ru",
            exerciseName = parts["exercise_name"]?.text.orEmpty(),
            mediaType = mediaType,
            notes = parts["notes"]?.text.orEmpty(),
            bytes = file.bytes,
        )
        return json(200, reply(result))
    }

    private companion object {
        const val TOKEN_SECONDS = 30L * 24 * 3600
        const val ITERATIONS = 120_000
    }
}
