package alert

/** The alert payload; one type under the names the callers use. */
typealias AlertData = dialog.AlertData

typealias AlertInfo = dialog.AlertData
