package xyz.gl.goanime.model

import com.chad.library.adapter.base.entity.SectionEntity

/** A row of a category list: a section header, or one category ([t]). */
class CategorySection : SectionEntity<Category> {
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(t: Category) : super(t)
}
