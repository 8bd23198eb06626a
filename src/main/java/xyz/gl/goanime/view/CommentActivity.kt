/*
 * Shows the comment page for one Anime in a WebView. onCreate reads the Anime extra; if its id is
 * non-empty, it reads the comments.html asset on an IO thread and fills in {id}. On the main
 * thread it then configures the WebView and loads the HTML under a fixed base URL. The
 * subscription is kept in a CompositeDisposable and disposed in onDestroy, so a late result is not
 * delivered to a destroyed activity.
 */
package xyz.gl.goanime.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable
import io.reactivex.Emitter
import xyz.gl.goanime.R
import xyz.gl.goanime.model.Anime

class CommentActivity : BaseActivity() {
    lateinit var anime: Anime
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the activity was started without the "anime" extra; start always supplies it.
        anime = intent.getParcelableExtra<Anime>("anime")!!

        setContentView(R.layout.activity_comment)
        // With an empty id the layout is shown with no toolbar setup and nothing loaded.
        if (anime.id.isEmpty()) {
            return
        } else {
            setupToolbar()
            // loadCommentsHtml runs on the IO scheduler; showComments and onLoadError run on the
            // main thread.
            val disposable = Observable.create<String> { loadCommentsHtml(this, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({ showComments(this, it) }, { onLoadError(it) })
            disposables.add(disposable)
        }
    }
    override fun onDestroy() {
        // Disposed before super so no pending emission reaches the views.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = anime.title
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun loadCommentsPage(content: String) {
        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These settings exist only from API 21, hence the version check.
            findViewById<WebView>(R.id.webview).settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById<WebView>(R.id.webview), true)
        }
        findViewById<WebView>(R.id.webview).webViewClient = object : WebViewClient() {
            // Every navigation is reloaded in this same WebView; returning true stops the default
            // handling, which could open another app.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) findViewById<WebView>(R.id.webview).loadUrl(request.url.toString())
                return true
            }

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                findViewById<WebView>(R.id.webview).loadUrl(url)
                return true
            }
        }
        // The base URL is the same one written into {id}, so the page's origin and the substituted
        // address share a host.
        findViewById<WebView>(R.id.webview).loadDataWithBaseURL("http://app.example", content, "text/html", "utf-8", null)
    }

    companion object {
        private fun loadCommentsHtml(activity: CommentActivity, emitter: Emitter<String>) {
            try {
                // Lines are joined without newlines, so the HTML reaches the WebView as one line.
                val br = BufferedReader(InputStreamReader(activity.assets.open("comments.html")))
                var line: String? = br.readLine()
                val sb = StringBuilder()
                while (line != null) {
                    sb.append(line)
                    line = br.readLine()
                }
                br.close()
                emitter.onNext(sb.toString().replace("{id}", "http://app.example/${activity.anime.id.hashCode()}"))
                emitter.onComplete()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        private fun showComments(activity: CommentActivity, content: String) {
            activity.loadCommentsPage(content)
        }

        private fun onLoadError(e: Throwable) {
            e.printStackTrace()
        }

        fun start(context: Context, anime: Anime) {
            val intent = Intent(context, CommentActivity::class.java)
            // The key must match the one read in onCreate.
            intent.putExtra("anime", anime)
            context.startActivity(intent)
        }
    }
}
