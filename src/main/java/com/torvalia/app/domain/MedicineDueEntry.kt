package com.torvalia.app.domain

import com.torvalia.app.model.MedicineDoseEvent
import com.torvalia.app.model.MedicineRecord

/**
 * 某天某个时间该服用的一个药。
 *
 * @param event 已记录的服用事件；可为 null。
 */
data class MedicineDueEntry(
    val medicine: MedicineRecord,
    val scheduledDateEpochDay: Long,
    val scheduledTime: String,
    val event: MedicineDoseEvent?
)
