/*
 * Tests the checksum, size and signature checks that an on-device AI artifact must pass before it
 * becomes active. An answer pack is written to the repository's staging file, decoded against its
 * delivered manifest and then activated. A model file goes through LocalAiModelRepository.activate
 * and LocalAiModelArtifactVerifier, which report failures as short error codes. The last test
 * serves a manifest and a model file from a loopback HttpServer to ModelDeliveryHttpClient and
 * completes a partly staged file with a Range request. Each test writes under its own temporary
 * directory, which is deleted afterwards.
 */
package com.torvalia.app.data

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalAiArtifactVerificationTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh directory, and
     * cleanUp removes it.
     */
    private val root: File = Files.createTempDirectory("local-ai-test").toFile()

    @After
    fun cleanUp() {
        root.deleteRecursively()
    }

    /**
     * This pack has one answer, and its contentVersion 3 selects the staging file. The greeting
     * answer is what readActive must serve after activation.
     */
    private val packBytes = """
        {"schemaVersion":1,
         "manifest":{"answerPackId":"test-pack","contentVersion":3,"requiredModelId":"parsbert-intent-fa",
           "requiredModelVersion":"m1","labelsVersion":"l1","minimumAppVersionCode":1,"reviewDate":"2026-01-01"},
         "answers":[{"answerId":"a-greeting","intentId":"greeting","answerText":"سلام، در خدمتم.","safetyCategory":"SAFE_INFORMATIONAL"}]}
    """.trimIndent().toByteArray()

    /**
     * The size always equals file.size and the checksum defaults to the real digest, so a caller
     * can break one field at a time and get exactly one error code.
     */
    private fun modelManifest(file: ByteArray, sha256: String = LocalAnswerPackCodec.sha256(file), signature: String? = null) =
        LocalModelManifest(
            modelId = LocalAiContractCatalog.PARSBERT_INTENT_MODEL_ID,
            modelVersion = LocalAiContractCatalog.PARSBERT_INTENT_MODEL_VERSION,
            language = "fa",
            tokenizerVersion = LocalAiContractCatalog.PARSBERT_TOKENIZER_VERSION,
            labelVersion = LocalAiContractCatalog.PARSBERT_LABELS_VERSION,
            minimumAppVersion = "1.0.0",
            contractVersion = 1,
            fileSizeBytes = file.size.toLong(),
            sha256 = sha256,
            url = "https://models.example/parsbert.onnx",
            signature = signature,
        )

    @Test
    fun deliveredAnswerPackIsInstalledOnlyWhenItsChecksumMatches() {
        // Decoding without an expected manifest yields the pack's own manifest, which then serves
        // as the delivered one that the staged bytes are checked against.
        val delivered = LocalAnswerPackCodec.decode(packBytes).manifest
        val repository = LocalAnswerPackRepository(root)
        val staged = repository.stagingFile(delivered.contentVersion).apply { writeBytes(packBytes) }
        val pack = LocalAnswerPackCodec.decode(staged.readBytes(), delivered)

        repository.activate(pack, staged)
        assertEquals("a-greeting", repository.readActive()?.pack?.answerFor("greeting")?.answerId)

        // Only the checksum differs from the delivered manifest, so decode rejects the same bytes
        // with the message asserted below.
        val wrongChecksum = delivered.copy(sha256 = "0".repeat(64))
        val error = assertThrows(IllegalArgumentException::class.java) {
            LocalAnswerPackCodec.decode(packBytes, wrongChecksum)
        }
        assertEquals("answer pack checksum mismatch", error.message)

        // A pack file changed on disk after activation is no longer served.
        File(root, "versions").walk().first { it.name == "answer-pack.json" }
            .writeBytes(packBytes.copyOf().also { it[it.size - 2] = ' '.code.toByte() })
        // Once the stored file's bytes differ from what was activated, readActive returns null
        // instead of the pack.
        assertNull(repository.readActive())
    }

    @Test
    fun modelFileFailingChecksumOrSignatureIsRefused() {
        // These are 256 bytes counting up from 0, and the staging file is keyed by model version
        // m1.
        val bytes = ByteArray(256) { it.toByte() }
        val repository = LocalAiModelRepository(root)
        val staged = repository.stagingFile("m1").apply { writeBytes(bytes) }

        // The size matches, but the checksum is the digest of a single byte. Activate therefore
        // throws sha256_mismatch, and nothing becomes active.
        val tampered = modelManifest(bytes, sha256 = LocalAnswerPackCodec.sha256(byteArrayOf(1)))
        val error = assertThrows(IllegalArgumentException::class.java) { repository.activate(tampered, staged) }
        assertEquals("sha256_mismatch", error.message)
        assertNull(repository.readActive())

        // verify returns error codes instead of throwing. A signed manifest with a null verifier
        // gives signature_verifier_unavailable, and with a verifier that answers false it gives
        // signature_invalid.
        val signed = modelManifest(bytes, signature = "c2lnbmF0dXJl")
        assertEquals("signature_verifier_unavailable", LocalAiModelArtifactVerifier.verify(signed, staged, null))
        assertEquals("signature_invalid", LocalAiModelArtifactVerifier.verify(signed, staged) { _, _ -> false })
        // Appending one byte makes the manifest claim 257 bytes against the 256-byte file, which
        // gives file_size_mismatch.
        assertEquals("file_size_mismatch", LocalAiModelArtifactVerifier.verify(modelManifest(bytes + 0), staged, null))

        // The same staged file passes with a correct manifest, and readActive then points at the
        // installed file.
        val installed = repository.activate(modelManifest(bytes), staged)
        assertEquals(installed.file, repository.readActive()?.file)
    }

    @Test
    fun modelManifestAndFileAreFetchedAndResumed() = runBlocking {
        // Each byte is its index times 7, truncated to a byte, so the content differs from plain
        // counting.
        val bytes = ByteArray(4096) { (it * 7).toByte() }
        val manifestJson = modelManifest(bytes).toJson().toString()
        // Port 0 lets the system choose a free port; the connection factory reads it back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/v1/models/parsbert-intent-fa/latest") { exchange ->
            val body = manifestJson.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // The handler honours a "bytes=N-" Range header by sending the bytes from N on with status
        // 206. With no header it sends the whole file with 200. For example, 1000 staged bytes
        // lead to "bytes=1000-" and 3096 bytes returned.
        server.createContext("/parsbert.onnx") { exchange ->
            val offset = exchange.requestHeaders.getFirst("Range")
                ?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            val body = bytes.copyOfRange(offset, bytes.size)
            exchange.sendResponseHeaders(if (offset > 0) 206 else 200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // The client only accepts https URLs; the factory sends them to the loopback server.
            val client = ModelDeliveryHttpClient(connectionFactory = { url, _ ->
                URL("http", "localhost", server.address.port, url.file).openConnection() as HttpURLConnection
            })
            // The manifest is requested for app version 1.1.1 from the https base URL, and the
            // factory reroutes it to the loopback server.
            val manifest = client.fetchLatest("https://models.example", "1.1.1")
            // The manifest's minimumAppVersion is 1.0.0, so 1.1.1 has no errors and 0.9 gives
            // app_version_too_old.
            assertEquals(emptyList<String>(), manifest.compatibilityErrors("1.1.1"))
            assertEquals(listOf("app_version_too_old"), manifest.compatibilityErrors("0.9"))

            val repository = LocalAiModelRepository(root)
            // The staged file already holds the first 1000 bytes, so the download starts from a
            // partial file; the full comparison shows the finished file equals the served bytes.
            val staged = repository.stagingFile(manifest.modelVersion).apply { writeBytes(bytes.copyOf(1000)) }
            client.downloadResumable(manifest, staged) { }
            assertTrue(staged.readBytes().contentEquals(bytes))
            assertNotNull(repository.activate(manifest, staged))
            // The active manifest equals the fetched one, so activation keeps the manifest as
            // delivered.
            assertEquals(manifest, repository.readActive()?.manifest)
        } finally {
            server.stop(0)
        }
    }
}
