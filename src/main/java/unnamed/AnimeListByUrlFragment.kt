/*
 * Shows the anime list screen for a base URL passed in fragment arguments, and appends that URL to
 * the tag name so each URL gets its own tag.
 */
package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment

class AnimeListByUrlFragment : AnimeListFragment() {
    private lateinit var baseUrl: String

    override fun getBaseUrl(): String = baseUrl

    override fun getTagName(): String = super.getTagName() + baseUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the lateinit is ready first; a missing "base_url" argument
        // throws here.
        baseUrl = requireArguments().getString("base_url")!!
        super.onCreate(savedInstanceState)
    }

    companion object {
        fun newInstance(baseUrl: String): Fragment {
            val f = AnimeListByUrlFragment()
            f.arguments = Bundle().apply {
                putString("base_url", baseUrl)
            }
            return f
        }
    }
}
