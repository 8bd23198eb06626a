// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry reachable here
// serves: its configuration.
package com.bytedance.sdk.openadsdk

class TTAdConfig private constructor(val appId: String) {
    class Builder {
        private var appId = ""

        fun appId(appId: String): Builder = apply { this.appId = appId }

        fun supportMultiProcess(support: Boolean): Builder = this

        fun coppa(coppa: Int): Builder = this

        fun setGDPR(gdpr: Int): Builder = this

        fun build(): TTAdConfig = TTAdConfig(appId)
    }
}
