package xyz.gl.goanime.model

/** A row of a category list: a section header, or one category ([t]). */
class CategorySection(val isHeader: Boolean, val header: String?, val t: Category?) {
    constructor(pos: Boolean, header: String) : this(pos, header, null)
    constructor(t: Category) : this(false, null, t)
}
