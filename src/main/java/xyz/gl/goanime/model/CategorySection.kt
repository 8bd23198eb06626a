package xyz.gl.goanime.model

import com.chad.library.adapter.base.entity.SectionEntity

/** A row of a category list: a section header, or one category ([t]). */
class CategorySection : SectionEntity<Category> {
    constructor(pos: Boolean, header: String) : super(pos, header)
    constructor(t: Category) : super(t)
}
