/*
 * Points the inherited anime list at the movies page under the shared base URL.
 */
package unnamed

class AnimeMoviesSource : AnimeListFragment() {

    override fun getBaseUrl(): String {
        return UserAgentProvider.instance.getBaseUrl() + "/anime-movies.html"
    }

}
