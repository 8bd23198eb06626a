// Stand-in for the Appnext ad SDK (com.appnext.*): the creative type an ad callback names (type only).
package com.appnext.core

class AppnextAdCreativeType private constructor()
