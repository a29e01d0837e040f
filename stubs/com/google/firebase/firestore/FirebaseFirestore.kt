/*
 * Stand-in for Cloud Firestore (Firebase is not served): an in-memory document store of this process with
 * the calls the app makes (collections, documents, simple queries, snapshot listeners, server timestamps,
 * increments and batches). Listeners hear every write made through it.
 */
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp
import com.google.gson.Gson
import java.util.UUID

class FirebaseFirestoreException(message: String) : FirebaseException(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

enum class MetadataChanges { EXCLUDE, INCLUDE }

class SnapshotMetadata {
    /**
     * Always false in this stub because writes apply at once; Firestore reports true while a local
     * write awaits the backend.
     */
    fun hasPendingWrites() = false
}

class SetOptions private constructor() {
    companion object {
        @JvmStatic fun merge() = SetOptions()
    }
}

/** A value worked out when it is written: the write's time, or the stored number plus an amount. */
class FieldValue private constructor(internal val resolve: (Any?) -> Any?) {
    companion object {
        /**
         * Here the device clock fills the time at write; Firestore sets it on the server, and by
         * default local snapshots show null until then.
         */
        @JvmStatic fun serverTimestamp() = FieldValue { Timestamp.now() }
        @JvmStatic fun increment(amount: Long) = FieldValue { ((it as? Number)?.toLong() ?: 0L) + amount }
    }
}

class FirebaseFirestore private constructor() {
    internal val documents = LinkedHashMap<String, Map<String, Any?>>()
    private val listeners = LinkedHashSet<() -> Unit>()

    fun collection(path: String) = CollectionReference(this, path)

    fun batch() = WriteBatch(this)

    internal fun write(path: String, data: Map<String, Any?>, merge: Boolean) {
        val old = documents[path]
        // Merge here replaces each top-level field whole; Firestore's merge also merges nested
        // maps field by field.
        val stored = LinkedHashMap(if (merge && old != null) old else emptyMap())
        for ((key, value) in data) {
            stored[key] = when (value) {
                is FieldValue -> value.resolve(old?.get(key))
                is Int -> value.toLong()
                else -> value
            }
        }
        documents[path] = stored
        notifyListeners()
    }

    internal fun delete(path: String) {
        documents.remove(path)
        notifyListeners()
    }

    internal fun listen(onChange: () -> Unit): ListenerRegistration {
        listeners.add(onChange)
        // The listener runs at once on the caller's thread and again inside each write; Firestore
        // delivers snapshot events asynchronously.
        onChange()
        return ListenerRegistration { listeners.remove(onChange) }
    }

    private fun notifyListeners() = listeners.toList().forEach { it() }

    companion object {
        private val instance = FirebaseFirestore()
        @JvmStatic fun getInstance() = instance
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(name: String) = CollectionReference(db, "$path/$name")

    fun set(data: Map<String, Any?>): Task<Void?> = set(data, null)

    fun set(data: Map<String, Any?>, options: SetOptions?): Task<Void?> {
        db.write(path, data, options != null)
        return Tasks.forResult(null)
    }

    fun update(data: Map<String, Any?>): Task<Void?> {
        if (db.documents[path] == null) return Tasks.forException(FirebaseFirestoreException("No document to update: $path"))
        db.write(path, data, true)
        return Tasks.forResult(null)
    }

    fun update(field: String, value: Any?) = update(mapOf(field to value))

    fun delete(): Task<Void?> {
        db.delete(path)
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(snapshot())

    internal fun snapshot() = DocumentSnapshot(this, db.documents[path])

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>) =
        addSnapshotListener(MetadataChanges.EXCLUDE, listener)

    fun addSnapshotListener(changes: MetadataChanges, listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        var last: Map<String, Any?>? = null
        var first = true
        return db.listen {
            val now = db.documents[path]
            if (first || now != last) listener.onEvent(snapshot(), null)
            first = false
            last = now
        }
    }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val collectionPath: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val limit: Long = Long.MAX_VALUE
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) =
        Query(db, collectionPath, filters + { data -> data[field] == normalize(value) }, order, limit)

    fun whereNotEqualTo(field: String, value: Any?) =
        Query(db, collectionPath, filters + { data -> data.containsKey(field) && data[field] != normalize(value) }, order, limit)

    fun orderBy(field: String, direction: Direction) = Query(db, collectionPath, filters, field to direction, limit)

    fun limit(count: Long) = Query(db, collectionPath, filters, order, count)

    internal fun run(): List<QueryDocumentSnapshot> {
        var found = db.documents.entries
            .filter { it.key.substringBeforeLast('/') == collectionPath && filters.all { f -> f(it.value) } }
        order?.let { (field, direction) ->
            @Suppress("UNCHECKED_CAST")
            val comparator = compareBy<Map.Entry<String, Map<String, Any?>>> { it.value[field] as Comparable<Any>? }
            found = found.sortedWith(if (direction == Direction.DESCENDING) comparator.reversed() else comparator)
        }
        return found.take(minOf(limit, Int.MAX_VALUE.toLong()).toInt())
            .map { QueryDocumentSnapshot(DocumentReference(db, it.key), it.value) }
    }

    /**
     * Gives no document changes here, while a Firestore get() lists each returned document as
     * ADDED.
     */
    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(run(), emptyList()))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration {
        var last: Map<String, Map<String, Any?>>? = null
        return db.listen {
            val docs = run()
            val now = docs.associate { it.id to it.data }
            if (now != last) {
                val before = last ?: emptyMap()
                val changes = docs.filter { before[it.id] != it.data }.map {
                    DocumentChange(if (before.containsKey(it.id)) DocumentChange.Type.MODIFIED else DocumentChange.Type.ADDED, it)
                } + before.keys.filter { it !in now }.map {
                    DocumentChange(DocumentChange.Type.REMOVED, QueryDocumentSnapshot(DocumentReference(db, "$collectionPath/$it"), before.getValue(it)))
                }
                last = now
                listener.onEvent(QuerySnapshot(docs, changes), null)
            }
        }
    }

    private fun normalize(value: Any?) = if (value is Int) value.toLong() else value
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(id: String) = DocumentReference(db, "$collectionPath/$id")

    fun document() = document(UUID.randomUUID().toString().replace("-", "").take(20))

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val reference = document()
        reference.set(data)
        return Tasks.forResult(reference)
    }
}

