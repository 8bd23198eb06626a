package unnamed

import xyz.gl.goanime.R

/** The view ids that code outside a synthetic import looks views up by. */
object ViewIds {
    val alert = R.id.alert
    val alertLinkSlow = R.id.alertLinkSlow
    val appBarLayout = R.id.appBarLayout
    val description = R.id.description
    val discount = R.id.discount
    val drawer = R.id.drawer
    val dubbed = R.id.dubbed
    val elevation = R.id.elevation
    val episode = R.id.episode
    val episodesView = R.id.episodesView
    val icon = R.id.icon
    val labelsContainer = R.id.labelsContainer
    val list = R.id.list
    val menu = R.id.menu
    val noFile = R.id.noFile
    val packagesView = R.id.packagesView
    val percent = R.id.percent
    val playing = R.id.playing
    val price = R.id.price
    val progress = R.id.progress
    val progressBar = R.id.progressBar
    val root = R.id.root
    val score = R.id.score
    val shadow = R.id.shadow
    val size = R.id.size
    val state = R.id.state
    val tableLayout = R.id.tableLayout
    val thumb = R.id.thumb
    val title = R.id.title
    val toolbar = R.id.toolbar
    val viewPager = R.id.viewPager
    val webview = R.id.webview
}
