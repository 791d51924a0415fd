/*
 * Holds RxJava helpers: a transformer that moves subscription work to the io scheduler and
 * delivery to the Android main thread, and a dispose that tolerates null.
 */
package com.talrarex.wallpaperservice.common.utils;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulersHelper {

    /**
     * 在io线程执行，在主线程接收结果
     */
    public static <T> ObservableTransformer<T, T> io_main() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Skips null handles and ones already disposed, so calling it twice does no harm.
     */
    public static void rxDispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
