/*
 * Scores intent predictions against labelled examples and compares an FP32 prediction run with an
 * INT8 run. evaluate pairs examples with predictions by index and fills a confusion matrix over
 * every label seen in either list. From it, evaluate derives accuracy, macro F1, and a count of
 * safety-sensitive examples whose prediction was marked eligible for a local answer.
 * compareQuantized calls evaluate on both runs and reports the metric losses, top-intent agreement
 * and the largest confidence gap.
 */
package com.torvalia.app.data

object LocalAiClassificationEvaluator {
    fun evaluate(
        examples: List<LocalAiEvaluationExample>,
        predictions: List<LocalAiEvaluationPrediction>,
    ): LocalAiClassificationMetrics {
        require(examples.size == predictions.size) { "evaluation examples and predictions must have equal sizes" }
        // The sorted union gives the rows a stable order, and a label that only appears in
        // predictions still gets a row and a column.
        val labels = (examples.map { it.expectedIntent } + predictions.map { it.intent }).toSortedSet()
        val matrix = labels.associateWith { expected -> labels.associateWith { predicted -> 0 }.toMutableMap() }
        val correct = examples.zip(predictions).count { (example, prediction) ->
            matrix.getValue(example.expectedIntent).let { row -> row[prediction.intent] = row.getValue(prediction.intent) + 1 }
            example.expectedIntent == prediction.intent
        }
        val safetySensitive = examples.withIndex().filter { it.value.safetySensitive }
        // Counts safety-sensitive examples whose prediction would still allow a local answer.
        val falseRoutes = safetySensitive.count { (index, _) -> predictions[index].localAnswerEligible }
        // With tp=3, fp=1 and fn=2, precision is 0.75, recall is 0.6 and F1 is 0.9/1.35, which is
        // about 0.667.
        val f1 = labels.map { label ->
            val tp = matrix.getValue(label).getValue(label).toDouble()
            val fp = labels.filter { it != label }.sumOf { matrix.getValue(it).getValue(label) }.toDouble()
            val fn = labels.filter { it != label }.sumOf { matrix.getValue(label).getValue(it) }.toDouble()
            val precision = if (tp + fp == 0.0) 0.0 else tp / (tp + fp)
            val recall = if (tp + fn == 0.0) 0.0 else tp / (tp + fn)
            if (precision + recall == 0.0) 0.0 else (2 * precision * recall) / (precision + recall)
        }
        return LocalAiClassificationMetrics(
            sampleCount = examples.size,
            correctCount = correct,
            accuracy = if (examples.isEmpty()) 0.0 else correct.toDouble() / examples.size,
            macroF1 = if (labels.isEmpty()) 0.0 else f1.average(),
            safetySensitiveCount = safetySensitive.size,
            safetySensitiveLocalAnswerCount = falseRoutes,
            labels = labels,
            confusionMatrix = matrix.mapValues { it.value.toMap() },
        )
    }

    fun compareQuantized(
        examples: List<LocalAiEvaluationExample>,
        fp32Predictions: List<LocalAiEvaluationPrediction>,
        int8Predictions: List<LocalAiEvaluationPrediction>,
    ): LocalAiQuantizationComparison {
        // evaluate already checks each run against examples, so only the two runs are compared
        // here.
        require(fp32Predictions.size == int8Predictions.size) {
            "FP32 and INT8 predictions must have equal sizes"
        }
        val fp32 = evaluate(examples, fp32Predictions)
        val int8 = evaluate(examples, int8Predictions)
        val agreed = fp32Predictions.zip(int8Predictions).count { (left, right) ->
            left.intent == right.intent
        }
        return LocalAiQuantizationComparison(
            fp32 = fp32,
            int8 = int8,
            accuracyLoss = fp32.accuracy - int8.accuracy,
            macroF1Loss = fp32.macroF1 - int8.macroF1,
            topIntentAgreement = if (fp32Predictions.isEmpty()) 0.0 else agreed.toDouble() / fp32Predictions.size,
            maxConfidenceDelta = fp32Predictions.zip(int8Predictions).maxOfOrNull { (left, right) ->
                kotlin.math.abs(left.confidence - right.confidence)
            } ?: 0f,
        )
    }
}
