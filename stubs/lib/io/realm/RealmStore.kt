// Part of the stand-in for the Realm database library (the real one needs native code and is not
// served here): the in-memory store behind one RealmConfiguration. Readers see the committed
// tables; the thread holding the write lock sees its own working copy until commit or cancel.
package io.realm

import android.os.Handler
import android.os.Looper
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock

internal class RealmStore {
    private val lock = ReentrantLock()
    @Volatile
    private var tables: Map<Class<*>, List<Any>> = HashMap()
    private var working: HashMap<Class<*>, List<Any>>? = null
    private val copied = HashSet<Class<*>>()
    @Volatile
    var version = 0L
        private set
    val watchers = CopyOnWriteArrayList<() -> Unit>()

    val inTransaction: Boolean
        get() = lock.isHeldByCurrentThread

    fun view(): Map<Class<*>, List<Any>> = if (inTransaction) working!! else tables

    fun begin() {
        check(!inTransaction) { "The Realm is already in a write transaction" }
        lock.lock()
        working = HashMap(tables)
        copied.clear()
    }

    fun commit() {
        tables = tx()
        working = null
        lock.unlock()
        // Every listener runs on the main thread here, whereas Realm calls each one on the looper
        // thread that added it.
        if (watchers.isNotEmpty()) Handler(Looper.getMainLooper()).post { watchers.forEach { it() } }
    }

    fun cancel() {
        tx()
        working = null
        lock.unlock()
    }

    @Suppress("UNCHECKED_CAST")
    fun <E> rows(cls: Class<E>): List<E> = (view()[cls] ?: emptyList<E>()) as List<E>

    fun <E : RealmObject> upsert(obj: E): E {
        val rows = table(obj.javaClass)
        val key = primaryKey(obj.javaClass)
        @Suppress("UNCHECKED_CAST")
        val old = key?.let { k -> rows.firstOrNull { k.get(it) == k.get(obj) } } as E?
        if (old == null) {
            rows.add(obj)
            obj.manage(this)
            return obj
        }
        if (old !== obj) fieldsOf(obj.javaClass).forEach { it.set(old, it.get(obj)) }
        return old
    }

    fun delete(objs: Collection<Any>) {
        tx()
        val gone = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>()).apply { addAll(objs) }
        objs.map { it.javaClass }.distinct().forEach { cls -> table(cls).removeAll { it in gone } }
    }

    fun clear(cls: Class<*>?) {
        (if (cls == null) tx().keys.toList() else listOf(cls)).forEach { table(it).clear() }
    }

    private fun tx(): HashMap<Class<*>, List<Any>> {
        check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }
        version++
        return working!!
    }

    // A table is copied on its first write in a transaction, so the committed one never changes.
    @Suppress("UNCHECKED_CAST")
    private fun table(cls: Class<*>): MutableList<Any> {
        val w = tx()
        if (cls in copied && w[cls] != null) return w[cls] as MutableList<Any>
        copied.add(cls)
        return ArrayList(w[cls].orEmpty()).also { w[cls] = it }
    }

    companion object {
        private val fields = ConcurrentHashMap<Class<*>, List<Field>>()

        // The stored fields of a model class and its superclasses, without statics and @Ignore.
        fun fieldsOf(cls: Class<*>): List<Field> = fields.getOrPut(cls) {
            generateSequence<Class<*>>(cls) { it.superclass }
                .takeWhile { it != RealmObject::class.java && it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !Modifier.isStatic(it.modifiers) && !it.isAnnotationPresent(Ignore::class.java) }
                .onEach { it.isAccessible = true }
                .toList()
        }

        fun primaryKey(cls: Class<*>): Field? = fieldsOf(cls).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

        fun valueOf(obj: Any?, field: String): Any? =
            (fieldsOf(obj!!.javaClass).firstOrNull { it.name == field }
                ?: throw IllegalArgumentException("Invalid field name: '$field'")).get(obj)

        // Numbers compare by value whatever their boxed type; null sorts before everything.
        @Suppress("UNCHECKED_CAST")
        fun order(a: Any?, b: Any?): Int =
            if (a is Number && b is Number) a.toDouble().compareTo(b.toDouble())
            else compareValues(a as Comparable<Any>?, b as Comparable<Any>?)
    }
}