open class DocumentSnapshot internal constructor(val reference: DocumentReference, open val data: Map<String, Any?>?) {
    val id: String get() = reference.id
    val metadata = SnapshotMetadata()

    fun exists() = data != null

    fun get(field: String) = data?.get(field)

    fun <T> toObject(type: Class<T>): T? = data?.let { gson.fromJson(gson.toJsonTree(it), type) }

    private companion object {
        val gson = Gson()
    }
}

class QueryDocumentSnapshot internal constructor(reference: DocumentReference, override val data: Map<String, Any?>) :
    DocumentSnapshot(reference, data)

class DocumentChange(val type: Type, val document: QueryDocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}

class QuerySnapshot internal constructor(val documents: List<QueryDocumentSnapshot>, val documentChanges: List<DocumentChange>) {
    val isEmpty: Boolean get() = documents.isEmpty()
    val metadata = SnapshotMetadata()
}

class WriteBatch internal constructor(private val db: FirebaseFirestore) {
    private val writes = ArrayList<() -> Unit>()

    fun update(reference: DocumentReference, field: String, value: Any?): WriteBatch {
        writes.add { reference.update(field, value) }
        return this
    }

    fun commit(): Task<Void?> {
        // Updates run one by one, each notifying listeners, and a failed update is ignored; a
        // Firestore batch commits atomically or fails whole.
        writes.forEach { it() }
        return Tasks.forResult(null)
    }
}
