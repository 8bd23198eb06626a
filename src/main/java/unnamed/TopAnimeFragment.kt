package unnamed

import android.os.Bundle
import android.view.View
import xyz.gl.goanime.R

class TopAnimeFragment : RankingFragment() {
    override val baseUrl: String get() = Myanimelist.baseUrl + "/topanime.php"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Because of !!, this throws NullPointerException when the layout has no R.id.shadow
        // view.
        getView()?.findViewById<View>(R.id.shadow)!!.visibility = View.VISIBLE
    }

}
