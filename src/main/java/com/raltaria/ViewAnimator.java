/*
 * Batches property animations for one View. Each setter call records the property's current value
 * and its distance to the target as a pending change, then posts a single start action to the
 * view. All changes requested before that action runs therefore share one animator.
 * startAnimations moves the pending list into a new ValueAnimator entry in the animators map. The
 * shared UpdateListener interpolates that entry's changes on every frame and drops the entry when
 * the animator ends. Queuing a property that a running animator already drives removes it from
 * that animator, and an animator left with no properties is cancelled.
 */
package com.raltaria;

import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nineoldandroids.view.animation.AnimatorProxy;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

abstract class ViewAnimator extends ViewPropertyAnimator {

    private long duration;
    /**
     * Each has* flag records whether the matching setter was called, so startAnimations overrides
     * the animator's defaults only for values that were set explicitly.
     */
    private boolean hasDuration = false;
    private long startDelay = 0;
    private boolean hasStartDelay = false;
    private Interpolator interpolator;
    private boolean hasInterpolator = false;
    /**
     * UpdateListener forwards every lifecycle event to this listener, and the reference is cleared
     * once the last running animator ends.
     */
    private Animator.AnimatorListener listener = null;
    // 每一个属性变化时都会调用动画集合的更新回调，避免重复产生多个updatelistener对象
    private UpdateListener updateListener = new UpdateListener();
    // 即将被动画化的属性变化，被添加到此结构中
    ArrayList<PropertyChange> pendingChanges = new ArrayList<PropertyChange>();

    // 待更新属性，记录属性位、起始值和变化量
    private static class PropertyChange {

        /**
         * A single bit from the masks used by getPropertyValue and setPropertyValue, for example
         * 16 for rotation.
         */
        int property;
        float startValue;
        /**
         * The target minus the start value; each frame sets startValue + delta * fraction.
         */
        float delta;

        PropertyChange(int property, float startValue, float delta) {
            this.property = property;
            this.startValue = startValue;
            this.delta = delta;
        }
    }

    /**
     * Bookkeeping for one running animator: changeMask is the OR of the property bits in changes,
     * and removeChange keeps the two in step.
     */
    private static class AnimatorChanges {

        int changeMask;
        ArrayList<PropertyChange> changes;

        AnimatorChanges(int changeMask, ArrayList<PropertyChange> changes) {
            this.changeMask = changeMask;
            this.changes = changes;
        }

        /**
         * Removes the first change for the property, clears its bit and returns true. The mask
         * test skips the list scan when the bit is absent. Returning inside the loop keeps the
         * index loop valid after remove shrinks the list.
         */
        boolean removeChange(int property) {
            if ((changeMask & property) != 0 && changes != null) {
                final int numChanges = changes.size();
                for (int i = 0; i < numChanges; i++) {
                    if (changes.get(i).property == property) {
                        changes.remove(i);
                        changeMask &= ~property;
                        return true;
                    }
                }
            }
            return false;
        }
    }

    // Running animators and the property changes each of them drives.
    private HashMap<Animator, AnimatorChanges> animators = new HashMap<Animator, AnimatorChanges>();
    /**
     * Held weakly so that queued or running animations do not keep the view reachable; every use
     * checks for null.
     */
    private final WeakReference<View> viewRef;

    ViewAnimator(View view) {
        this.viewRef = new WeakReference<View>(view);
        this.viewHelper = AnimatorProxy.wrap(view);
    }

    private final AnimatorProxy viewHelper;

    // property 为单个属性位标志
    private float getPropertyValue(int property) {
        // Any value other than the ten single bits listed returns 0.
        switch (property) {
            case 1:
                return viewHelper.getTranslationX();
            case 2:
                return viewHelper.getTranslationY();
            case 4:
                return viewHelper.getScaleX();
            case 8:
                return viewHelper.getScaleY();
            case 16:
                return viewHelper.getRotation();
            case 32:
                return viewHelper.getRotationX();
            case 64:
                return viewHelper.getRotationY();
            case 128:
                return viewHelper.getX();
            case 256:
                return viewHelper.getY();
            case 512:
                return viewHelper.getAlpha();
            default:
                break;

        }
        return 0;
    }

    @Override
    public ViewPropertyAnimator alpha(float alpha) {
        animateTo(1, alpha);
        return this;
    }

    @Override
    public ViewPropertyAnimator setDuration(long duration) {
        // Zero is accepted; only negative durations throw.
        if (duration < 0) {
            throw new IllegalArgumentException("Animators cannot have negative duration: " +
                    duration);
        }
        hasDuration = true;
        this.duration = duration;
        return this;
    }

