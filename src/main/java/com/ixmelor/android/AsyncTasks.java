/*
 * Runs work on RxJava schedulers and returns each stream's Disposable so the caller can cancel it.
 * Background work goes to the io scheduler, and its result is handed back on the Android main
 * thread. Other helpers only post a UI callback: once after a delay, repeatedly at a fixed period,
 * or as soon as the main thread is free. Callers implement BackgroundTask for off-thread work and
 * UiCallback to receive results on the main thread. Most helpers call the UI callback with null
 * when their stream fails.
 */
package com.ixmelor.android;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public abstract class AsyncTasks {
    /**
     * Anything this throws, checked or unchecked, becomes the stream's error instead of reaching
     * whoever started the task.
     */
    public interface BackgroundTask<INPUT, OUTPUT> {
        OUTPUT runInBackground(INPUT input) throws JSONException;
    }

    public interface DoneCallback {
        void onDone(boolean succeeded, int errCode, Object extra);
    }

    /**
     * Implementations must accept null, because the helpers below pass null in place of a value
     * when their stream fails.
     */
    public interface UiCallback<INPUT> {
        void runOnUiThread(INPUT input);
    }

    /**
     * subscribeOn moves the whole upstream, including the map, to an io thread, and observeOn
     * delivers the result on the main thread. RxJava 2 rejects null from map, so a task that
     * returns null lands in the error consumer, and callbackInUi gets null just as if the task had
     * thrown. If callbackInUi itself throws on a real result, RxJava routes that to the error
     * consumer, which calls it a second time with null.
     */
    public static <INPUT, OUTPUT> Disposable runInBackgroundThenUi(INPUT input,
                                                                   final BackgroundTask<INPUT, OUTPUT> backgroundTask,
                                                                   final UiCallback<OUTPUT> callbackInUi) {
        return Flowable.just(input)
                .map(new Function<INPUT, OUTPUT>() {
                    @Override
                    public OUTPUT apply(INPUT input) throws Exception {
                        return backgroundTask.runInBackground(input);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OUTPUT>() {
                    @Override
                    public void accept(OUTPUT output) throws Exception {
                        if (callbackInUi != null) {
                            callbackInUi.runOnUiThread(output);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callbackInUi != null) {
                            callbackInUi.runOnUiThread(null);
                        }
                    }
                });
    }


    /**
     * The task's return value is discarded. The empty error consumer absorbs any exception, so a
     * failure ends the stream without reaching RxJava's global error handler.
     */
    public static <INPUT> Disposable runInBackground2(INPUT input, final BackgroundTask<INPUT, Object> task) {
        return Flowable.just(input)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<INPUT>() {
                               @Override
                               public void accept(INPUT input) throws Exception {
                                   task.runInBackground(input);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                            }
                        });
    }

    /**
     * The 0 input only satisfies runInBackground2's signature; ErrorReporter's upload task ignores
     * it.
     */
    public static Disposable runInBackgroundDefault(BackgroundTask<Integer, Object> task) {
        return runInBackground2(0, task);
    }

    /**
     * Observable.timer emits a single 0L after delayMillis on RxJava's computation scheduler.
     * observeOn then moves delivery to the main thread, where callback receives the caller's input
     * rather than the tick. UserActivityMonitor keeps the returned Disposable and disposes it on
     * each user activity, so a pending callback is cancelled and the countdown restarts.
     */
    public static <INPUT> Disposable runOnUiThreadDelayed(final INPUT input,
                                                          final UiCallback<INPUT> callback,
                                                          long delayMillis) {
        return Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        callback.runOnUiThread(input);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.runOnUiThread(null);
                        }
                    }
                });
    }

    /**
     * LockScreenCallback, which UserActivityMonitor passes here, ignores the 0 value it receives.
     */
    public static Disposable runOnUiThreadDelayedDefault(UiCallback<Integer> callback, long delayMillis) {
        return runOnUiThreadDelayed(0, callback, delayMillis);
    }

    /**
     * Observable.just emits during subscription, and subscribeOn(mainThread) turns that
     * subscription into a task posted to the main thread. The callback therefore runs there later,
     * even when this is called from the main thread.
     */
    public static <INPUT> Disposable runOnUiThread2(final INPUT input, final UiCallback<INPUT> callback) {
        return Observable.just(input)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<INPUT>() {
                    @Override
                    public void accept(INPUT input) throws Exception {
                        callback.runOnUiThread(input);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            callback.runOnUiThread(null);
                        }
                    }
                });
    }

    public static Disposable runOnUiThreadDefault(UiCallback<Integer> callback) {
        return runOnUiThread2(0, callback);
    }

    // Calls back repeatedly, once per period
    public static Disposable runOnUiThreadAfterDelay(long delayMillis, final UiCallback<Long> callback) {
        // interval emits 0, 1, 2, … with the first tick after one full period: with delayMillis
        // 1000 the callback gets 0 at 1 s, 1 at 2 s, and so on. The ticks never complete, so only
        // disposing the returned handle stops them. interval runs on its own computation
        // scheduler, and observeOn brings each tick to the main thread.
        Observable<Long> delayRunner = Observable.interval(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
        return delayRunner.subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (callback != null) {
                    callback.runOnUiThread(aLong);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (callback != null) {
                    callback.runOnUiThread(null);
                }
            }
        });
    }

    /**
     * Starts two independent streams: a main-thread timer that calls delayCallback after
     * delayMillis, and the background task. Whichever of the task's consumers runs first disposes
     * the timer, so delayCallback fires only if the task outlasts the delay. With 500 ms, a 200 ms
     * task produces only callbackInUi; an 800 ms task produces delayCallback at 500 ms, then
     * callbackInUi at 800 ms. No Disposable is returned, so the caller cannot cancel either
     * stream.
     */
    public static <INPUT, OUTPUT> void runDelayedThenBackground(long delayMillis,
                                                                final UiCallback delayCallback,
                                                                final INPUT input,
                                                                final BackgroundTask<INPUT, OUTPUT> backgroundTask,
                                                                final UiCallback<OUTPUT> callbackInUi) {
        final Disposable delayDisposable = Observable.timer(delayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        delayCallback.runOnUiThread(aLong);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // delayCallback is a raw UiCallback, so an Integer 0 can be passed here
                        // where the success path passes the Long tick.
                        delayCallback.runOnUiThread(0);
                    }
                });

        // As in runInBackgroundThenUi, a task that throws or returns null reaches the error
        // consumer, and callbackInUi receives null.
        Observable.just(input)
                .subscribeOn(Schedulers.io())
                .map(new Function<INPUT, OUTPUT>() {
                    @Override
                    public OUTPUT apply(INPUT input) throws Exception {
                        return backgroundTask.runInBackground(input);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OUTPUT>() {
                    @Override
                    public void accept(OUTPUT output) throws Exception {
                        // The timer and this consumer both deliver on the main thread, so
                        // disposing here drops a timer callback that has not run yet.
                        if (!delayDisposable.isDisposed()) {
                            delayDisposable.dispose();
                        }
                        callbackInUi.runOnUiThread(output);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (!delayDisposable.isDisposed()) {
                            delayDisposable.dispose();
                        }
                        callbackInUi.runOnUiThread(null);
                    }
                });
    }
}
