// Stand-in for Meta Audience Network (com.facebook.ads): the rewarded-video listener type. The code
// only names it as a supertype and calls none of its members.
package com.facebook.ads

interface RewardedVideoAdListener
