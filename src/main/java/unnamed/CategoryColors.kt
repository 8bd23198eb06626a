package unnamed

import xyz.gl.goanime.model.CategoryColor

/** The colours category chips are drawn in: a dark background each, with white text on it. */
fun createListColorCategory(): List<CategoryColor> = listOf(
    CategoryColor(0xFFC62828.toInt(), 0xFFFFFFFF.toInt()),
    CategoryColor(0xFF1565C0.toInt(), 0xFFFFFFFF.toInt()),
    CategoryColor(0xFF2E7D32.toInt(), 0xFFFFFFFF.toInt()),
    CategoryColor(0xFF6A1B9A.toInt(), 0xFFFFFFFF.toInt()),
    CategoryColor(0xFFEF6C00.toInt(), 0xFFFFFFFF.toInt()),
    CategoryColor(0xFF00838F.toInt(), 0xFFFFFFFF.toInt())
)

object ColorCategoryProvider {
    fun randomColor(): CategoryColor = createListColorCategory().random()
}
