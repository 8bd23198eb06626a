// Stand-in for anjlab in-app billing (com.anjlab.android.iab.v3): a product's store listing.
package com.anjlab.android.iab.v3

class SkuDetails(val productId: String, val priceText: String)
