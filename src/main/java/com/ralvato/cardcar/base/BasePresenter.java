/*
 * Base MVP presenter holding a view, an optional Context and the RxJava subscriptions of its
 * requests. attach stores the view and emits CREATE on lifecycleSubject. request subscribes an
 * observable to an HttpCallback, composed with RxTransformers.bindUntilEvent against DESTROY on
 * the same subject. detach emits DESTROY and unsubscribes everything collected.
 */
package com.ralvato.cardcar.base;

import android.content.Context;

import com.ralvato.cardcar.http.ActivityLifeCycleEvent;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RxTransformers;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

/**
 * MVP Presenter基类
 */
public abstract class BasePresenter<T extends BaseView> {

    /**
     * 页面控制接口
     */
    protected T view;

    /** 上下文 */
    protected Context context;
    /** rxjava事件监听 */
    protected CompositeSubscription subscriptions;

    /**
     * 请求监听生命周期事件,onNext相应生命周期事件
     */
    public final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject = PublishSubject.create();

    public void emitCreate() {
        lifecycleSubject.onNext(ActivityLifeCycleEvent.CREATE);
    }

    public void attach(T view) {
        this.view = view;
        // Only a view that is itself a Context, such as an activity, fills context; a fragment
        // view leaves it null.
        if (view instanceof Context) {
            this.context = (Context) view;
        }
        emitCreate();
    }


    public void request(Observable observable, HttpCallback callback) {
        // Created lazily on the first request.
        if (this.subscriptions == null) {
            this.subscriptions = new CompositeSubscription();
        }
        Subscription subscribe = observable.compose(RxTransformers
                .bindUntilEvent(ActivityLifeCycleEvent.DESTROY, lifecycleSubject))
                .subscribe(callback);
        this.subscriptions.add(subscribe);
    }

    public void detach() {
        // PublishSubject delivers only to current subscribers, so DESTROY reaches only requests
        // still running.
        lifecycleSubject.onNext(ActivityLifeCycleEvent.DESTROY);
        if (this.subscriptions != null && this.subscriptions.hasSubscriptions()) {
            // An unsubscribed CompositeSubscription unsubscribes anything added later at once, so
            // requests after detach do not run; when it held nothing, it stays open.
            this.subscriptions.unsubscribe();
        }
    }


}
