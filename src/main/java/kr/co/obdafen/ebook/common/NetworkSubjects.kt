package kr.co.obdafen.ebook.common

import io.reactivex.rxjava3.subjects.BehaviorSubject

/** Whether the device is connected; checking until the first network report. */
enum class NetStatus { online, offline, checking }

/** The kind of connection; checking until the first network report. */
enum class NetType { wifi, cellular, checking }

/**
 * The network state the NetworkReceiver reports, for screens to follow: the latest value and
 * a stream of values (the latest first).
 */
object NetworkSubjects {
    class Subject<T : Any>(initial: T) {
        val subject: BehaviorSubject<T> = BehaviorSubject.createDefault(initial)

        val value: T get() = subject.value!!

        fun onNext(value: T) = subject.onNext(value)

        fun set(value: T) = subject.onNext(value)

        fun accept(value: T) = subject.onNext(value)
    }

    val netStatus = Subject(NetStatus.checking)
    val netType = Subject(NetType.checking)
}
