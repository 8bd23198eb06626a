package unnamed

/** The discounted lifetime pack of the one-time offer, as the settings give it. */
data class PackDiscount(val id: String, val discount: String, val price: String, val priceDiscount: String)
