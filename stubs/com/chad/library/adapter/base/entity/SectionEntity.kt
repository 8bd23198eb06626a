// Small working replacement for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base), which no
// registry reachable here serves: a list item that is either a section header or an entry.
package com.chad.library.adapter.base.entity

abstract class SectionEntity<T> {
    @JvmField
    var isHeader: Boolean

    @JvmField
    var header: String?

    @JvmField
    var t: T?

    constructor(isHeader: Boolean, header: String?) {
        this.isHeader = isHeader
        this.header = header
        this.t = null
    }

    constructor(t: T) {
        this.isHeader = false
        this.header = null
        this.t = t
    }
}
