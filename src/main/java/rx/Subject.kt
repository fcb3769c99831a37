package rx

/** The value-holding subject the views use, under the name this package's callers import. */
typealias Subject<T> = kr.co.obdafen.ebook.common.NetworkSubjects.Subject<T>
