package document

/** The picked document; one type under the names the callers use. */
typealias SelectedFile = documents.SelectedFile
