package points

/**
 * Receiver of a dispatched point (CryptoKeys.dispatchPoint).
 */
interface PointTarget
