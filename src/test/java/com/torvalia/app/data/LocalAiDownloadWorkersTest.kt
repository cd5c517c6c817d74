/*
 * Runs the WorkManager download jobs for the local model, the answer pack and the remote asset
 * pack end to end against BackendStub over HTTPS. setUp installs a fresh WorkManager, trusts the
 * stub's certificate for all HttpsURLConnections and sets the backend URL property to the stub.
 * tearDown undoes each of those steps. A test publishes a manifest and bytes on the stub, joins a
 * faked unmetered Wi-Fi network, schedules work and then polls with awaitFinished or awaitState
 * until the job or the manager's state settles. The checks cover outcomes, error codes in the work
 * output, what the managers serve afterwards, and refused models leaving questions on the server
 * route.
 */
package com.torvalia.app.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.close
import com.torvalia.stubs.backend.BackendStub
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

// The JDK's TLS (for the stand-in's HTTPS) fails to start beside Robolectric's Conscrypt provider.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner::class)
class LocalAiDownloadWorkersTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var backend: BackendStub
    private lateinit var workManager: WorkManager
    /**
     * The default factory is captured when the instance is built, before setUp replaces it, so
     * tearDown can restore it for later tests.
     */
    private val systemSocketFactory: SSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
    /**
     * This uses the same byte pattern in every test, and its digest is the default checksum in
     * modelManifest.
     */
    private val modelBytes = ByteArray(4096) { (it * 7).toByte() }

    @Before
    fun setUp() {
        // A WorkManager of this test's application (WorkManager.initialize would keep the first test's).
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, Configuration.Builder().build()))
        // getInstance returns the delegate installed on the line above.
        workManager = WorkManager.getInstance(context)
        // The delivery clients speak only HTTPS; the stand-in's certificate is trusted for the test.
        backend = BackendStub.startHttps()
        // The stub was started with HTTPS, so tls is set. Its socket factory becomes the
        // process-wide default, which the delivery clients' connections then use.
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.tls!!.socketFactory)
        System.setProperty(TORVALIA_BACKEND_URL_PROPERTY, backend.baseUrl)
    }

    @After
    fun tearDown() {
        System.clearProperty(TORVALIA_BACKEND_URL_PROPERTY)
        HttpsURLConnection.setDefaultSSLSocketFactory(systemSocketFactory)
        // The stub stops first. Then the WorkManager is closed, and its delegate is cleared so the
        // next test's setUp installs a new one.
        backend.stop()
        WorkManagerImpl.getInstance(context).close()
        WorkManagerImpl.setDelegate(null)
    }

    /**
     * The manifest is returned as JSON for publishModel. Version, labels, tokenizer and contract
     * values come from LocalAiContractCatalog, so only the checksum or signature passed in can
     * make the model fail.
     */
    private fun modelManifest(sha256: String = LocalAnswerPackCodec.sha256(modelBytes), signature: String? = null) =
        LocalModelManifest(
            modelId = LocalAiContractCatalog.PARSBERT_INTENT_MODEL_ID,
            modelVersion = LocalAiContractCatalog.PARSBERT_INTENT_MODEL_VERSION,
            language = LocalAiContractCatalog.PARSBERT_SUPPORTED_LANGUAGE,
            tokenizerVersion = LocalAiContractCatalog.PARSBERT_TOKENIZER_VERSION,
            labelVersion = LocalAiContractCatalog.PARSBERT_LABELS_VERSION,
            minimumAppVersion = "1.0.0",
            contractVersion = LocalAiContractCatalog.CURRENT_CONTRACT_VERSION,
            fileSizeBytes = modelBytes.size.toLong(),
            sha256 = sha256,
            url = "https://set.by.the.stand-in",
            signature = signature,
        ).toJson()

    /**
     * The pack bytes and the delivery manifest share the same fields. The manifest adds sizeBytes
     * and the sha256 of those exact bytes, so a caller can corrupt the checksum alone. The pack's
     * required model and labels come from the catalog, so it fits the model installed by the first
     * test.
     */
    private fun answerPack(contentVersion: Int): Pair<JSONObject, ByteArray> {
        val fields = """"answerPackId":"parsbert-intent-fa-answers","contentVersion":$contentVersion,
            "requiredModelId":"${LocalAiContractCatalog.PARSBERT_INTENT_MODEL_ID}",
            "requiredModelVersion":"${LocalAiContractCatalog.PARSBERT_INTENT_MODEL_VERSION}",
            "labelsVersion":"${LocalAiContractCatalog.PARSBERT_LABELS_VERSION}","minimumAppVersionCode":1,"reviewDate":"2026-01-01""""
        val bytes = """{"schemaVersion":1,"manifest":{$fields},
            "answers":[{"answerId":"a-greeting","intentId":"greeting","answerText":"سلام، در خدمتم.","safetyCategory":"SAFE_INFORMATIONAL"}]}""".toByteArray()
        // The shared fields are wrapped in braces to form the manifest object.
        val manifest = JSONObject("{$fields}").put("sizeBytes", bytes.size).put("sha256", LocalAnswerPackCodec.sha256(bytes))
        return manifest to bytes
    }

    private val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
    /**
     * The capabilities are internet, validated and not metered over Wi-Fi transport, and they are
     * reused by joinWifi and by each polling pass.
     */
    private val wifi = ShadowNetworkCapabilities.newInstance().also { caps ->
        listOf(
            NetworkCapabilities.NET_CAPABILITY_INTERNET,
            NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_METERED,
        ).forEach { shadowOf(caps).addCapability(it) }
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /** The device joins an unmetered network (Robolectric's default one is metered). */
    private fun joinWifi() {
        // The active network is reported as a connected Wi-Fi network.
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
        // The capabilities are attached to the active network, so queries about it report it as
        // unmetered.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
    }

    /** Runs WorkManager until the unique work [name] has finished. */
    private fun awaitFinished(name: String): WorkInfo {
        // The wait gives up after 20 seconds; check then throws with the work's last state in the
        // message.
        val deadline = System.currentTimeMillis() + 20_000L
        while (true) {
            // Idling the main looper runs whatever WorkManager and the managers have posted there.
            shadowOf(Looper.getMainLooper()).idle()
            // Each pass repeats the Wi-Fi capabilities to every registered network callback,
            // including callbacks registered after joinWifi.
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, wifi) }
            // single() holds because unique work of that name is enqueued with REPLACE, leaving
            // one WorkInfo.
            val info = workManager.getWorkInfosForUniqueWork(name).get().single()
            // One more idle lets main-thread observers of the finished work update before the
            // caller reads the results.
            if (info.state.isFinished) return info.also { shadowOf(Looper.getMainLooper()).idle() }
            check(System.currentTimeMillis() < deadline) { "$name still ${info.state}" }
            Thread.sleep(20)
        }
    }

    /**
     * The manager's state is polled for up to 5 seconds. The last state is returned even if the
     * predicate never held, so the caller's assertion reports it.
     */
    private fun LocalAiModelManager.awaitState(done: (LocalAiModelState) -> Boolean): LocalAiModelState {
        val deadline = System.currentTimeMillis() + 5_000L
        while (!done(state.value) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return state.value
    }

    /**
     * REPLACE cancels any earlier pack download of the same name, so each call waits only for the
     * new request.
     */
    private fun downloadAnswerPack(): WorkInfo {
        workManager.enqueueUniqueWork(
            LOCAL_ANSWER_PACK_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<LocalAnswerPackDownloadWorker>().build(),
        )
        return awaitFinished(LOCAL_ANSWER_PACK_WORK_NAME)
    }

    @Test
    fun modelThenAnswerPackAreDownloadedVerifiedAndServed() = runBlocking {
        joinWifi()
        backend.publishModel(modelManifest(), modelBytes)
        val models = LocalAiModelManager(context)

        // This schedules the unique work "parsbert-intent-fa-model-download" that is awaited next.
        models.ensureDownloadScheduled()

        assertEquals(WorkInfo.State.SUCCEEDED, awaitFinished("parsbert-intent-fa-model-download").state)
        // A succeeded job is not enough: the manager's own state must reach READY with the
        // catalog's model version.
        val ready = models.awaitState { it.status == LocalAiModelDownloadStatus.READY }
        assertEquals(LocalAiContractCatalog.PARSBERT_INTENT_MODEL_VERSION, ready.installedModelVersion)
        assertTrue(models.activeModel()!!.file.readBytes().contentEquals(modelBytes))

        // An answer pack whose bytes fail the manifest's checksum is refused; the next one is installed.
        val (manifest, bytes) = answerPack(contentVersion = 7)
        // The manifest is copied through toString before the bad checksum is put into it, because
        // put changes the object in place and the unchanged manifest is published next.
        backend.publishAnswerPack(JSONObject(manifest.toString()).put("sha256", "0".repeat(64)), bytes)
        val refused = downloadAnswerPack()
        assertEquals(WorkInfo.State.FAILED, refused.state)
        // The worker reports why it failed in the errorCode key of its output data.
        assertEquals("sha256_mismatch", refused.outputData.getString("errorCode"))

        backend.publishAnswerPack(manifest, bytes)
        assertEquals(WorkInfo.State.SUCCEEDED, downloadAnswerPack().state)
        // The pack manager is given the model manager and serves the pack with contentVersion 7
        // just installed.
        val served = LocalAnswerPackManager(context, models).activePack()
        assertEquals(7, served.manifest.contentVersion)
        assertEquals("a-greeting", served.answerFor("greeting")?.answerId)
        models.close()
    }

    @Test
    fun modelFailingChecksumOrSignatureIsRefusedAndQuestionsGoToTheServer() = runBlocking {
        joinWifi()
        val models = LocalAiModelManager(context)
        // The two bad manifests go through the same unique work one after the other. Each must end
        // with its own code, FAILED status and no installed version.
        for ((manifest, code) in listOf(
            modelManifest(sha256 = LocalAnswerPackCodec.sha256(byteArrayOf(1))) to "sha256_mismatch",
            // The app sets no signature verifier, so a signed model cannot be verified and is refused.
            modelManifest(signature = "c2lnbmF0dXJl") to "signature_verifier_unavailable",
        )) {
            backend.publishModel(manifest, modelBytes)
            models.ensureDownloadScheduled()
            val info = awaitFinished("parsbert-intent-fa-model-download")
            assertEquals(code, info.outputData.getString("errorCode"))
            // The work output and the manager's state are separate, so the state is waited for
            // until it carries the same code.
            val failed = models.awaitState { it.errorCode == code }
            assertEquals(LocalAiModelDownloadStatus.FAILED, failed.status)
            assertNull(failed.installedModelVersion)
        }
        assertNull(models.activeModel())
        // The refused file is not kept for a resume.
        assertTrue(context.dataDir.walk().none { it.isFile && it.readBytes().contentEquals(modelBytes) })

        // The pipeline is built from the app's real components. With no model installed, a
        // question the rule engine does not answer is routed to the server.
        val pipeline = LocalAiRoutingPipeline(
            answerPackSource = LocalAnswerPackManager(context, models),
            intentClassifier = ParsBertIntentClassifier(context, models),
            confidencePolicy = LocalAiCalibrationPolicy.load(context),
            ruleEngine = DefaultLocalAiRuleEngine,
        )
        assertEquals(LocalAiRoute.SERVER_FALLBACK, pipeline.route("چطور بهتر بخوابم").route)
        models.close()
    }

    @Test
    fun cancellingTheModelDownloadStopsTheQueuedWork() {
        // No joinWifi is called here, so the default metered network keeps the queued download
        // from running.
        backend.publishModel(modelManifest(), modelBytes)
        val models = LocalAiModelManager(context)
        // No unmetered network yet, so the download waits in the queue.
        models.ensureDownloadScheduled()
        // Either waiting status is accepted, since both mean the job is scheduled but not running.
        models.awaitState { it.status == LocalAiModelDownloadStatus.QUEUED || it.status == LocalAiModelDownloadStatus.WAITING_FOR_NETWORK }

        // Cancelling must both cancel the unique work and return the manager to NOT_INSTALLED with
        // no active model.
        models.cancelDownload()

        val info = workManager.getWorkInfosForUniqueWork("parsbert-intent-fa-model-download").get().single()
        assertEquals(WorkInfo.State.CANCELLED, info.state)
        assertEquals(LocalAiModelDownloadStatus.NOT_INSTALLED, models.awaitState { it.status == LocalAiModelDownloadStatus.NOT_INSTALLED }.status)
        // activeModel suspends, and this test is not wrapped in runBlocking, so it needs its own
        // block.
        assertNull(runBlocking { models.activeModel() })
        models.close()
    }

    @Test
    fun assetPackWithItsEmptyEndpointEndsUnconfigured() {
        joinWifi()
        // With the endpoint empty, the worker is asserted to fail with endpoint_unconfigured.
        RemoteAssetPackManager(context).ensureDownloadScheduled()

        val info = awaitFinished(REMOTE_ASSET_PACK_WORK_NAME)

        assertEquals(WorkInfo.State.FAILED, info.state)
        assertEquals("endpoint_unconfigured", info.outputData.getString("errorCode"))
        // The pose models then come from the bundled assets.
        assertNull(remoteAssetFile(context, RemoteAssetPackCatalog.REQUIRED_FILES.first()))
    }
}
