/*
 * Turns a Retrofit Observable of BaseResponse into a stream of just its data, or an ApiException
 * when returnCode is not "200". The stream is also ended when the page's lifecycle subject emits a
 * chosen event. It shares the "sessionid" preference with RetrofitClient: on code 5001 it clears
 * that value and posts CodeEvent(23) on EventBus before erroring.
 */
package com.ralvato.cardcar.http;

import android.text.TextUtils;

import com.ralvato.cardcar.bean.BaseResponse;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.util.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class RxTransformers {

    /**
     * 绑定页面生命周期
     *
     * @param event  页面生命周期
     * @param lifecycle 页面生命周期事件流
     */
    public static <T> Observable.Transformer<BaseResponse<T>, T> bindUntilEvent(final ActivityLifeCycleEvent event, final PublishSubject<ActivityLifeCycleEvent> lifecycle) {
        return new Observable.Transformer<BaseResponse<T>, T>() {
            @Override
            public Observable<T> call(Observable<BaseResponse<T>> sourceObservable) {
                // takeFirst finishes after the first matching event. For example, with event
                // DESTROY, a PAUSE emission is ignored and only DESTROY stops the request stream.
                Observable<ActivityLifeCycleEvent> compareLifecycleObservable = lifecycle.takeFirst(new Func1<ActivityLifeCycleEvent, Boolean>() {
                    @Override
                    public Boolean call(ActivityLifeCycleEvent currentEvent) {
                        return currentEvent.equals(event);
                    }
                });
                return sourceObservable
                        .flatMap(new Func1<BaseResponse<T>, Observable<T>>() {
                            @Override
                            public Observable<T> call(BaseResponse<T> response) {
                                // The success code is compared as a string. data may be an empty
                                // object when the server sent none, because RetrofitClient fills
                                // one in.
                                if ("200".equals(response.getReturnCode())) {
                                    return just(response.getData());
                                }
                                // A missing code gives an ApiException with the default code -1.
                                // This check must come before parseInt below, which cannot parse
                                // an empty string.
                                if(TextUtils.isEmpty(response.getReturnCode())){
                                    return Observable.error(new ApiException(response.getErrorMsg()));

                                }
                                // 5001 drops the stored session id, so later requests carry no
                                // session cookie, and notifies listeners through EventBus. The
                                // stream still errors below with code 5001.
                                if(response.getReturnCode().equals("5001")) {
                                    PreferenceUtils.putString("sessionid", "");

                                    EventBus.getDefault().post(new CodeEvent(23));
                                }
                                // Any other code, such as "401", becomes ApiException(errorMsg,
                                // 401) for the subscriber's error handler.
                                return Observable.error(new ApiException(response.getErrorMsg(),Integer.parseInt(response.getReturnCode())));
                            }
                        })
                        .takeUntil(compareLifecycleObservable)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Emits the one value, null included, then completes. An exception thrown by the subscriber's
     * onNext is sent to its onError.
     */
    private static <T> Observable<T> just(final T data) {
        return Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                try {
                    subscriber.onNext(data);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
