package com.torvalia.app.ui

import com.torvalia.app.model.MedicineRecord

// Active records come first.
internal val MedicineRecordsByActiveDesc = compareByDescending<MedicineRecord> { it.active }
