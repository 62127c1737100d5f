package com.galnelor.back.model.interactor

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Класс отвечает за публикацию событий, а также их получение
 */
object EventInteractor {
    val source: PublishSubject<Any> = PublishSubject.create()


    /**
     * Получить Observable для определенного типа событий
     */
    inline fun <reified T> getEventObservable(): Observable<T> {
        // Other types are dropped. A PublishSubject does not replay, so subscribers see only
        // events published after subscribing.
        return source.filter { it is T }.map { it as T }
    }

    /**
     * Опубликовать событие, после чего оно дойдет до всех слушателей
     */
    fun publishEvent(event: Any) {
        source.onNext(event)
    }
}
