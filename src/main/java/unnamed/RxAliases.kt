package unnamed

// Short names some files use for RxJava 2 types.
typealias he0<T> = io.reactivex.Observable<T>
typealias je0<T> = io.reactivex.Emitter<T>
typealias we0 = io.reactivex.disposables.CompositeDisposable
typealias DisposableBag = io.reactivex.disposables.CompositeDisposable
