package com.galnelor.back.model.interactor

/**
 * Интерактор - класс, предназначенный для бизнес-логики приложения.
 * В данном примере класс рассылает значения всем подписанным слушателям
 */
class ExampleInteractor {
    private val listeners = ArrayList<OnChangedListener>()

    interface OnChangedListener {
        fun onChange(value: Int)
    }

    fun subscribe(onChangedListener: OnChangedListener) {
        // Duplicates are kept: a listener added twice is called twice, and remove drops one copy.
        listeners.add(onChangedListener)
    }

    fun unSubscribe(onChangedListener: OnChangedListener) {
        listeners.remove(onChangedListener)
    }

    fun fireEvent(value: Int) {
        // Runs synchronously in subscription order; subscribing or unsubscribing inside onChange
        // throws ConcurrentModificationException.
        listeners.forEach {
            it.onChange(value)
        }
    }
}
