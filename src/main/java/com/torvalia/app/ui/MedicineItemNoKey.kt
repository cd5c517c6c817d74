package com.torvalia.app.ui

import com.torvalia.app.model.MedicineDoseEvent

// Content type of the dose event items; none is set.
internal val MedicineItemNoKey = { _: MedicineDoseEvent -> null }
