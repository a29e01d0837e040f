/*
 * Carries an ingestion server and stream key; both fields are private.
 */
package livestream

class IngestionConfig(
    private val ingestionServer: String,
    private val streamKey: String
)
