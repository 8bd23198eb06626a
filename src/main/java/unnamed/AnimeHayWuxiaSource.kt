/*
 * Category source that only overrides the category URL with one fixed path under the shared base
 * URL.
 */
package unnamed

class AnimeHayWuxiaSource() : AnimeHaySource() {
    override fun getCategoryUrl(): String {
        return "${AnimeHayClient.BASE_URL}/the-loai/hoat-hinh-trung-quoc/kiem-hiep"
    }
}
