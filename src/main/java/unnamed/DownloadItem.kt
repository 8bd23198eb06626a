package unnamed

/** One row of the system download manager: [title] is the folder, [description] the file name. */
data class DownloadItem(
    val id: Long,
    val localUri: String,
    val title: String,
    val description: String,
    val downloaded: Long,
    val total: Long,
    val state: Int
) : ListItem {
    override fun key(): Any = id
}
