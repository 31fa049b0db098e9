// Stand-in for Realm's RealmQuery (the Realm library needs native code and is not served here):
// conditions over the models' fields, read by reflection. and() binds tighter than or().
package io.realm

import io.realm.RealmStore.Companion.order
import io.realm.RealmStore.Companion.valueOf

class RealmQuery<E> internal constructor(internal val store: RealmStore?, private val source: () -> List<E>) {
    private val groups = mutableListOf(mutableListOf<(Any?) -> Boolean>())
    private var sorting: Comparator<E>? = null

    /**
     * A field name is checked only when a row is tested, so a wrong name over no rows passes
     * silently here, whereas Realm throws IllegalArgumentException as the condition is added.
     */
    private fun add(field: String, test: (Any?) -> Boolean) = apply { groups.last().add { test(valueOf(it, field)) } }

    fun equalTo(field: String, value: String?, casing: Case = Case.SENSITIVE) =
        add(field) { (it as String?).equals(value, casing == Case.INSENSITIVE) }

    fun equalTo(field: String, value: Int?) = add(field) { order(it, value) == 0 }

    fun lessThan(field: String, value: Long) = add(field) { it != null && order(it, value) < 0 }

    fun greaterThan(field: String, value: Long) = add(field) { it != null && order(it, value) > 0 }

    fun contains(field: String, value: String, casing: Case = Case.SENSITIVE) =
        add(field) { (it as String?)?.contains(value, casing == Case.INSENSITIVE) == true }

    fun and() = this

    fun or() = apply { groups.add(mutableListOf()) }

    fun sort(field: String, sortOrder: Sort = Sort.ASCENDING) = apply {
        val byField = Comparator<E> { a, b -> order(valueOf(a, field), valueOf(b, field)) }
        sorting = if (sortOrder == Sort.ASCENDING) byField else byField.reversed()
    }

    fun findAll() = RealmResults(this)

    fun findFirst(): E? = evaluate().firstOrNull()

    internal fun evaluate(): List<E> {
        val rows = source().filter { row -> groups.any { group -> group.all { it(row) } } }
        return sorting?.let { rows.sortedWith(it) } ?: rows
    }
}
