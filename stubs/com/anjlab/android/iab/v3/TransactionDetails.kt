// Stand-in for anjlab in-app billing (com.anjlab.android.iab.v3): the details of one purchase.
package com.anjlab.android.iab.v3

import java.util.Date

class TransactionDetails(
    val productId: String,
    val orderId: String,
    val purchaseToken: String,
    val purchaseTime: Date,
)
