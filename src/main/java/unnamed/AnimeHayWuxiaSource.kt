package unnamed

/**
 * Behaves as the base source, limited to the category page returned below.
 */
class AnimeHayWuxiaSource() : AnimeHayBaseSource() {
    override fun getCategoryUrl(): String {
        return "http://animehay.tv/the-loai/hoat-hinh-trung-quoc/kiem-hiep"
    }
}
