/*
 * Converts text into fixed-length BERT model inputs through these steps: normalization, splitting
 * into words at whitespace and punctuation, greedy longest-match WordPiece, longest-first
 * truncation, then [CLS]/[SEP] framing and right padding. Instances come only from the companion
 * factories. fromAssets checks the asset's SHA-256 before parsing, fromTokenizerJson rejects any
 * configuration whose pipeline differs from what this class implements, and both funnel into
 * fromVocabulary, which resolves the special-token IDs. After construction the tokenizer only
 * reads its vocabulary, so encode and tokenize can be called in any order.
 */
package com.torvalia.app.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale

/** A small BERT WordPiece tokenizer for the ParsBERT vocabulary. */
class ParsBertTokenizer private constructor(
    private val vocabulary: Map<String, Int>,
    private val unknownToken: String,
    private val continuingSubwordPrefix: String,
    private val maxInputCharsPerWord: Int,
    val maximumSequenceLength: Int,
    val padTokenId: Int,
    val unknownTokenId: Int,
    val clsTokenId: Int,
    val sepTokenId: Int,
    val maskTokenId: Int,
) {
    /**
     * Rejects any length other than 32 or 64, and ties every special-token ID to the vocabulary
     * entry for that token, so the IDs written by encode always agree with idFor.
     */
    init {
        require(maximumSequenceLength in SUPPORTED_SEQUENCE_LENGTHS) {
            "ParsBERT sequence length must be 32 or 64"
        }
        require(vocabulary["[PAD]"] == padTokenId) { "[PAD] vocabulary ID is inconsistent" }
        require(vocabulary[unknownToken] == unknownTokenId) { "[UNK] vocabulary ID is inconsistent" }
        require(vocabulary["[CLS]"] == clsTokenId) { "[CLS] vocabulary ID is inconsistent" }
        require(vocabulary["[SEP]"] == sepTokenId) { "[SEP] vocabulary ID is inconsistent" }
        require(vocabulary["[MASK]"] == maskTokenId) { "[MASK] vocabulary ID is inconsistent" }
    }

    /**
     * When built by encode, all three arrays have maximumSequenceLength entries, and tokens is
     * padded with "[PAD]" to the same size; normalizedText holds only the first text.
     */
    data class EncodedInput(
        val inputIds: LongArray,
        val attentionMask: LongArray,
        val tokenTypeIds: LongArray,
        val tokens: List<String>,
        val normalizedText: String,
    ) {
        init {
            require(inputIds.size == attentionMask.size)
            require(inputIds.size == tokenTypeIds.size)
        }
    }

    /**
     * A null second list marks single-sequence input, which selects two special tokens instead of
     * three.
     */
    private data class TruncatedSequences(
        val first: List<String>,
        val second: List<String>?,
    )

    /**
     * Builds "[CLS] A [SEP]" or "[CLS] A [SEP] B [SEP]" and right-pads it. For example, at length
     * 32 a single text of 40 pieces is cut to 30, so 30 pieces plus the two specials fill all 32
     * slots, each with mask 1.
     */
    fun encode(
        text: String,
        secondText: String? = null,
        alreadyNormalized: Boolean = false,
    ): EncodedInput {
        /**
         * With alreadyNormalized set, both texts skip the normalizer and are pre-tokenized exactly
         * as given.
         */
        val normalized = normalizeForTraining(text, alreadyNormalized)
        val normalizedSecond = secondText?.let { normalizeForTraining(it, alreadyNormalized) }
        val pieces = wordPieceTokens(preTokenize(normalized))
        val secondPieces = normalizedSecond?.let { wordPieceTokens(preTokenize(it)) }
        val (truncatedPieces, truncatedSecondPieces) = truncate(pieces, secondPieces)

        val tokens = ArrayList<String>(maximumSequenceLength)
        val ids = ArrayList<Int>(maximumSequenceLength)
        val typeIds = ArrayList<Int>(maximumSequenceLength)

        /**
         * Truncation already leaves room for the specials, so this size check only keeps the lists
         * from growing past the fixed length.
         */
        fun append(token: String, tokenId: Int, tokenTypeId: Int) {
            if (ids.size < maximumSequenceLength) {
                tokens += token
                ids += tokenId
                typeIds += tokenTypeId
            }
        }

        append("[CLS]", clsTokenId, 0)
        truncatedPieces.forEach { token -> append(token, idFor(token), 0) }
        append("[SEP]", sepTokenId, 0)
        truncatedSecondPieces?.forEach { token -> append(token, idFor(token), 1) }
        /**
         * The closing [SEP] of the second segment takes type ID 1, matching the pair template
         * checked in requireBertTemplate.
         */
        if (truncatedSecondPieces != null) append("[SEP]", sepTokenId, 1)

        /**
         * Slots past the real tokens keep the pad ID, mask 0 and type 0, which gives right
         * padding.
         */
        val inputIds = LongArray(maximumSequenceLength) { padTokenId.toLong() }
        val attentionMask = LongArray(maximumSequenceLength)
        val tokenTypeIds = LongArray(maximumSequenceLength)
        ids.indices.take(maximumSequenceLength).forEach { index ->
            inputIds[index] = ids[index].toLong()
            attentionMask[index] = 1L
            tokenTypeIds[index] = typeIds[index].toLong()
        }
        /**
         * Pads the token strings as well, so tokens lines up index by index with inputIds.
         */
        while (tokens.size < maximumSequenceLength) tokens += "[PAD]"
        return EncodedInput(inputIds, attentionMask, tokenTypeIds, tokens, normalized)
    }

    /** Returns BERT WordPiece pieces without special tokens or fixed-length tensors. */
    fun tokenize(text: String, alreadyNormalized: Boolean = false): List<String> =
        wordPieceTokens(preTokenize(normalizeForTraining(text, alreadyNormalized)))

    /**
     * Both encode and tokenize pass through this method, so they normalize text identically.
     */
    private fun normalizeForTraining(text: String, alreadyNormalized: Boolean): String =
        if (alreadyNormalized) text
        else PersianTextNormalizer.normalize(text)

    /**
     * Pieces that are not vocabulary keys fall back to the unknown-token ID.
     */
    private fun idFor(token: String): Int = vocabulary[token] ?: unknownTokenId

    /** Longest-first truncation that leaves room for the [CLS] and [SEP] tokens. */
    private fun truncate(
        first: List<String>,
        second: List<String>?,
    ): TruncatedSequences {
        // Works on copies, so the callers' lists are not changed.
        val firstRemaining = first.toMutableList()
        val secondRemaining = second?.toMutableList()
        // The pair layout needs one more [SEP] than the single layout.
        val specialCount = if (secondRemaining == null) 2 else 3
        // Trims the longer list one piece at a time, removing from the first list on ties. Tracing
        // first=20 and second=20 at length 32: the sizes alternate down to 14 and 15, since
        // 14+15+3 = 32.
        while (firstRemaining.size + (secondRemaining?.size ?: 0) + specialCount > maximumSequenceLength) {
            if (secondRemaining == null) firstRemaining.removeLastOrNull()
            else if (firstRemaining.size >= secondRemaining.size && firstRemaining.isNotEmpty()) {
                firstRemaining.removeLast()
            } else if (secondRemaining.isNotEmpty()) {
                secondRemaining.removeLast()
            } else {
                // Reached only when both lists are empty and the specials alone exceed the limit,
                // which lengths of 32 and 64 rule out.
                break
            }
        }
        return TruncatedSequences(firstRemaining, secondRemaining)
    }

    /**
     * For each word, takes the longest prefix found in the vocabulary, then repeats on the
     * remainder with the continuation prefix. With "play" and "##ing" in the vocabulary but not
     * "playing", "playing" becomes ["play", "##ing"].
     */
    private fun wordPieceTokens(words: List<String>): List<String> {
        val output = mutableListOf<String>()
        for (word in words) {
            // Records where this word's pieces begin, so a failed word can be rolled back.
            val restoreIndex = output.size
            val codePoints = word.codePoints().toArray()
            // The limit is counted in code points, not chars, and an overlong word becomes exactly
            // one unknown token.
            if (codePoints.size > maxInputCharsPerWord) {
                output += unknownToken
                continue
            }
            var start = 0
            var failed = false
            while (start < codePoints.size) {
                var end = codePoints.size
                var match: String? = null
                while (start < end) {
                    val piece = buildString {
                        for (index in start until end) appendCodePoint(codePoints[index])
                    }
                    // Only the first piece of a word matches without the prefix; later pieces must
                    // match the prefixed form.
                    val candidate = if (start == 0) piece else "$continuingSubwordPrefix$piece"
                    if (vocabulary.containsKey(candidate)) {
                        match = candidate
                        break
                    }
                    // Shrinks the candidate by one code point, so the cost per word grows with the
                    // square of its length, which maxInputCharsPerWord bounds.
                    end -= 1
                }
                if (match == null) {
                    failed = true
                    break
                }
                output += match
                start = end
            }
            // If any remainder has no match, the whole word becomes a single unknown token rather
            // than partial pieces.
            if (failed) {
                while (output.size > restoreIndex) output.removeAt(output.lastIndex)
                output += unknownToken
            }
        }
        return output
    }

    /**
     * Steps through code points, so surrogate pairs such as ideographs above 0xFFFF stay whole.
     * Whitespace only ends a word, while each CJK or punctuation code point becomes its own token:
     * "hi,there!" yields ["hi", ",", "there", "!"].
     */
    private fun preTokenize(value: String): List<String> {
        val output = mutableListOf<String>()
        val current = StringBuilder()
        var index = 0
        while (index < value.length) {
            val codePoint = value.codePointAt(index)
            val width = Character.charCount(codePoint)
            when {
                Character.isWhitespace(codePoint) -> current.flushToken(output)
                isChineseCharacter(codePoint) -> {
                    current.flushToken(output)
                    output += String(Character.toChars(codePoint))
                }
                isPunctuation(codePoint) -> {
                    current.flushToken(output)
                    output += String(Character.toChars(codePoint))
                }
                else -> current.appendCodePoint(codePoint)
            }
            index += width
        }
        current.flushToken(output)
        return output
    }

    /**
     * Does nothing when the builder is empty, so runs of separators produce no empty tokens.
     */
    private fun StringBuilder.flushToken(output: MutableList<String>) {
        if (isNotEmpty()) {
            output += toString()
            clear()
        }
    }

    companion object {
        const val DEFAULT_ASSET_PATH = "local_ai/parsbert-intent-fa/tokenizer.json"

        const val EXPECTED_TOKENIZER_SHA256 =
            "a3a2152827d674186b11f6a894c37ab427d7a427a96d772c0da849ba4c337734"

        const val EXPECTED_TOKENIZER_SHA256_PREFIX = "a3a2152827d67418"

        /**
         * Both the init block and fromAssets' default of 64 must fall within this set.
         */
        val SUPPORTED_SEQUENCE_LENGTHS = setOf(32, 64)

        /**
         * Reads the whole asset and hashes the raw bytes before decoding them, so any byte
         * difference throws IllegalArgumentException before JSON parsing.
         */
        fun fromAssets(
            context: Context,
            assetPath: String = DEFAULT_ASSET_PATH,
            maximumSequenceLength: Int = 64,
        ): ParsBertTokenizer {
            val bytes = context.assets.open(assetPath).use { it.readBytes() }
            require(sha256(bytes) == EXPECTED_TOKENIZER_SHA256) {
                "Tokenizer asset checksum mismatch; refusing to use a different tokenizer"
            }
            val json = String(bytes, StandardCharsets.UTF_8)
            return fromTokenizerJson(json, maximumSequenceLength)
        }

        /**
         * Each token's ID is its zero-based line index, and a trailing "\r" is stripped. Blank
         * lines are skipped but still consume an index, so "[PAD]\n\n[UNK]" gives [PAD]=0 and
         * [UNK]=2. For duplicate lines, toMap keeps the later index.
         */
        fun fromVocabularyText(
            text: String,
            maximumSequenceLength: Int = 64,
            unknownToken: String = "[UNK]",
            continuingSubwordPrefix: String = "##",
            maxInputCharsPerWord: Int = 100,
        ): ParsBertTokenizer {
            val vocabulary = text.lineSequence()
                .mapIndexed { index, line -> line.removeSuffix("\r") to index }
                .filter { (token, _) -> token.isNotEmpty() }
                .toMap()
            return fromVocabulary(
                vocabulary = vocabulary,
                maximumSequenceLength = maximumSequenceLength,
                unknownToken = unknownToken,
                continuingSubwordPrefix = continuingSubwordPrefix,
                maxInputCharsPerWord = maxInputCharsPerWord,
            )
        }

        fun fromVocabulary(
            vocabulary: Map<String, Int>,
            maximumSequenceLength: Int = 64,
            unknownToken: String = "[UNK]",
            continuingSubwordPrefix: String = "##",
            maxInputCharsPerWord: Int = 100,
        ): ParsBertTokenizer {
            // A missing special token fails here with its name, before the constructor runs.
            fun id(token: String): Int = requireNotNull(vocabulary[token]) {
                "Missing vocabulary token: $token"
            }
            return ParsBertTokenizer(
                vocabulary = vocabulary.toMap(),
                unknownToken = unknownToken,
                continuingSubwordPrefix = continuingSubwordPrefix,
                maxInputCharsPerWord = maxInputCharsPerWord,
                maximumSequenceLength = maximumSequenceLength,
                padTokenId = id("[PAD]"),
                unknownTokenId = id(unknownToken),
                clsTokenId = id("[CLS]"),
                sepTokenId = id("[SEP]"),
                maskTokenId = id("[MASK]"),
            )
        }

        /**
         * Accepts only a configuration whose normalizer, pre-tokenizer, template, model, padding
         * and truncation all match the fixed behavior of this class; any mismatch throws
         * IllegalArgumentException.
         */
        fun fromTokenizerJson(
            json: String,
            maximumSequenceLength: Int = 64,
        ): ParsBertTokenizer {
            val root = JSONObject(json)
            require(root.optString("version") == "1.0") { "Unsupported tokenizer JSON version" }

            val normalizer = root.optJSONObject("normalizer")
                ?: throw IllegalArgumentException("Tokenizer normalizer is missing")
            require(normalizer.optString("type") == "BertNormalizer") {
                "Tokenizer normalizer is not BertNormalizer"
            }
            require(normalizer.optBoolean("clean_text")) { "Tokenizer clean_text must be enabled" }
            require(normalizer.optBoolean("handle_chinese_chars")) {
                "Tokenizer Chinese handling differs"
            }
            require(normalizer.optBoolean("lowercase")) { "Tokenizer lowercase differs" }
            // org.json's isNull is true both for a JSON null and for a missing key.
            require(normalizer.isNull("strip_accents")) { "Tokenizer accent handling differs" }

            val preTokenizer = root.optJSONObject("pre_tokenizer")
                ?: throw IllegalArgumentException("Tokenizer pre-tokenizer is missing")
            require(preTokenizer.optString("type") == "BertPreTokenizer") {
                "Tokenizer pre-tokenizer is not BertPreTokenizer"
            }

            val postProcessor = root.optJSONObject("post_processor")
                ?: throw IllegalArgumentException("Tokenizer post-processor is missing")
            require(postProcessor.optString("type") == "TemplateProcessing") {
                "Tokenizer post-processor is not TemplateProcessing"
            }
            requireBertTemplate(postProcessor.optJSONArray("single"), pair = false)
            requireBertTemplate(postProcessor.optJSONArray("pair"), pair = true)

            val model = root.optJSONObject("model")
                ?: throw IllegalArgumentException("Tokenizer model is missing")
            require(model.optString("type") == "WordPiece") { "Tokenizer model is not WordPiece" }
            val vocabJson = model.optJSONObject("vocab")
                ?: throw IllegalArgumentException("Tokenizer vocabulary is missing")
            // getInt throws JSONException for a value that cannot be read as a number.
            val vocabulary = HashMap<String, Int>(vocabJson.length())
            val keys = vocabJson.keys()
            while (keys.hasNext()) {
                val token = keys.next()
                vocabulary[token] = vocabJson.getInt(token)
            }
            // These defaults apply when the model object omits the fields; they equal the defaults
            // of fromVocabulary.
            val unknown = model.optString("unk_token", "[UNK]")
            val prefix = model.optString("continuing_subword_prefix", "##")
            val maxPerWord = model.optInt("max_input_chars_per_word", 100)
            // The tokenizer is built before the padding checks because pad_id is compared with the
            // resolved [PAD] ID.
            val tokenizer = fromVocabulary(
                vocabulary = vocabulary,
                maximumSequenceLength = maximumSequenceLength,
                unknownToken = unknown,
                continuingSubwordPrefix = prefix,
                maxInputCharsPerWord = maxPerWord,
            )

            val padding = root.optJSONObject("padding")
                ?: throw IllegalArgumentException("Tokenizer padding configuration is missing")
            require(padding.optString("direction") == "Right") { "Tokenizer padding direction differs" }
            // The -1 default makes an absent field fail the comparison instead of passing
            // silently.
            require(padding.optInt("pad_id", -1) == tokenizer.padTokenId) {
                "Tokenizer padding ID differs"
            }
            require(padding.optString("pad_token") == "[PAD]") {
                "Tokenizer padding token differs"
            }
            require(padding.optInt("pad_type_id", -1) == 0) {
                "Tokenizer padding type ID differs"
            }
            // The file must declare a fixed length of 64 whatever maximumSequenceLength was
            // requested; a missing strategy object yields null and fails the check.
            val fixedStrategy = padding.optJSONObject("strategy")
            require(fixedStrategy?.optInt("Fixed", -1) == 64) {
                "Tokenizer fixed padding length differs"
            }

            val truncation = root.optJSONObject("truncation")
                ?: throw IllegalArgumentException("Tokenizer truncation configuration is missing")
            require(truncation.optString("direction") == "Right") {
                "Tokenizer truncation direction differs"
            }
            require(truncation.optString("strategy") == "LongestFirst") {
                "Tokenizer truncation strategy differs"
            }
            require(truncation.optInt("max_length", -1) == 64) {
                "Tokenizer truncation length differs"
            }
            return tokenizer
        }

        /**
         * Checks only the order of entries, [CLS] A [SEP] and then B [SEP] for pairs; the entries'
         * type IDs are not read.
         */
        private fun requireBertTemplate(template: JSONArray?, pair: Boolean) {
            require(template != null) {
                "Tokenizer ${if (pair) "pair" else "single"} template is missing"
            }
            require(template.length() == if (pair) 5 else 3) {
                "Tokenizer template length differs"
            }
            require(template.getJSONObject(0).optJSONObject("SpecialToken")?.optString("id") == "[CLS]") {
                "Tokenizer template CLS differs"
            }
            require(template.getJSONObject(1).optJSONObject("Sequence")?.optString("id") == "A") {
                "Tokenizer template first sequence differs"
            }
            require(template.getJSONObject(2).optJSONObject("SpecialToken")?.optString("id") == "[SEP]") {
                "Tokenizer template first separator differs"
            }
            if (pair) {
                require(template.getJSONObject(3).optJSONObject("Sequence")?.optString("id") == "B") {
                    "Tokenizer template second sequence differs"
                }
                require(template.getJSONObject(4).optJSONObject("SpecialToken")?.optString("id") == "[SEP]") {
                    "Tokenizer template second separator differs"
                }
            }
        }

        /**
         * Produces lowercase hex with two digits per byte; masking with 0xff turns a negative byte
         * such as -1 into "ff" rather than a sign-extended value.
         */
        private fun sha256(bytes: ByteArray): String =
            MessageDigest.getInstance("SHA-256").digest(bytes).joinToString(separator = "") { byte ->
                "%02x".format(Locale.US, byte.toInt() and 0xff)
            }

        /**
         * The ASCII ranges count every printable non-alphanumeric character as punctuation,
         * including symbols such as "$" or "+" that Unicode does not; other code points depend on
         * their Unicode punctuation category.
         */
        private fun isPunctuation(codePoint: Int): Boolean {
            if (codePoint in 33..47 || codePoint in 58..64 ||
                codePoint in 91..96 || codePoint in 123..126
            ) return true
            // Character.getType returns an Int while the category constants are Bytes, which is
            // why the conversion is needed.
            return when (Character.getType(codePoint).toByte()) {
                Character.CONNECTOR_PUNCTUATION,
                Character.DASH_PUNCTUATION,
                Character.START_PUNCTUATION,
                Character.END_PUNCTUATION,
                Character.INITIAL_QUOTE_PUNCTUATION,
                Character.FINAL_QUOTE_PUNCTUATION,
                Character.OTHER_PUNCTUATION,
                -> true
                else -> false
            }
        }

        /**
         * Covers CJK Unified Ideographs with Extensions A and B only; code points outside these
         * ranges stay part of ordinary words.
         */
        private fun isChineseCharacter(codePoint: Int): Boolean =
            codePoint in 0x4E00..0x9FFF ||
                codePoint in 0x3400..0x4DBF ||
                codePoint in 0x20000..0x2A6DF
    }
}
