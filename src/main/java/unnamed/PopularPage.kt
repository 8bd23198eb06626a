/*
 * List screen that loads its entries from the popular page under the API base address.
 */
package unnamed

class PopularPage : AnimeListFragment() {

    override fun getBaseUrl() = "${GogoanimeApi.baseUrl}/popular.html"
}
