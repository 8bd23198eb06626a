/*
 * Storage contract for StoredItem entries grouped by name, plus a set of tags; insert reports its
 * outcome through an ItemCallback.
 */
package unnamed

public interface ItemStore {
    fun insert(group:String,type:Int, item:StoredItem, callback: ItemCallback)
    fun update(item:StoredItem)
    fun save(item: StoredItem)
    fun rename(group: String,newGroup:String)
    fun delete(item:StoredItem)
    fun setTags(tags:Set<String> )
    fun getAll():List<StoredItem>
    fun findEntries(group: String,filter:List<ItemRecord>?):List<ItemRecord>?
    fun getTags():Set<String>
}
