package unnamed

class PopularPage : AnimeListFragment() {

    /**
     * Read through a getter, so each access follows the current GogoanimeApi base URL.
     */
    override val baseUrl
        get() = "${GogoanimeApi.instance.baseUrl}/popular.html"
}