    @Override
    public ViewPropertyAnimator setInterpolator(Interpolator interpolator) {
        hasInterpolator = true;
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public ViewPropertyAnimator x(float x) {
        animateTo(2, x);
        return this;
    }

    @Override
    public ViewPropertyAnimator y(float y) {
        animateTo(4, y);
        return this;
    }

    @Override
    public ViewPropertyAnimator rotation(float degrees) {
        animateTo(8, degrees);
        return this;
    }

    private void animateTo(int property, float value) {
        // Example: with a current value of 10 and a target of 30, this queues start 10 and delta
        // 20.
        float fromValue = getPropertyValue(property);
        queueChange(property, fromValue, value - fromValue);
    }

    // 加入待更新属性集，并阻止属性更新的重复赋值
    private void queueChange(int property, float startValue, float delta) {
        // Before creating an animator to animate this property, cancel any animators which
        // are animating it currently; otherwise, we will have multiple animators fighting
        // over values.
        if (animators.size() > 0) {
            // The loop stops at the first animator left with no properties. Animators that lose
            // the property but keep others go on running. cancel runs after the loop, because
            // cancelling can fire onAnimationEnd, which removes entries from animators while its
            // key set is being iterated.
            Animator animToCancel = null;
            for (Animator anim : animators.keySet()) {
                AnimatorChanges changes = animators.get(anim);
                if (changes.removeChange(property) && changes.changeMask == 0) {
                    animToCancel = anim;
                    break;
                }
            }
            if (animToCancel != null) {
                animToCancel.cancel();
            }
        }

        PropertyChange change = new PropertyChange(property, startValue, delta);
        // 在一个事件回调内的所有属性变化被添加到一个数据结构中
        pendingChanges.add(change);

        // 在动画启动之前有一次执行机会来增加动画属性的改变
        View view = viewRef.get();
        // If the view has already been collected, the change stays in pendingChanges and no start
        // is posted.
        if (view != null) {
            // Removing before posting keeps a single pending startAction, so changes queued in the
            // same pass merge into one animator.
            view.removeCallbacks(startAction);
            view.post(startAction);
        }
    }

    private Runnable startAction = new Runnable() {

        @Override
        public void run() {
            startAnimations();
        }
    };

    private void startAnimations() {
        // onAnimationUpdate reads getAnimatedFraction and not this animator's value, so the
        // animator serves only as the timing source for the whole batch.
        ValueAnimator littleAnimator = ValueAnimator.ofFloat(new float[]{1.0f});

        // The list is copied and cleared before starting, so changes queued later form a fresh
        // batch. The copy becomes this animator's change list.
        ArrayList<PropertyChange> pendingChangesCopy = (ArrayList<PropertyChange>) pendingChanges.clone();
        pendingChanges.clear();

        int changeMask = 0;
        // Example: pending changes for bits 1 and 16 give a changeMask of 17.
        for (int i = 0, count = pendingChangesCopy.size(); i < count; ++i) {
            PropertyChange pendingChange = pendingChangesCopy.get(i);
            changeMask |= pendingChange.property;
        }

        AnimatorChanges changes = new AnimatorChanges(changeMask, pendingChangesCopy);
        // The entry is registered before start, so onAnimationUpdate can find it on the first
        // frame.
        animators.put(littleAnimator, changes);

        // 每个属性更新都会调用此回调函数
        littleAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) updateListener);
        // 动画结束时由此回调将其从集合中移除
        littleAnimator.addListener((Animator.AnimatorListener) updateListener);

        // Values that were never set leave the ValueAnimator's own defaults in place.
        if (hasStartDelay) {
            littleAnimator.setStartDelay(startDelay);
        }
        if (hasDuration) {
            littleAnimator.setDuration(duration);
        }
        if (hasInterpolator) {
            littleAnimator.setInterpolator(interpolator);
        }

        littleAnimator.start();
    }

    // 每个待更新属性值变化时都更改相应属性
    private void setPropertyValue(int property, float value) {
        // Uses the same bit-to-property mapping as getPropertyValue; unknown bits are ignored.
        switch (property) {
            case 1:
                viewHelper.setTranslationX(value);
                break;
            case 2:
                viewHelper.setTranslationY(value);
                break;
            case 4:
                viewHelper.setScaleX(value);
                break;
            case 8:
                viewHelper.setScaleY(value);
                break;
            case 16:
                viewHelper.setRotation(value);
                break;
            case 32:
                viewHelper.setRotationX(value);
                break;
            case 64:
                viewHelper.setRotationY(value);
                break;
            case 128:
                viewHelper.setX(value);
                break;
            case 256:
                viewHelper.setY(value);
                break;
            case 512:
                viewHelper.setAlpha(value);
                break;
            default:
                break;

        }
    }

    /**
     * One instance serves every animator, so each callback either looks up its animator in
     * animators or just forwards to listener.
     */
    private class UpdateListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationStart(Animator animation) {
            if (listener != null) {
                listener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The fraction has already passed through the interpolator. Example: with start 10 and
            // delta 20, a fraction of 0.5 sets 20.
            float fraction = animation.getAnimatedFraction();
            AnimatorChanges changes = animators.get(animation);
            // 0x1ff: 除 512 以外的所有属性位
            if ((changes.changeMask & 0x1ff) != 0) {
                View view = viewRef.get();
                if (view != null) {
                    view.invalidate();
                }
            }
            ArrayList<PropertyChange> changesList = changes.changes;
            if (changesList != null) {
                int size = changesList.size();
                for (int i = 0; i < size; ++i) {
                    PropertyChange propertyChange = changesList.get(i);
                    float value = propertyChange.startValue + propertyChange.delta * fraction;
                    setPropertyValue(propertyChange.property, value);
                }
            }
            View view = viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The entry is removed after the listener is told, and once no animator remains the
            // listener reference is dropped.
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
            animators.remove(animation);
            if (animators.isEmpty()) {
                listener = null;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if (listener != null) {
                listener.onAnimationCancel(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            if (listener != null) {
                listener.onAnimationRepeat(animation);
            }
        }
    }
}
